/*
 * A REPORT set whose records are built as Report objects.
 */
package psdi.app.report;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The reports (REPORT).
 */
public class ReportSet extends MboSet implements ReportSetRemote
{
    public ReportSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * Each row fetched or added through this set comes back as a Report.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Report(ms);
    }
}
