package psdi.app.report;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The content of a kept report output (REPORTOUTPUTCNT): the file, of the kind its FILETYPE names.
 */
public class ReportOutputCnt extends Mbo implements ReportOutputCntRemote
{
    /**
     * Built only by ReportOutputCntSet; it has no state of its own beyond the record's attributes.
     */
    public ReportOutputCnt(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    public ReportConstants.EmailFileTypes getFileType() throws MXException, RemoteException
    {
        // The cron task writes FILETYPE as EmailFileTypes.PDF.name().
        return ReportConstants.EmailFileTypes.fromValue(getString("filetype"));
    }
}
