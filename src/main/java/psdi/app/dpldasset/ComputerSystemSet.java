/*
 * Holds discovered computer systems; the framework builds each record it loads or adds through
 * getMboInstance, so every member is a ComputerSystem.
 */
package psdi.app.dpldasset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A set of discovered computer systems.
 */
public class ComputerSystemSet extends MboSet
{
    public ComputerSystemSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new ComputerSystem(ms);
    }
}
