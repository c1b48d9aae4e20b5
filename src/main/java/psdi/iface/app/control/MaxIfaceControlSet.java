/*
 * The set of integration controls, stored in the database.
 */
package psdi.iface.app.control;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The integration controls.
 */
public class MaxIfaceControlSet extends MboSet
{
    public MaxIfaceControlSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Each row loaded or added is a MaxIfaceControl, so a BOOLEAN control's 0-or-1 check runs when
     * the row is validated.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new MaxIfaceControl(ms);
    }
}
