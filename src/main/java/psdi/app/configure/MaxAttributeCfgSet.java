/*
 * Makes the set of configuration attributes produce MaxAttributeCfg records. Their add, save,
 * delete and undelete keep CHANGED ready for the next configuration run.
 */
package psdi.app.configure;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The attributes of the database configuration's objects (MAXATTRIBUTECFG).
 */
public class MaxAttributeCfgSet extends MboSet
{
    public MaxAttributeCfgSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new MaxAttributeCfg(ms);
    }
}
