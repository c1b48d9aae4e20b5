/*
 * Builds a non-persistent set of AssignLabor rows whose getLaborSet method returns the owner's
 * LABOR related set, filtered to labor that still has free working hours in the requested window.
 * getLaborSet splits the fromdate to todate window, measured against today's server date, into a
 * past part ending yesterday, today, and a future part starting tomorrow. For each part it
 * composes a predicate from the helper builders, which nest correlated subqueries over workperiod,
 * personcal, modavail and assignment. The parts are joined with or, bound through SqlFormat and
 * set as the labor set's where clause.
 */
package psdi.app.workorder.virtual;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import psdi.app.workorder.Assignment;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSet;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXFormat;

/**
 * Each member is an AssignLabor holding the search inputs (vendor, contractnum, assigned,
 * location, fromdate, todate); getLaborSet reads only the first member.
 */
public class AssignLaborSet extends NonPersistentMboSet implements AssignLaborSetRemote
{
    public AssignLaborSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * Members are created as AssignLabor, which getLaborSet relies on when it casts getMbo(0).
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new AssignLabor(ms);
    }
    
    /**
     * Needs a first member in the set. With no owner Assignment it returns the LABOR relation with
     * no craft, vendor or availability criteria applied; otherwise it sets QBE values, replaces
     * the where clause and resets the set before returning it.
     */
    public MboSetRemote getLaborSet() throws MXException, RemoteException
    {
        AssignLabor assignLaborMbo = (AssignLabor)getMbo(0);
        // Use the LABOR relationship to get a LABORSet.                                                          
        MboSetRemote laborSet = assignLaborMbo.getMboSet("$LABOR", "LABOR");
        // The owner supplies craft, skill level and orgid; the cast assumes the owning object is
        // an Assignment.
        Assignment assignMbo = (Assignment)getOwner();
        
        if(assignMbo== null)
        {
            return laborSet;
        }
        
        //We only want to establish Craft and Skill defaults once (the first time through).
        //this must happen in this method before we build the query
        if(assignLaborMbo.getFirstTimeThrough())
        {
          //add qbe criteria on laborcraftratedefault table -- craft and skilllevel
          laborSet.setQbe("laborcraftratedefault.craft", assignMbo.getString("craft"));
          laborSet.setQbe("laborcraftratedefault.skilllevel", assignMbo.getString("skilllevel"));

          // Clearing the flag on the member means later calls on the same member do not set the
          // craft and skill QBE values again.
          assignLaborMbo.setFirstTimeThrough(false);
        }

        //vendor and contractnum are applied every time, because
        //they may be changed outside of the automatic default setting
        //in psdi.app.workorder.virtual.AssignLabor
        laborSet.setQbe("laborcraftratedefault.vendor", assignLaborMbo.getString("vendor"));
        laborSet.setQbe("laborcraftratedefault.contractnum", assignLaborMbo.getString("contractnum"));

        // When assigned is true the test only asks for positive available hours; when false,
        // available hours must exceed the hours already on assignments in the same period.
        boolean assigned = assignLaborMbo.getBoolean("assigned");
        String location = assignLaborMbo.getString("location");
        String locationsSqlStr = null;
        // A null or empty location adds no location filter and leaves parameter 6 unbound.
        if( location != null && !location.equals("") )
        {
            // Matches labor whose worklocation is the given location or any of its ancestors in
            // locancestor; both :6 placeholders take the same bound value.
            locationsSqlStr =  " worklocation in (" +
                               "(select location " +
                                " from locancestor where location = :6) " +
                               "union (select ancestor from locancestor where location = :6 )" +
                               ") ";
        }

        // These flags record which of the three date parts the window covers; each true flag adds
        // one predicate and its bound parameters below.
        boolean gotFutureDateRange = false;
        boolean gotCurrentDate = false;
        boolean gotPastDateRange = false;

        Date futureFromDate = null;
        Date futureToDate = null;
        Date pastFromDate = null;
        Date pastToDate = null;

        // Reused to step currentDate back to yesterday or forward to tomorrow.
        GregorianCalendar scratchCal = new GregorianCalendar();
        Date currentDateTime = MXServer.getMXServer().getDate();
        Date currentDate = MXFormat.getDateOnly(currentDateTime);     // 00:00:00.000
        // fromdate and todate are cut to whole days so they compare exactly with currentDate.
        Date fromDate = MXFormat.getDateOnly(assignLaborMbo.getDate("fromdate"));
        Date toDate = MXFormat.getDateOnly(assignLaborMbo.getDate("todate"));

        // determine the ranges for queries
        if( fromDate.after(toDate) )
        {
            // When fromdate is after todate the two dates are bound unchanged as the future range,
            // whatever today is.
            gotFutureDateRange = true;
            futureFromDate = fromDate;
            futureToDate = toDate;
        }
        else if( fromDate.after(currentDate) ) // entire range is in future
        {
            gotFutureDateRange = true;
            futureFromDate = fromDate;
            futureToDate = toDate;
        }
        else if( fromDate.equals(currentDate) )
        {
            // A window starting today always gets the current-date predicate, which counts only
            // the hours left after the current time.
            gotCurrentDate = true;
            if( toDate.after(currentDate) )
            {
                // Today is left to the current-date predicate, so the future range starts
                // tomorrow; with today D and todate D+4 the future range is D+1 to D+4.
                gotFutureDateRange = true;
                scratchCal.setTime(currentDate);
                scratchCal.add(Calendar.DATE, 1);
                futureFromDate = scratchCal.getTime();
                futureToDate = toDate;
            }
        }
        else if( fromDate.before(currentDate) )
        {
            // A window starting before today always has a past part, running from fromdate to
            // todate or to yesterday, whichever is earlier.
            gotPastDateRange = true;
            pastFromDate = fromDate;
            if( toDate.before(currentDate) )    // entire range is in past.
            {
                pastToDate = toDate;
            }
            else
            {
                // The window reaches today, so the past part ends yesterday and today gets its own
                // predicate. Example: today D, fromdate D-3, todate D+2 gives past D-3 to D-1,
                // today D and future D+1 to D+2.
                scratchCal.setTime(currentDate);
                scratchCal.add(Calendar.DATE, -1);
                pastToDate = scratchCal.getTime();
                gotCurrentDate = true;
                if( toDate.after(currentDate) ) // range also extends into the future.
                {
                    gotFutureDateRange = true;
                    scratchCal.setTime(currentDate);
                    scratchCal.add(Calendar.DATE, 1);
                    futureFromDate = scratchCal.getTime();
                    futureToDate = toDate;
                }
            }
        }

        // WHERE predicates for labor availability in the future range,
        // on the current date and in the past range (up to yesterday)
        String futureAvailLaborStr = "";
        String currentAvailLaborStr = "";
        String pastAvailLaborStr = "";

        // These aliases go to the helpers as table aliases, but the sum expressions below
        // hard-code w., m. and a., so changing one means changing the other.
        String matbID = "m";    // modavail table alias ID
        String wptbID = "w";    // workperiod table alias ID
        String pctbID = "c";    // personcal table alias ID
        String astbID = "a";    // assignment table alias ID
        // Bound only when today is in the window; the case builders compare it with shift and
        // assignment times.
        String nowTScolID = ":9"; // bind parameter for the current timestamp

        String selectStr = "";
        String orgIDStr = "";
        String workDateStr = "";
        String wpHoursStr = "";
        String modAvailHoursStr = "";
        String assignedHoursStr = "";

        // The future predicate uses parameters 2 and 3 for its date bounds and parameter 1 for the
        // work period orgid.
        if( gotFutureDateRange ) // points in future
        {
            // first get work period hours
            selectStr = "select " + SqlFormat.getNullValueFunction("sum (w.workhours)", "0.0");
            orgIDStr = wptbID + ".orgid = :1 ";
            workDateStr = wptbID + ".workdate >= :2 and " + wptbID + ".workdate <= :3 ";

            // Each subquery falls back to 0.0 through the null-value function when no rows match,
            // so the comparisons below never see a null sum.
            wpHoursStr = getWPHoursStr(selectStr, orgIDStr, workDateStr, wptbID, pctbID, matbID);

            // next get modavail hours 
            selectStr = "select " + SqlFormat.getNullValueFunction("sum (m.workhours)", "0.0");
            workDateStr = matbID + ".workdate >= :2 and " + matbID + ".workdate <= :3 ";

            modAvailHoursStr = getModAvailHoursStr(selectStr, workDateStr, matbID);

            // now make the WHERE clause based on assigned or not assigned hours
            if( assigned )
            {
                futureAvailLaborStr = "( " + wpHoursStr + " + " + modAvailHoursStr + " > 0.0 ) ";
            }
            else    // must query assignment
            {
                selectStr = "select " + SqlFormat.getNullValueFunction("sum (a.laborhrs)", "0.0");
                workDateStr = astbID + ".workdate >= :2 and " + astbID + ".workdate <= :3 ";
                
                assignedHoursStr = getAssignedHoursStr(selectStr, workDateStr, astbID);
                
                // Example: 16 work period hours plus 4 modified hours against 12 assigned hours
                // gives 20 > 12, so the labor record qualifies.
                futureAvailLaborStr = "( " +
                                      "( " + wpHoursStr + " + " + modAvailHoursStr + ")" +
                                      " > " + assignedHoursStr + 
                                      ") ";
            }

            if( location != null && !location.equals("") )
            {
                futureAvailLaborStr += ( "and ( " + locationsSqlStr + " )" );
            }

            // Parameter 7 restricts the labor row's own orgid, apart from the workperiod orgid in
            // parameter 1, though both are bound to the owner's orgid.
            futureAvailLaborStr += "and (orgid = :7)";
        }

        // Same shape as the future predicate, but parameters 4 and 5 carry the past range, which
        // never ends later than yesterday.
        if( gotPastDateRange ) // points in past
        {
            // first get work period hours
            selectStr = "select " + SqlFormat.getNullValueFunction("sum (w.workhours)", "0.0");
            orgIDStr = wptbID + ".orgid = :1 ";
            workDateStr = wptbID + ".workdate >= :4 and " + wptbID + ".workdate <= :5 ";

            wpHoursStr = getWPHoursStr(selectStr, orgIDStr, workDateStr, wptbID, pctbID, matbID);

            // next get modavail hours
            selectStr = "select " + SqlFormat.getNullValueFunction("sum (m.workhours)", "0.0");
            workDateStr = matbID + ".workdate >= :4 and " + matbID + ".workdate <= :5 ";

            modAvailHoursStr = getModAvailHoursStr(selectStr, workDateStr, matbID);

            // now make the WHERE clause based on assigned or not assigned hours
            if( assigned )
            {
                pastAvailLaborStr = "( " + wpHoursStr + " + " + modAvailHoursStr + " > 0.0 ) ";
            }
            else    // must query assignment
            {
                selectStr = "select " + SqlFormat.getNullValueFunction("sum (a.laborhrs)", "0.0");
                workDateStr = astbID + ".workdate >= :4 and " + astbID + ".workdate <= :5 ";
                
                assignedHoursStr = getAssignedHoursStr(selectStr, workDateStr, astbID);
                
                pastAvailLaborStr = "( " +
                                      "( " + wpHoursStr + " + " + modAvailHoursStr + ")" +
                                      " > " + assignedHoursStr + 
                                      ") ";
            }

            if( location != null && !location.equals("") )
            {
                pastAvailLaborStr += ("and ( " + locationsSqlStr + " )");
            }

            pastAvailLaborStr += "and (orgid = :7)";
        }

        // For today each hours sum runs through a case expression, so only time after the
        // timestamp in parameter 9 counts; parameter 8 fixes the work date.
        if( gotCurrentDate ) // current date range to query
        {
            // first get work period hours from current time until end of today
            String currWPHrsCase = getCurrDateWPModHrsCaseStr(nowTScolID, wptbID);
            selectStr = "select " + SqlFormat.getNullValueFunction("sum ( " + currWPHrsCase + " )", "0.0");

            orgIDStr = wptbID + ".orgid = :1 ";
            workDateStr = wptbID + ".workdate = :8 ";

            wpHoursStr = getWPHoursStr(selectStr, orgIDStr, workDateStr, wptbID, pctbID, matbID);

            // next get modavail hours from current time untill end of day today.
            String currModAvailHrsCase = getCurrDateWPModHrsCaseStr(nowTScolID, matbID);
            selectStr = "select " + SqlFormat.getNullValueFunction("sum ( " + currModAvailHrsCase + " )", "0.0");

            workDateStr = matbID + ".workdate = :8 ";

            modAvailHoursStr = getModAvailHoursStr(selectStr, workDateStr, matbID);

            // now make the WHERE clause based on assigned or not assigned hours
            if( assigned )
            {
                currentAvailLaborStr = "( " + wpHoursStr +  " + " + modAvailHoursStr + " > 0.0 ) ";
            }
            else
            {
                // Assignments are measured by scheduledate and finishdate rather than shift times,
                // so a separate case builder is used.
                String currAssignHrsCase = getCurrDateAssignHrsCaseStr(nowTScolID, astbID);
                selectStr = "select " + SqlFormat.getNullValueFunction("sum ( " + currAssignHrsCase + " )", "0.0");

                workDateStr = astbID + ".workdate = :8 ";

                assignedHoursStr = getAssignedHoursStr(selectStr, workDateStr, astbID);
                
                currentAvailLaborStr = "( " +
                                       "( " + wpHoursStr + " + " + modAvailHoursStr + ")" +
                                       " > " + assignedHoursStr +
                                       ") ";
            }

            if( location != null && !location.equals("") )
            {
                currentAvailLaborStr += "and ( " + locationsSqlStr + " )";
            }

            currentAvailLaborStr += "and (orgid = :7)";
        }

        boolean unionized = false;
        String availLaborStr = "";

        // Parts are appended in the order future, past, today, and an or is added only when a part
        // is already present.
        if( gotFutureDateRange )
        {
            availLaborStr = "( " + futureAvailLaborStr + " )";
        }

        if( gotPastDateRange )
        {
            if( !availLaborStr.equals("") )
            {
                availLaborStr += " or ";
                unionized = true;
            }

            availLaborStr += ( "( " + pastAvailLaborStr + " )" );
        }

        if( gotCurrentDate )
        {
            if( !availLaborStr.equals("") )
            {
                availLaborStr += " or ";
                unionized = true;
            }

            availLaborStr += ( "( " + currentAvailLaborStr + " )" );
        }

        // With two or three parts, the or-joined predicates are wrapped in one more pair of
        // parentheses.
        if( unionized )
        {
            availLaborStr = "( " + availLaborStr + " )";
        }

        // SqlFormat fills the :n placeholders; only the parameters of the predicates that were
        // built are set, while 1 and 7 are always set.
        SqlFormat sqf = new SqlFormat(getUserInfo(), availLaborStr);

        sqf.setObject(1, "LABOR", "ORGID", assignMbo.getString("orgid"));

        if( gotFutureDateRange )
        {
            sqf.setDate(2, futureFromDate);
            sqf.setDate(3, futureToDate);
        }

        if( gotPastDateRange )
        {
            sqf.setDate(4, pastFromDate);
            sqf.setDate(5, pastToDate);
        }

        if( gotCurrentDate )
        {
            // Parameter 8 takes the date at midnight, while parameter 9 takes the full server
            // timestamp.
            sqf.setDate(8, currentDate);
            sqf.setTimestamp(9, currentDateTime);
        }

        sqf.setObject(7, "LABOR", "ORGID", assignMbo.getString("orgid"));

        if( location != null && !location.equals("") )
        {
            sqf.setObject(6, "LABOR", "WORKLOCATION", location);
        }

        laborSet.setWhere(sqf.format());

        // Resetting after setWhere makes the set requery with the new criteria on its next fetch.
        laborSet.reset();

        return laborSet;
    }
    
    /**
     * Returns a parenthesised scalar subquery summing work period hours for labor.personid through
     * the person's calendar and shift in personcal. A work period counts only when the person has
     * no modavail row on the same workdate, so modified availability replaces that day's shift
     * instead of adding to it. The caller supplies the select list and the orgid and workdate
     * conditions.
     */
    public String getWPHoursStr(String selectStr, String orgIDStr, String workDateStr,
                                String wptbID, String pctbID, String matbID) throws MXException, RemoteException
    {
        String wpHoursStr = "";

        wpHoursStr = "(" +
                         selectStr +
                         " from workperiod " + wptbID +
                         ", personcal " + pctbID +
                         "  where " + pctbID + ".personid = labor.personid " +
                         "and " + wptbID + ".calnum = " + pctbID + ".calnum " +
                         "and " + wptbID + ".shiftnum = " + pctbID + ".shiftnum " +
                         "and " + wptbID + ".orgid = " + pctbID + ".orgid " +
                         "and " + orgIDStr + " and " + workDateStr +
                         " and " +
                         "(" + // skip work periods replaced by a modified availability entry on the same date
                           "not exists " +
                                "(select personid " + matbID +
                                 " from modavail " + matbID +
                                 " where " + matbID + ".personid = labor.personid) " +
                           "or " +
                           "(not exists " +
                                "(select personid " +
                                 " from modavail " + matbID + "  where "
                                 + matbID + ".personid = labor.personid " +
                                 "and " + matbID + ".workdate = " + wptbID + ".workdate) " +
                           ") " +
                         ")" +
                         ") ";

        return wpHoursStr;
    }

    /**
     * Returns a scalar subquery over modavail for labor.personid with the caller's select list and
     * workdate condition; callers add its result to the work period sum.
     */
    public String getModAvailHoursStr(String selectStr, String workDateStr,
                                      String matbID) throws MXException, RemoteException
    {
        String modAvailHoursStr = "";

        modAvailHoursStr = "(" +
                             selectStr +
                             " from modavail " + matbID +
                             " where " + matbID + ".personid = labor.personid " +
                             "and " + workDateStr +
                             ")";

        return modAvailHoursStr;
    }
    
    /**
     * Returns a scalar subquery over assignment matched on labor.laborcode and labor.orgid;
     * getLaborSet uses it only when assigned is false.
     */
    public String getAssignedHoursStr(String selectStr,String workDateStr, 
                                      String astbID) throws MXException, RemoteException
    {
        String assignedHoursStr = "";

        assignedHoursStr = "(" +
                               selectStr +
                               " from assignment " + astbID +
                               " where " + astbID + ".laborcode = labor.laborcode " +
                               "and " + astbID + ".orgid = labor.orgid " +
                               "and "+workDateStr +
                               ")";

        return assignedHoursStr;
    }

    /**
     * Builds a CASE expression for the hours left today in a shift or modavail row. For a same-day
     * shift it gives 0.0 once now reaches the end, end minus now while now is inside the shift,
     * and full workhours when now is at or before the start; a shift of 08:00 to 16:00 worth 8
     * hours with now at 13:30 gives 2.5. When endtime is at or before starttime the shift ends at
     * endtime on the next day, and once now reaches that end no branch matches, so the CASE yields
     * null and the sum skips the row.
     */
    public String getCurrDateWPModHrsCaseStr(String nowTS, String tb) throws MXException, RemoteException
    {
        String caseStr = "";

        // tb is the table alias, so these are column references inside the caller's subquery.
        String starttime = tb + ".starttime";
        String endtime = tb + ".endtime";
        String workdate = tb + ".workdate";
        String workhours = tb + ".workhours";

        String wpstartime = "";
        String wpendtime = "";
        String nightwpendtime = "";
        String now = "";
        String nowToWPEnd = "";
        String nowToNightWPEnd = "";

        // Each platform branch builds shift start, shift end and next-day end as full timestamps
        // from the date part of workdate and the time part of starttime or endtime.
        if( getMboServer().getMaximoDD().getDBPlatform() == 1 )
        {
            //expressions built for ORACLE
            wpstartime = "to_date ( " +
                             "to_char(" + workdate + ", 'dd-mon-yyyy') || " +
                             "to_char(" + starttime + ", 'hh24:mi:ss'), " +
                         "'dd-mon-yyyy hh24:mi:ss') ";

            wpendtime = "to_date ( " +
                            "to_char(" + workdate + ", 'dd-mon-yyyy') || " +
                            "to_char(" + endtime + ", 'hh24:mi:ss'), " +
                        "'dd-mon-yyyy hh24:mi:ss') ";

            nightwpendtime = "to_date ( " +
                                 "to_char(" + workdate + "+1, 'dd-mon-yyyy') || " +
                                 "to_char(" + endtime + ", 'hh24:mi:ss'), " +
                             "'dd-mon-yyyy hh24:mi:ss') ";

            now = "to_date( " +
                        "to_char( " + nowTS + ", 'dd-mon-yyyy hh24:mi:ss'), " +
                  "'dd-mon-yyyy hh24:mi:ss') ";

            // Oracle date subtraction gives days, so multiplying by 24.0 yields hours.
            nowToWPEnd = " ( " + wpendtime + " - " + now + " ) * 24.0 ";

            nowToNightWPEnd = " ( " + nightwpendtime + " - " + now + " ) * 24.0 ";
        }
        else if( getMboServer().getMaximoDD().getDBPlatform() == 2 )
        {
            //expressions built for MSSQLSERVER
            wpstartime = "convert(datetime, (convert(varchar, " +
                                             workdate +
                                         ", 101) + ' ' + convert(varchar, " +
                                             starttime +
                                         ", 108)) )";

            wpendtime = "convert(datetime, (convert(varchar, " +
                                            workdate +
                                        ", 101) + ' ' + convert(varchar, " +
                                            endtime +
                                        ", 108)) )";

            nightwpendtime = "convert(datetime, (convert(varchar, " +
                                                 workdate +
                                                 "+1" +
                                             ", 101) + ' ' + convert(varchar, " +
                                              endtime +
                                              ", 108)) )";

            now = nowTS;

            // datediff in seconds divided by 3600 gives fractional hours.
            nowToWPEnd = "datediff( second, " + now + ", " + wpendtime + " ) / (60.0 * 60.0)";

            nowToNightWPEnd = "datediff( second, " + now + ", " + nightwpendtime + " ) / (60.0 * 60.0)";
        }
        else if( getMboServer().getMaximoDD().getDBPlatform() == 3 )
        {
            //expressions built for DB2
            wpstartime = "timestamp( " +
                             "char(" + workdate + ") || '-' || " +
                             "char (" + starttime + ") " +
                         ") ";

            wpendtime = "timestamp( " +
                             "char(" + workdate + ") || '-' || " +
                             "char (" + endtime + ") " +
                        ") ";

            nightwpendtime = "timestamp( " +
                                 "char(" + workdate + " + 1 day) || '-' || " +
                                 "char (" + endtime + ") " +
                             ") ";

            now = nowTS;

            // The DB2 timestamp difference is split into hour, minute and second parts and added
            // back together as hours.
            nowToWPEnd = "hour (" + wpendtime + " - " + now + ") + " +
                         "(minute (" + wpendtime + " - " + now + ") / 60.0 ) + " +
                         "(second (" + wpendtime + " - " + now + ") / (60.0 * 60.0) )";

            nowToNightWPEnd = "hour (" + nightwpendtime + " - " + now + ") + " +
                              "(minute (" + nightwpendtime + " - " + now + ") / 60.0 ) + " +
                              "(second (" + nightwpendtime + " - " + now + ") / (60.0 * 60.0) )";
        }

        caseStr =
            " case when " + endtime + " > " + starttime + " then " +

                "case " +
                   "when ( " + now + " >= " + wpendtime + " ) then 0.0 " +
                   "when ( " + now + " < " + wpendtime + " ) and ( " + now + " > " + wpstartime  + " ) " +
                   "then ( " + nowToWPEnd + " ) " +
                   "when ( " + now + " <= " + wpstartime  + " ) then " + workhours +  " " +
                 "end " +

            "when " + endtime + " <= " + starttime + " then " +

                 "case " +
                     "when ( " + now + " < " + nightwpendtime + " ) and ( " + now + " > " + wpstartime + " ) " +
                     "then ( " + nowToNightWPEnd + " ) " +
                     "when ( " + now + " <= " + wpstartime + " ) then " + workhours + " " +
                 "end " +

            " end ";

        return caseStr;
    }
    
    /**
     * Builds a CASE expression for assignment hours left today: 0.0 once now reaches finishdate,
     * finishdate minus now while the assignment is in progress, and full laborhrs when it has not
     * started. Example: scheduledate 09:00, finishdate 17:00 and now 15:00 give 2.0 hours.
     */
    public String getCurrDateAssignHrsCaseStr(String nowTS, String tb) throws MXException, RemoteException
    {
        String caseStr = "";

        String scheduledate = tb + ".scheduledate";
        String finishdate = tb + ".finishdate";
        String laborhrs = tb + ".laborhrs";

        String now = "";
        String nowToWPEnd = "";

        if( getMboServer().getMaximoDD().getDBPlatform() == 1 )
        {
            //expressions built for ORACLE
            now = "to_date( " +
                        "to_char( " + nowTS + ", 'dd-mon-yyyy hh24:mi:ss'), " +
                  "'dd-mon-yyyy hh24:mi:ss') ";

            // Oracle date subtraction gives days, so the difference is multiplied by 24.0 to get
            // hours.
            nowToWPEnd = "( " + finishdate + " - " + now + " )  * 24.0";
        }
        else if( getMboServer().getMaximoDD().getDBPlatform() == 2 )
        {
            //expressions built for MSSQLSERVER
            now = nowTS;

            nowToWPEnd = "datediff( second, " + now + ", " + finishdate  + " ) / (60.0 * 60.0)";
        }
        else if( getMboServer().getMaximoDD().getDBPlatform() == 3 )
        {
            //expressions built for DB2
            now = nowTS;

            nowToWPEnd = "hour (" + finishdate + " - " + now + ") + " +
                        "(minute (" + finishdate + " - " + now + ") / 60.0 ) + " +
                        "(second (" + finishdate + " - " + now + ") / (60.0 * 60.0) )";
        }

        caseStr = " case when " + now + " >= " + finishdate + " then 0.0 " +

                      "when ( ( " + now + " < " + finishdate + " ) " +
                          "and ( " + now + " > " + scheduledate + " ) ) " +

                      "then  ( " + nowToWPEnd + " ) " +

                      "when " + now + " <= " +  scheduledate + " then " + laborhrs + " " +

                  "end ";

        return caseStr;
    }
}
