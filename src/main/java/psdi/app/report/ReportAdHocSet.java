/*
 * Holds the ad hoc report records, and getMboInstance builds each record this set makes as a
 * ReportAdHoc.
 */
package psdi.app.report;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The ad hoc reports (REPORTADHOC).
 */
public class ReportAdHocSet extends MboSet
{
    public ReportAdHocSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new ReportAdHoc(ms);
    }
}
