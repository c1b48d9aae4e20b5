/*
 * Runs a report as a PDF and stores report designs. `runReport` checks the format, the report row
 * or an unsaved ad hoc design, the user's right to run it and the engine load. It then builds the
 * record set from the application's main object and the parameters, registers a job row and a
 * cancel flag, reads every row and hands them to `PlainReportRenderer`. `cancelReportJob` reaches
 * a running report only through the flag shared in `runningJobs`. The design methods keep one
 * `REPORTDESIGN` row per name and library flag, with resources stored as Base64 text.
 */
package com.ibm.tivoli.maximo.report.birt.admin;

import com.ibm.tivoli.maximo.report.birt.design.PlainReportRenderer;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportParameterData;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import psdi.app.report.ReportAdHocDesign;
import psdi.app.report.ReportServiceRemote;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The report service (BIRTREPORT). A run of a report is a job in progress (REPORTJOB, status
 * ACTIVE) while it lasts: it reads the records of the report's application (the main object of
 * MAXAPPS) that the user may see, narrowed by the where clause given and by each parameter of the
 * report (REPORTLOOKUP) bound to an attribute, and hands them to the renderer of the report
 * design. A job that is cancelled stops before its next record. At most
 * mxe.report.birt.maxconcurrentrun reports run at once (3 when unset).
 */
public class ReportAdminService extends AppService implements ReportAdminServiceRemote
{
    /** The columns of a report: the first attributes of the application's object. */
    static final int REPORT_COLUMNS = 6;

    /**
     * Maps a job id to its cancel flag, only from just after `startJob` until `runReport`'s
     * finally block; it is a concurrent map because `cancelReportJob` arrives on another caller's
     * thread.
     */
    private final Map<Long, AtomicBoolean> runningJobs = new ConcurrentHashMap<Long, AtomicBoolean>();

    public ReportAdminService() throws RemoteException
    {
    }

    public ReportAdminService(MXServer mx) throws RemoteException
    {
        super(mx);
    }

    int getMaxConcurrentRuns()
    {
        String value = getMXServer().getProperty("mxe.report.birt.maxconcurrentrun");
        // An unset or blank property gives 3; any other text goes to `Integer.parseInt`, which
        // throws `NumberFormatException` if the text is not a number.
        return value == null || value.trim().length() == 0 ? 3 : Integer.parseInt(value.trim());
    }

    public int getReportEngineState() throws MXException, RemoteException
    {
        int max = getMaxConcurrentRuns();
        // A limit of zero or less means no report may run at all, whatever the job count.
        if (max <= 0)
            return ENGINE_ZERO_CONCURRENT;
        // The count is taken as the system user, so active jobs of every user count toward the
        // limit.
        MboSetRemote jobs = getMboSet("REPORTJOB", getMXServer().getSystemUserInfo());
        jobs.setWhere("status = 'ACTIVE'");
        int active = jobs.count();
        jobs.close();
        // With a limit of 3, three `ACTIVE` rows give `ENGINE_OVERLOADED` and two give
        // `ENGINE_AVAILABLE`.
        return active >= max ? ENGINE_OVERLOADED : ENGINE_AVAILABLE;
    }

    public boolean isOverloaded() throws MXException, RemoteException
    {
        // Both `ENGINE_ZERO_CONCURRENT` and `ENGINE_OVERLOADED` count as overloaded.
        return getReportEngineState() != ENGINE_AVAILABLE;
    }

    public byte[] runReport(UserInfo userInfo, String reportName, String appName, ReportParameterData parameterData,
        String fileName, String format) throws MXException, RemoteException
    {
        // The comparison ignores case, so "PDF" and "pdf" both pass; any other format fails before
        // anything is read.
        if (!"pdf".equalsIgnoreCase(format))
            throw new MXApplicationException("reports", "unsupportedformat", new Object[] {format});
        // The report row is looked up as the system user; the user's right to run it is checked
        // separately below.
        MboSetRemote reports = getMboSet("REPORT", getMXServer().getSystemUserInfo());
        SqlFormat sqf = new SqlFormat(userInfo, "reportname = :1 and appname = :2");
        sqf.setObject(1, "REPORT", "REPORTNAME", reportName);
        sqf.setObject(2, "REPORT", "APPNAME", appName);
        reports.setWhere(sqf.format());
        MboRemote report = reports.getMbo(0);
        // an ad hoc report keeps its columns, sort and saved query in its design; one run without
        // being saved (__tempQbr) has no report row and is run by its owner alone
        ReportAdHocDesign adhoc = adHocDesign(reportName, appName);
        boolean transientRun = report == null && adhoc != null && "true".equals(parameterData.getParameter("__tempQbr"))
            && adhoc.owner.equalsIgnoreCase(userInfo.getUserName());
        if (report == null && !transientRun)
            throw new MXApplicationException("reports", "reportnotfound", new Object[] {reportName, appName});
        // An unsaved ad hoc run needs the `RUNREPORTS` option on the application; a saved report
        // is judged by the `REPORT` service's `canRunThisReport`.
        if (transientRun ? !getProfile(userInfo).getAppOptions(appName).contains("RUNREPORTS")
            : !((ReportServiceRemote) getMXServer().lookup("REPORT")).canRunThisReport(userInfo, reportName, appName))
            throw new MXApplicationException("reports", "noreportsec");
        if (isOverloaded())
            throw new MXApplicationException("reports", "reportoverload");

        // the records: the application's object as the user sees it, narrowed by the parameters
        MboSetRemote apps = getMboSet("MAXAPPS", getMXServer().getSystemUserInfo());
        SqlFormat appSqf = new SqlFormat(userInfo, "app = :1");
        appSqf.setObject(1, "MAXAPPS", "APP", appName);
        apps.setWhere(appSqf.format());
        MboRemote app = apps.getMbo(0);
        // An application with no main table is reported as a missing report.
        if (app == null || app.isNull("maintbname"))
            throw new MXApplicationException("reports", "reportnotfound", new Object[] {reportName, appName});
        // Opened with the caller's `UserInfo`, so only the records the user may see are read.
        MboSetRemote records = getMboSet(app.getString("maintbname"), userInfo);
        String where = parameterData.getParameter("where");
        // The `where` parameter, when not blank, becomes the set's whole where clause.
        if (where != null && where.trim().length() > 0)
            records.setWhere(where);
        List<String[]> shownParameters = new ArrayList<String[]>();
        List<String> labels = new ArrayList<String>();
        if (adhoc != null)
        {
            if (adhoc.where.trim().length() > 0)
                records.setUserWhere(adhoc.where);
            if (adhoc.orderBy.trim().length() > 0)
                records.setOrderBy(adhoc.orderBy);
        }
        // An unsaved ad hoc run has no report row, so it has no parameters to apply.
        MboSetRemote lookups = report == null ? null : report.getMboSet("REPORT_LOOKUP");
        MboRemote lookup;
        for (int i = 0; lookups != null && (lookup = lookups.getMbo(i)) != null; i++)
        {
            // A blank value counts as missing and falls back to the lookup's default; for example,
            // a parameter left empty whose default is `APPR` filters on `APPR`.
            String value = parameterData.getParameter(lookup.getString("parametername"));
            if (value == null || value.trim().length() == 0)
                value = lookup.isNull("defaultvalue") ? null : lookup.getString("defaultvalue");
            if (value == null || value.trim().length() == 0)
            {
                // A required parameter with neither a value nor a default fails here, before any
                // job row exists.
                if (lookup.getBoolean("required"))
                    throw new MXApplicationException("reports", "paramrequired", new Object[] {lookup.getString("parametername")});
                continue;
            }
            // A parameter without an attribute does not filter the records, but it is still shown
            // on the report.
            if (!lookup.isNull("attributename"))
                records.setQbe(lookup.getString("attributename"), value);
            shownParameters.add(new String[] {lookup.getString("parametername"), value});
        }

        List<String> columns = new ArrayList<String>();
        if (adhoc != null)
        {
            for (String[] column : adhoc.columns)
            {
                columns.add(column[0]);
                labels.add(column[1]);
            }
        }
        else
        {
            // Takes the first six persistent attributes in the order the set's info lists them,
            // and uses their names as labels.
            for (MboValueInfo info : java.util.Collections.list(records.getMboSetInfo().getMboValuesInfo()))
                if (columns.size() < REPORT_COLUMNS && info.isPersistent())
                    columns.add(info.getName());
            labels.addAll(columns);
        }

        // The job row is inserted only once every check has passed, so a rejected run leaves no
        // row behind.
        long jobId = startJob(userInfo, reportName, appName);
        AtomicBoolean cancelled = new AtomicBoolean(false);
        runningJobs.put(Long.valueOf(jobId), cancelled);
        try
        {
            List<String[]> rows = new ArrayList<String[]>();
            MboRemote record;
            // Every row is held in memory before rendering starts.
            for (int i = 0; (record = records.getMbo(i)) != null; i++)
            {
                // The flag is read after each record is fetched and before it is copied, so a
                // cancel stops the run within one record.
                if (cancelled.get())
                    throw new MXApplicationException("reports", "reportcancelled", new Object[] {reportName});
                String[] row = new String[columns.size()];
                for (int c = 0; c < row.length; c++)
                    row[c] = record.getString(columns.get(c));
                rows.add(row);
            }
            // An ad hoc run takes the design's title; a saved report takes its description, or its
            // name when the description is null.
            String title = report == null ? adhoc.title : report.isNull("description") ? reportName : report.getString("description");
            byte[] pdf = PlainReportRenderer.renderPdf(title, shownParameters, labels.toArray(new String[0]), rows);
            return pdf;
        }
        finally
        {
            // Removing the flag first turns any later cancel request into a no-op.
            runningJobs.remove(Long.valueOf(jobId));
            records.close();
            // A cancel set after the last record was read still returns the PDF but leaves the job
            // row in place.
            if (!cancelled.get())
                endJob(jobId);
        }
    }

    /**
     * The ad hoc design kept for the report of the application, or null.
     */
    private ReportAdHocDesign adHocDesign(String reportName, String appName) throws MXException, RemoteException
    {
        // Reads only the non-library design, as the system user, and uses the first row found.
        MboSetRemote designs = getMboSet("REPORTDESIGN", getMXServer().getSystemUserInfo());
        SqlFormat sqf = new SqlFormat("reportname = :1 and appname = :2 and islibrary = 0");
        sqf.setObject(1, "REPORTDESIGN", "REPORTNAME", reportName);
        sqf.setObject(2, "REPORTDESIGN", "APPNAME", appName);
        designs.setWhere(sqf.format());
        MboRemote design = designs.getMbo(0);
        ReportAdHocDesign adhoc = design == null ? null : ReportAdHocDesign.parse(design.getString("design"));
        // The set is closed once the design text has been parsed.
        designs.close();
        return adhoc;
    }

    private long startJob(UserInfo userInfo, String reportName, String appName) throws MXException, RemoteException
    {
        MboSetRemote jobs = getMboSet("REPORTJOB", getMXServer().getSystemUserInfo());
        MboRemote job = jobs.add(MboConstants.NOACCESSCHECK);
        job.setValue("reportname", reportName, MboConstants.NOACCESSCHECK);
        job.setValue("appname", appName, MboConstants.NOACCESSCHECK);
        job.setValue("userid", userInfo.getUserName(), MboConstants.NOACCESSCHECK);
        job.setValue("status", "ACTIVE", MboConstants.NOACCESSCHECK);
        job.setValue("starttime", getMXServer().getDate(), MboConstants.NOACCESSCHECK);
        // The row is saved before its id is read, so the id returned belongs to the stored row.
        jobs.save();
        return job.getLong("reportjobid");
    }

    /**
     * A job that ran to its end or failed is no longer in progress; one that was cancelled keeps
     * its row, which the canceller marks CANCEL.
     */
    private void endJob(long jobId) throws MXException, RemoteException
    {
        MboSetRemote jobs = getMboSet("REPORTJOB", getMXServer().getSystemUserInfo());
        // Only a row still `ACTIVE` is deleted, so a row whose status was already changed is kept.
        SqlFormat sqf = new SqlFormat("reportjobid = :1 and status = 'ACTIVE'");
        sqf.setLong(1, jobId);
        jobs.setWhere(sqf.format());
        jobs.deleteAll(MboConstants.NOACCESSCHECK);
        jobs.save();
    }

    public void cancelReportJob(long reportJobId) throws MXException, RemoteException
    {
        // An unknown or already finished job id has no flag, and nothing happens.
        AtomicBoolean cancelled = runningJobs.get(Long.valueOf(reportJobId));
        if (cancelled != null)
            cancelled.set(true);
    }

    /**
     * Queried as the given user; the set is returned open for the caller to read or change.
     */
    private MboSetRemote designs(String name, boolean library, UserInfo userInfo) throws MXException, RemoteException
    {
        MboSetRemote designs = getMboSet("REPORTDESIGN", userInfo);
        SqlFormat sqf = new SqlFormat(userInfo, "reportname = :1 and islibrary = :2");
        sqf.setObject(1, "REPORTDESIGN", "REPORTNAME", name);
        sqf.setInt(2, library ? 1 : 0);
        designs.setWhere(sqf.format());
        return designs;
    }

    public boolean designExists(String name, boolean library, UserInfo userInfo) throws MXException, RemoteException
    {
        return !designs(name, library, userInfo).isEmpty();
    }

    public byte[] getResources(String name, UserInfo userInfo) throws MXException, RemoteException
    {
        // A report design with this name is preferred over a library with the same name.
        MboRemote design = designs(name, false, userInfo).getMbo(0);
        if (design == null)
            design = designs(name, true, userInfo).getMbo(0);
        // Gives null when neither kind of design exists or its resources are null; otherwise it
        // decodes the stored Base64 text.
        return design == null || design.isNull("resources") ? null : java.util.Base64.getDecoder().decode(design.getString("resources"));
    }

    /**
     * Keeps the design (and its resources) under its name, replacing the one kept before; a
     * report's import also takes its description and folder and the REQUIRED and HIDDEN flags of
     * its parameters.
     */
    public void importDesign(ReportImportInfo info, UserInfo userInfo) throws MXException, RemoteException
    {
        // The first row with this name and library flag is overwritten; a new row is added only
        // when there is none.
        MboSetRemote designs = designs(info.getName(), info.isLibrary(), userInfo);
        MboRemote design = designs.getMbo(0);
        if (design == null)
        {
            design = designs.add(MboConstants.NOACCESSCHECK);
            design.setValue("reportname", info.getName(), MboConstants.NOACCESSCHECK);
            design.setValue("islibrary", info.isLibrary(), MboConstants.NOACCESSCHECK);
        }
        // Only a report design is tied to an application.
        if (!info.isLibrary())
            design.setValue("appname", info.getAppName(), MboConstants.NOACCESSCHECK);
        // The XML bytes are decoded as UTF-8 into the design's text.
        design.setValue("design", new String(info.getXmlReportData(), java.nio.charset.StandardCharsets.UTF_8),
            MboConstants.NOACCESSCHECK);
        // When no resources are given, the resources already stored are kept.
        if (info.getResources() != null)
            design.setValue("resources", java.util.Base64.getEncoder().encodeToString(info.getResources()), MboConstants.NOACCESSCHECK);
        // The design is saved before the report row is touched, so a failure below still leaves
        // the new design stored.
        designs.save();
        if (info.isLibrary())
            return;

        MboSetRemote reports = getMboSet("REPORT", userInfo);
        SqlFormat sqf = new SqlFormat(userInfo, "reportname = :1 and appname = :2");
        sqf.setObject(1, "REPORT", "REPORTNAME", info.getName());
        sqf.setObject(2, "REPORT", "APPNAME", info.getAppName());
        reports.setWhere(sqf.format());
        MboRemote report = reports.getMbo(0);
        // Without a matching report row, only the design is stored.
        if (report == null)
            return;
        if (info.getAttribute("DESCRIPTION") != null)
            report.setValue("description", info.getAttribute("DESCRIPTION"), MboConstants.NOACCESSCHECK);
        MboSetRemote lookups = report.getMboSet("REPORT_LOOKUP");
        MboRemote lookup;
        for (int i = 0; (lookup = lookups.getMbo(i)) != null; i++)
        {
            // Parameters are matched by name; a lookup with no imported parameter, or without a
            // given flag, keeps its current value.
            ReportImportParamInfo param = info.getParameters().get(lookup.getString("parametername"));
            if (param == null)
                continue;
            if (param.getAttribute("REQUIRED") != null)
                lookup.setValue("required", param.getAttribute("REQUIRED"), MboConstants.NOACCESSCHECK);
            if (param.getAttribute("HIDDEN") != null)
                lookup.setValue("hidden", param.getAttribute("HIDDEN"), MboConstants.NOACCESSCHECK);
        }
        // A single save at the end covers the description and every parameter flag changed in the
        // loop.
        reports.save();
    }
}
