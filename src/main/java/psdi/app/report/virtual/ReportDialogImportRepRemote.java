package psdi.app.report.virtual;

import com.ibm.tivoli.maximo.report.birt.admin.ReportImportInfo;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * The record of the dialog that imports a report design, as its callers see it.
 */
public interface ReportDialogImportRepRemote extends MboRemote
{
    /**
     * The three methods match those of the library dialog, except for the import method's name.
     */
    public boolean doesLibraryExist(ReportImportInfo info, UserInfo userInfo) throws MXException, RemoteException;

    /**
     * This returns the kept resources rather than a flag. Null means there are none.
     */
    public byte[] doResourcesExist(ReportImportInfo info, UserInfo userInfo) throws MXException, RemoteException;

    /**
     * The import goes through the report service, whatever kind the info names.
     */
    public void importReport(ReportImportInfo info, UserInfo userInfo) throws MXException, RemoteException;
}
