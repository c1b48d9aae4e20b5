package psdi.app.kpigconfig;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A KPI chosen for a user's KPI graph (KPIGCONFIG).
 */
public class KPIGConfig extends Mbo
{
    /**
     * Adds no behaviour of its own to Mbo; KPIGCONFIG fields are read through it.
     */
    public KPIGConfig(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
