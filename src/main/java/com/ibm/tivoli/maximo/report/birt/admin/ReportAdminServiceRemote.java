package com.ibm.tivoli.maximo.report.birt.admin;

import com.ibm.tivoli.maximo.report.birt.runtime.ReportParameterData;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * The report service (BIRTREPORT), as its callers see it: the state of the report engine, the run
 * and the cancel of a report, and the import of report designs and libraries.
 */
public interface ReportAdminServiceRemote
{
    /** The engine may run a report now. */
    public static final int ENGINE_AVAILABLE = 0;

    /** No report may run at once: the number of concurrent runs is set to 0. */
    public static final int ENGINE_ZERO_CONCURRENT = 1;

    /** As many reports run as may run at once. */
    public static final int ENGINE_OVERLOADED = 2;

    /**
     * The result is one of the ENGINE_ constants above.
     */
    public int getReportEngineState() throws MXException, RemoteException;

    /**
     * This is true unless the state is ENGINE_AVAILABLE, which includes the case where no
     * concurrent run is allowed.
     */
    public boolean isOverloaded() throws MXException, RemoteException;

    /**
     * Only the pdf format runs, and the rendered PDF bytes are returned.
     */
    public byte[] runReport(UserInfo userInfo, String reportName, String appName, ReportParameterData parameterData,
        String fileName, String format) throws MXException, RemoteException;

    /**
     * A job that is not running does nothing.
     */
    public void cancelReportJob(long reportJobId) throws MXException, RemoteException;

    public boolean designExists(String name, boolean library, UserInfo userInfo) throws MXException, RemoteException;

    public byte[] getResources(String name, UserInfo userInfo) throws MXException, RemoteException;

    public void importDesign(ReportImportInfo info, UserInfo userInfo) throws MXException, RemoteException;
}
