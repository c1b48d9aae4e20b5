package psdi.app.report.virtual;

import com.ibm.tivoli.maximo.report.birt.admin.ReportAdminServiceRemote;
import com.ibm.tivoli.maximo.report.birt.admin.ReportImportInfo;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * The record of the dialog that imports a report library (in memory): the file chosen
 * (FILELOC, its content REPORTDSTR), the resources (REPRESLOC, REPRESDSTR); the import goes to the
 * report service (BIRTREPORT).
 */
public class ReportDialogImportLib extends NonPersistentMbo implements ReportDialogImportLibRemote
{
    public ReportDialogImportLib(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    private ReportAdminServiceRemote service() throws MXException, RemoteException
    {
        // The service is looked up on every call. No reference is kept on the record.
        return (ReportAdminServiceRemote) psdi.server.MXServer.getMXServer().lookup("BIRTREPORT");
    }

    /**
     * Whether a design of the same name and kind is kept already.
     */
    public boolean doesLibraryExist(ReportImportInfo info, UserInfo userInfo) throws MXException, RemoteException
    {
        // The kind is passed too, so a report and a library of the same name are checked apart.
        return service().designExists(info.getName(), info.isLibrary(), userInfo);
    }

    /**
     * The resources kept with the design of the same name, or null.
     */
    public byte[] doResourcesExist(ReportImportInfo info, UserInfo userInfo) throws MXException, RemoteException
    {
        // Resources are looked up by name only, whatever the kind.
        return service().getResources(info.getName(), userInfo);
    }

    public void importLibrary(ReportImportInfo info, UserInfo userInfo) throws MXException, RemoteException
    {
        // The import is left whole to the service, including any existence checks.
        service().importDesign(info, userInfo);
    }
}
