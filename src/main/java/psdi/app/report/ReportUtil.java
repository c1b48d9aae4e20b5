/*
 * Rebuilds a report's schedulable time windows from its reserved times, and qualifies bare
 * attribute names in a where clause with the table's name. resetScheduleAvailability clears the
 * old windows and then sweeps each day's reserves in start order, writing the gaps through
 * addWindow into one shared set. qualifyWhere scans the clause once and prefixes only the words
 * that the data dictionary knows as persistent attributes.
 */
package psdi.app.report;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Helpers of reports.
 */
public class ReportUtil
{
    /**
     * Makes the times of each day (1 to 7) when the report may be scheduled (REPORTPROCSCHED)
     * anew: the day, 00:00 to 24:00, less the times reserved for running it (REPORTPROCRESERVE,
     * STARTRESERVE to ENDRESERVE, as HH:MM).
     */
    public static void resetScheduleAvailability(String appName, String reportName, UserInfo userInfo) throws MXException, RemoteException
    {
        MXServer server = MXServer.getMXServer();
        MboSetRemote sched = server.getMboSet("REPORTPROCSCHED", userInfo);
        SqlFormat sqf = new SqlFormat("reportname = :1 and appname = :2");
        sqf.setObject(1, "REPORTPROCSCHED", "REPORTNAME", reportName);
        sqf.setObject(2, "REPORTPROCSCHED", "APPNAME", appName);
        sched.setWhere(sqf.format());
        // The old windows are dropped without access checks, and the save below commits the
        // deletion before any new window is added.
        sched.deleteAll(MboConstants.NOACCESSCHECK);
        sched.save();

        MboSetRemote reserve = server.getMboSet("REPORTPROCRESERVE", userInfo);
        SqlFormat rsqf = new SqlFormat("reportname = :1 and appname = :2");
        rsqf.setObject(1, "REPORTPROCRESERVE", "REPORTNAME", reportName);
        rsqf.setObject(2, "REPORTPROCRESERVE", "APPNAME", appName);
        reserve.setWhere(rsqf.format());
        // Sorting by day and start lets the sweep treat each reserve as starting no earlier than
        // the one before it.
        reserve.setOrderBy("daynum, startreserve");
        reserve.reset();
        for (int day = 1; day <= 7; day++)
        {
            // free marks the end of the time covered so far; HH:MM values compare correctly as
            // text.
            String free = "00:00";
            MboRemote r;
            for (int i = 0; (r = reserve.getMbo(i)) != null; i++)
            {
                if (r.getInt("daynum") != day)
                    continue;
                // Reserves 01:00-03:00 and 02:00-05:00 give 00:00-01:00 here; the second start,
                // 02:00, is not after 03:00, so free moves to 05:00, and the tail adds
                // 05:00-24:00.
                if (r.getString("startreserve").compareTo(free) > 0)
                    addWindow(sched, reportName, appName, day, free, r.getString("startreserve"));
                // Only a later end moves free, so a reserve nested inside an earlier one changes
                // nothing.
                if (r.getString("endreserve").compareTo(free) > 0)
                    free = r.getString("endreserve");
            }
            // A day with no reserves gets one window, 00:00 to 24:00.
            if (free.compareTo("24:00") < 0)
                addWindow(sched, reportName, appName, day, free, "24:00");
        }
        sched.save();
    }

    /**
     * Adds an unsaved row to the shared set; the caller's final save writes all of these rows
     * together.
     */
    private static void addWindow(MboSetRemote sched, String reportName, String appName, int day, String start, String end)
        throws MXException, RemoteException
    {
        MboRemote window = sched.add(MboConstants.NOACCESSCHECK);
        window.setValue("reportname", reportName, MboConstants.NOACCESSCHECK);
        window.setValue("appname", appName, MboConstants.NOACCESSCHECK);
        window.setValue("day", day, MboConstants.NOACCESSCHECK);
        window.setValue("startschedulable", start, MboConstants.NOACCESSCHECK);
        window.setValue("endschedulable", end, MboConstants.NOACCESSCHECK);
    }

    /**
     * The where clause with each bare name of an attribute of the table (outside quotes, not
     * already qualified, not a function called) qualified by the table's name.
     */
    public static String qualifyWhere(String where, String table) throws MXException, RemoteException
    {
        psdi.mbo.MboSetInfo info = MXServer.getMXServer().getMaximoDD().getMboSetInfo(table);
        // An unknown table or a null clause comes back unchanged.
        if (info == null || where == null)
            return where;
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < where.length())
        {
            char c = where.charAt(i);
            if (c == '\'')
            {
                int end = where.indexOf('\'', i + 1);
                // A doubled quote inside a literal is an escape, so the search jumps past the
                // pair; in 'it''s' the closing quote is the last one.
                while (end >= 0 && end + 1 < where.length() && where.charAt(end + 1) == '\'')
                    end = where.indexOf('\'', end + 2);
                // An unterminated literal is copied through to the end of the clause.
                end = end < 0 ? where.length() : end + 1;
                out.append(where, i, end);
                i = end;
            }
            else if (Character.isLetter(c) || c == '_')
            {
                int end = i;
                // Dots count as part of the word, so an already qualified t.col is read whole and
                // left alone.
                while (end < where.length() && (Character.isLetterOrDigit(where.charAt(end)) || where.charAt(end) == '_' || where.charAt(end) == '.'))
                    end++;
                String word = where.substring(i, end);
                int next = end;
                while (next < where.length() && where.charAt(next) == ' ')
                    next++;
                // A word followed, after any spaces, by '(' is a function name and is not
                // qualified.
                boolean call = next < where.length() && where.charAt(next) == '(';
                boolean previousDot = i > 0 && where.charAt(i - 1) == '.';
                // With table WORKORDER and persistent status and description, status = 'A' and
                // upper(description) = 'X' becomes workorder.status = 'A' and
                // upper(workorder.description) = 'X'.
                if (word.indexOf('.') < 0 && !call && !previousDot && info.getMboValueInfo(word) != null && info.getMboValueInfo(word).isPersistent())
                    out.append(table.toLowerCase()).append('.').append(word);
                else
                    out.append(word);
                i = end;
            }
            else
            {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }
}
