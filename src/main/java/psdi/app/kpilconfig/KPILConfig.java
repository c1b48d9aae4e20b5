package psdi.app.kpilconfig;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A KPI chosen for a KPI list portlet (KPILCONFIG).
 */
public class KPILConfig extends Mbo
{
    /**
     * Adds no behaviour of its own to Mbo; KPILCONFIG fields are read through it.
     */
    public KPILConfig(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
