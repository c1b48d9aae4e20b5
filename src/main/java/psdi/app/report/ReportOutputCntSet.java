/*
 * Holds the content records of kept report outputs, each built by getMboInstance as a
 * ReportOutputCnt, which reads its FILETYPE and falls back to PDF when nothing matches.
 */
package psdi.app.report;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The contents of kept report outputs (REPORTOUTPUTCNT).
 */
public class ReportOutputCntSet extends MboSet
{
    public ReportOutputCntSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new ReportOutputCnt(ms);
    }
}
