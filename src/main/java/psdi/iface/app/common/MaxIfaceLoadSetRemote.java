package psdi.iface.app.common;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The set behind the import and export dialogs of an application.
 */
public interface MaxIfaceLoadSetRemote extends MboSetRemote
{
    /**
     * Readies the single record of the import or export dialog; the count matters for an export.
     */
    public void setImportExport(String pageId, String appName, String objectName, boolean listTab, int count) throws MXException, RemoteException;
}
