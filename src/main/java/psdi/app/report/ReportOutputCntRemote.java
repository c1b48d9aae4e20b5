package psdi.app.report;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * The content of a kept report output (REPORTOUTPUTCNT), as its callers see it.
 */
public interface ReportOutputCntRemote extends MboRemote
{
    /**
     * The kind of the file, read from FILETYPE.
     */
    public ReportConstants.EmailFileTypes getFileType() throws MXException, RemoteException;
}
