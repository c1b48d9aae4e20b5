package psdi.iface.app.intobject;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The attributes that an object of a structure leaves out or adds (MAXINTOBJCOLS).
 */
public class MaxIntObjectColsSet extends MboSet
{
    public MaxIntObjectColsSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Each row is a MaxIntObjectCols, so isExclude and isNonPersistent are answered for every
     * attribute.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new MaxIntObjectCols(ms);
    }
}
