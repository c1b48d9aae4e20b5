package psdi.app.kpilconfig;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The KPIs chosen for a KPI list portlet, as their callers see them.
 */
public interface KPILConfigSetRemote extends MboSetRemote
{
    /**
     * Same methods as KPIGConfigSetRemote, declared again because this interface does not extend
     * it.
     */
    public Vector getKPIInfo() throws RemoteException, MXException;

    public void runSelectedKPI() throws RemoteException, MXException;

    public String latestDate() throws RemoteException, MXException;
}
