package psdi.webclient.beans.report;

import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.HashMap;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

/**
 * The request page of a report (dialog reportd&lt;reportnum&gt; of the report library): the
 * report, the values of its parameters (REPORT_PARAMS), and either a run at once (submit: the
 * page opens the report's PDF at /report) or a schedule (schedule: a REPORTSCHED row and its
 * cron task instance, confirmed in the dialog birtschedconf).
 */
public class ReportDialogBean extends DataBean
{
	public static final String DIALOG_PREFIX = "reportd";

	protected void initialize() throws MXException, RemoteException
	{
		String id = getId();
		// Only ids of "reportd" followed by digits narrow the set: "reportd42" reads reportnum =
		// 42. Other ids keep the set's own where.
		if (id != null && id.startsWith(DIALOG_PREFIX) && id.substring(DIALOG_PREFIX.length()).matches("\\d+"))
		{
			MboSetRemote set = getMboSet();
			SqlFormat sqf = new SqlFormat(set.getUserInfo(), "reportnum = :1");
			// The number is bound through SqlFormat, not pasted into the where.
			sqf.setInt(1, Integer.parseInt(id.substring(DIALOG_PREFIX.length())));
			set.setWhere(sqf.format());
			// The set is reset so the new where applies before the bean initializes on it.
			set.reset();
		}
		super.initialize();
	}

	/**
	 * The values given to the parameters of the report, by name; a required one without a value
	 * is refused.
	 */
	protected HashMap<String, String> getParameterValues(MboRemote report) throws MXException, RemoteException
	{
		HashMap<String, String> values = new HashMap<String, String>();
		MboSetRemote params = report.getMboSet("REPORT_PARAMS");
		MboRemote param;
		for (int i = 0; (param = params.getMbo(i)) != null; i++)
		{
			String value = param.getString("paramvalue");
			// A blank value falls back to the parameter's default.
			if (value.trim().length() == 0)
				value = param.getString("defaultvalue");
			// A required parameter is refused only when both its value and its default are blank.
			if (value.trim().length() == 0 && param.getBoolean("required"))
				throw new MXApplicationException("reports", "paramrequired", new Object[] {param.getString("parametername")});
			// Values are stored trimmed, and blank optional parameters are left out.
			if (value.trim().length() > 0)
				values.put(param.getString("parametername"), value.trim());
		}
		return values;
	}

	/**
	 * Set by requestreportrun and read by submit; it lasts until the next requestreportrun changes
	 * it.
	 */
	private String requestedWhere = null;

	/**
	 * The run asked for by the page that opened the dialog (an ad hoc report just saved): the
	 * records its where clause names are those that Submit reports.
	 */
	public int requestreportrun() throws MXException, RemoteException
	{
		Object info = clientSession.getCurrentEvent().getValue();
		// An event value that is no Map leaves the earlier where as it was; a Map without
		// "whereclause" clears it.
		if (info instanceof java.util.Map)
		{
			Object where = ((java.util.Map<?, ?>) info).get("whereclause");
			requestedWhere = where == null ? null : where.toString();
		}
		return 1;
	}

	/**
	 * Runs the report at once: its parameters are kept in the HTTP session under a request id,
	 * and the page opens /report with the id, which answers with the PDF.
	 */
	public int submit() throws MXException, RemoteException
	{
		MboRemote report = getMbo();
		if (report == null)
			return 1;
		HashMap<String, String> values = getParameterValues(report);
		// The page's where replaces a report parameter named "where".
		if (requestedWhere != null && requestedWhere.length() > 0)
			values.put("where", requestedWhere);
		String reportName = report.getString("reportname");
		String appName = report.getString("appname");
		String requestId = Long.toString(System.nanoTime());
		// The key joins report, application and id: report r1, application a1 and id 123 give
		// "reportRequestIdr1_a1_123".
		clientSession.getRequest().getSession().setAttribute("reportRequestId" + reportName + "_" + appName + "_" + requestId, values);
		try
		{
			// Names are URL-encoded. Every Java platform must support UTF-8.
			String url = clientSession.getRequest().getContextPath() + "/report?__report=" + URLEncoder.encode(reportName, "UTF-8")
				+ "&appname=" + URLEncoder.encode(appName, "UTF-8") + "&__requestid=" + requestId;
			app.openURL(url, true);
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new MXApplicationException("reports", "unsuppencoding", new Object[] {reportName}, e);
		}
		// The dialog closes only after the URL is opened.
		clientSession.handleEvent(new WebClientEvent("dialogclose", getId(), null, clientSession));
		return 1;
	}

	/**
	 * Schedules the report every SCHEDULE (a number and m, h, d or w) with the parameters given:
	 * a cron task instance of REPORTSCHEDULE and its REPORTSCHED row, then shows it in
	 * birtschedconf.
	 */
	public int schedule() throws MXException, RemoteException
	{
		MboRemote report = getMbo();
		if (report == null)
			return 1;
		String schedule = report.getString("schedule").trim();
		// A bad schedule is refused before any parameter is checked.
		if (ReportScheduleCommonBean.intervalMillis(schedule) <= 0)
			throw new MXApplicationException("reports", "invalidschedule", new Object[] {schedule});
		HashMap<String, String> values = getParameterValues(report);
		StringBuilder paramString = new StringBuilder();
		// Names are sorted, so the same values always give the same string, e.g. "a=1||b=2".
		for (String name : new java.util.TreeSet<String>(values.keySet()))
			paramString.append(paramString.length() > 0 ? "||" : "").append(name).append('=').append(values.get(name));

		// The "1=0" where gives an empty set to add to, without reading existing schedules.
		MboSetRemote schedSet = report.getMboSet("$NEWSCHED", "REPORTSCHED", "1=0");
		MboRemote sched = schedSet.add(MboConstants.NOACCESSCHECK);
		// The REPORTSCHED row and the cron task instance share this name, e.g. "12_3045" for
		// report 12.
		String instanceName = (report.getString("reportnum") + "_" + sched.getUniqueIDValue());
		sched.setValue("crontaskname", "REPORTSCHEDULE", MboConstants.NOACCESSCHECK);
		sched.setValue("instancename", instanceName, MboConstants.NOACCESSCHECK);
		sched.setValue("userid", schedSet.getUserInfo().getUserName(), MboConstants.NOACCESSCHECK);
		sched.setValue("reportname", report.getString("reportname"), MboConstants.NOACCESSCHECK);
		sched.setValue("appname", report.getString("appname"), MboConstants.NOACCESSCHECK);
		sched.setValue("schedule", schedule, MboConstants.NOACCESSCHECK);
		sched.setValue("paramstring", paramString.toString(), MboConstants.NOACCESSCHECK);
		// The first run is one interval after the server's time.
		sched.setValue("nextruntime", new java.util.Date(psdi.server.MXServer.getMXServer().getDate().getTime()
			+ ReportScheduleCommonBean.intervalMillis(schedule)), MboConstants.NOACCESSCHECK);
		MboRemote instance = sched.getMboSet("CRONTASKINSTANCE").add(MboConstants.NOACCESSCHECK);
		instance.setValue("crontaskname", "REPORTSCHEDULE", MboConstants.NOACCESSCHECK);
		instance.setValue("instancename", instanceName, MboConstants.NOACCESSCHECK);
		instance.setValue("schedule", schedule, MboConstants.NOACCESSCHECK);
		instance.setValue("runasuserid", schedSet.getUserInfo().getUserName(), MboConstants.NOACCESSCHECK);
		instance.setValue("active", true, MboConstants.NOACCESSCHECK);
		schedSet.save();

		// The names reach birtschedconf through the application.
		app.put("SchedReportCronTaskName", "REPORTSCHEDULE");
		app.put("SchedReportInstanceName", instanceName);
		clientSession.handleEvent(new WebClientEvent("dialogclose", getId(), null, clientSession));
		clientSession.loadDialog("birtschedconf");
		return 1;
	}
}
