/*
 * Holds the trend graph settings of KPIs.
 */
package psdi.app.kpi;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The trend graph settings of KPIs.
 */
public class KPITrendCfgSet extends MboSet
{
    public KPITrendCfgSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * Every member is a KPITrendCfg, whose add copies the owning KPI's name onto new settings.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new KPITrendCfg(ms);
    }
}
