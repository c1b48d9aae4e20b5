package psdi.app.feature;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A feature (FEATURE) that linear assets may carry: a point or a stretch (FEATURETYPE).
 */
public class Feature extends Mbo
{
    /**
     * This is a plain record; all its behaviour comes from Mbo.
     */
    public Feature(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
