package psdi.app.kpilconfig;

import java.rmi.RemoteException;

import psdi.app.kpigconfig.KPIGConfigSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The KPIs chosen for a KPI list portlet (KPILCONFIG): chosen by name as those of a KPI graph
 * are, and read, run and dated the same way.
 */
public class KPILConfigSet extends KPIGConfigSet implements KPILConfigSetRemote
{
    public KPILConfigSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * Only the record class differs from KPIGConfigSet; reading, running and dating the KPIs stay
     * inherited.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new KPILConfig(ms);
    }
}
