package psdi.app.kpi;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The key performance indicators (KPIMAIN), as their callers see them.
 */
public interface KPISetRemote extends MboSetRemote
{
    /**
     * Names with no KPI are left out, so the result can be shorter.
     */
    public Vector kpiInfo(Vector kpiNames) throws MXException, RemoteException;
}
