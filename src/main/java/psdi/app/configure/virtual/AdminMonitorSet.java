/*
 * Supplies the admin monitor's in-memory set of AdminMonitor records, which read admin mode and
 * mail properties from the server as they initialize.
 */
package psdi.app.configure.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

/**
 * The admin mode monitor's set: one record, made with the set.
 */
public class AdminMonitorSet extends NonPersistentMboSet
{
    public AdminMonitorSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new AdminMonitor(ms);
    }

    public void init() throws MXException, RemoteException
    {
        super.init();
        // Called during init, so the set holds its record once it is initialized.
        setup();
    }
}
