package psdi.webclient.beans.report;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * What the dialogs of report schedules share: a schedule is an interval (a number and m, h, d or
 * w: minutes, hours, days, weeks), the mail addresses of its users are checked, and its next run
 * follows the interval.
 */
public class ReportScheduleCommonBean extends DataBean
{
	/**
	 * The interval in milliseconds, or 0 when the text is no interval.
	 */
	public static long intervalMillis(String schedule)
	{
		// One or more digits and one unit letter, in either case: "15m" passes, while "15 m" and
		// "1.5h" give 0. "0h" also gives 0 and is refused like text.
		if (schedule == null || !schedule.trim().matches("\\d+[mhdwMHDW]"))
			return 0;
		String s = schedule.trim().toLowerCase();
		// More digits than a long holds throw NumberFormatException, and a large count can
		// overflow the products below.
		long n = Long.parseLong(s.substring(0, s.length() - 1));
		switch (s.charAt(s.length() - 1))
		{
			// "2h" gives 2 × 3,600,000 = 7,200,000.
			case 'm': return n * 60000L;
			case 'h': return n * 3600000L;
			case 'd': return n * 86400000L;
			// Only w reaches here, since the pattern allows no other letter.
			default: return n * 7L * 86400000L;
		}
	}

	/**
	 * Trims the schedule and, where it changed or the next run has passed, sets the next run one
	 * interval from now.
	 */
	protected void fixReportSchedule(MboRemote reportSched) throws MXException, RemoteException
	{
		String schedule = reportSched.getString("schedule").trim();
		// The value is set only when trimming changed it.
		if (!schedule.equals(reportSched.getString("schedule")))
			reportSched.setValue("schedule", schedule, MboConstants.NOACCESSCHECK);
		long interval = intervalMillis(schedule);
		Date now = MXServer.getMXServer().getDate();
		// isModified also holds for a change made earlier to this record, not only for the trim. A
		// schedule that is no interval leaves the next run as it is.
		if (interval > 0 && (reportSched.isModified("schedule") || reportSched.isNull("nextruntime") || reportSched.getDate("nextruntime").before(now)))
			reportSched.setValue("nextruntime", new Date(now.getTime() + interval), MboConstants.NOACCESSCHECK);
	}

	/**
	 * Refuses a schedule that is no interval, or a mail address (of the comma separated list of
	 * EMAILUSERS) without an @.
	 */
	protected void verifyReportSchedule(MboRemote reportSched) throws MXException, RemoteException
	{
		if (intervalMillis(reportSched.getString("schedule")) <= 0)
			throw new MXApplicationException("reports", "invalidschedule", new Object[] {reportSched.getString("schedule")});
		for (String address : reportSched.getString("emailusers").split(","))
			if (address.trim().length() > 0 && address.indexOf('@') <= 0)
				throw new MXApplicationException("reports", "invalidemail", new Object[] {address.trim()});
	}
}
