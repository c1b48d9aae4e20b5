/*
 * Reads the actions (ACTION), each made as an Action so it can be executed on a record.
 */
package psdi.common.action;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The set of actions (ACTION).
 */
public class ActionSet extends MboSet
{
    public ActionSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Each record read or added becomes an Action.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Action(ms);
    }
}
