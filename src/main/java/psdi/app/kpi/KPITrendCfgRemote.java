package psdi.app.kpi;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The trend graph settings of a KPI, as its callers see them.
 */
public interface KPITrendCfgRemote extends MboRemote
{
    /**
     * Takes the set whose KPIs this trend graph is compared with.
     */
    public void setKPIsForComparision(MboSetRemote kpis) throws MXException, RemoteException;
}
