package psdi.app.reportlistcfg;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A report chosen for a report list portlet (REPORTLISTCFG), by its REPORTNUM.
 */
public class ReportListCfg extends Mbo
{
    /**
     * Rows hold only the link. The report's fields are read through the REPORT relationship.
     */
    public ReportListCfg(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
