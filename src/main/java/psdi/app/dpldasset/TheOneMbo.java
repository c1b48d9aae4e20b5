package psdi.app.dpldasset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The base of every deployed asset record: one discovered node (NODEID, NODENAME), the kind of
 * record that may be promoted to an asset.
 */
public class TheOneMbo extends Mbo
{
    public TheOneMbo(MboSet ms) throws MXException, RemoteException
    {
        // Adds nothing to Mbo.
        super(ms);
    }
}
