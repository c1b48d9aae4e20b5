/*
 * Holds the features that linear assets may carry, building each record the set loads or adds as a
 * Feature.
 */
package psdi.app.feature;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A set of features.
 */
public class FeatureSet extends MboSet
{
    public FeatureSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Feature(ms);
    }
}
