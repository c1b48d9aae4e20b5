/*
 * Declares the calls that remote callers make on a report record. Both return XML as a string and
 * throw MXException and RemoteException.
 */
package psdi.app.report;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A report (REPORT), as its callers see it.
 */
public interface ReportRemote extends MboRemote
{
    public String getBaseReportXML() throws MXException, RemoteException;

    public String generateXML(ReportRemote report, MboSetRemote reportLookupSet, String presentationXML) throws MXException, RemoteException;
}
