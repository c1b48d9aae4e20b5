/*
 * A set whose rows are created as MaxIntObject records, the structures whose values their object
 * and attribute rows consult.
 */
package psdi.iface.app.intobject;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The set of object structures (MAXINTOBJECT).
 */
public class MaxIntObjectSet extends MboSet
{
    public MaxIntObjectSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new MaxIntObject(ms);
    }
}
