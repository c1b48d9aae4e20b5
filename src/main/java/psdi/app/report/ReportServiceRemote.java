/*
 * Declares two remote calls of the report service; both take the caller's UserInfo and may throw
 * MXException or RemoteException.
 */
package psdi.app.report;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * The report service, as its callers see it.
 */
public interface ReportServiceRemote
{
    public boolean canRunThisReport(UserInfo userInfo, String reportName, String appName) throws MXException, RemoteException;

    public MboSetRemote getAccessibleReports(UserInfo userInfo) throws MXException, RemoteException;
}
