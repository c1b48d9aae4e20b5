package psdi.app.labor;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import psdi.app.common.AvailCalc;
import psdi.app.person.PersonRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.StatefulMbo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXFormat;

/**
 * A labor record (LABOR): a person who works under a labor code in an organization. Its
 * person's work periods (PERSON.getAvailableMbo) and its work order assignments (ASSIGNMENT,
 * by laborcode and orgid) give the hours it is available and the hours it is assigned.
 */
public class Labor extends StatefulMbo
{
    /**
     * Set once the availability over the owning ASSIGNLABOR's dates has been calculated.
     */
    boolean availabilityDataCalculated = false;

    /**
     * Set once the timesheet's work hours have been filled in.
     */
    boolean AMGridCreated = false;

    public Labor(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    protected String getStatusListName()
    {
        return "LABORSTATUS";
    }

    protected String getStatusHistoryName()
    {
        return null;
    }

    /**
     * Changes the labor's status (a value of LABORSTATUS) as of the date, with the memo.
     */
    public void changeMaxStatus(String status, Date asOfDate, String memo, long accessModifier) throws MXException, RemoteException
    {
        changeStatus(status, asOfDate, memo, accessModifier);
    }

    /**
     * Fills in, for the days from the owner's FROMDATE to its TODATE (today where none is
     * given), the start of the first work period (STARTTIME) and the hours still free
     * (AVAILHRS): the person's available hours less the hours assigned within them.
     */
    public void calculateAvailabilityData() throws MXException, RemoteException
    {
        // Set before anything else, so it stays true even when there is no person and nothing is
        // filled in.
        availabilityDataCalculated = true;
        MboRemote owner = getOwner();
        GregorianCalendar scratchCal = new GregorianCalendar();
        Date fromDate = owner.getDate("fromdate");
        // Today as the client reads it, with the time cut off.
        if (fromDate == null)
            fromDate = MXFormat.getDateOnly(getClientDTFromServerDT(MXServer.getMXServer().getDate(), scratchCal));
        Date toDate = owner.getDate("todate");
        // A missing or earlier to date narrows the range to the from date alone.
        if (toDate == null || toDate.before(fromDate))
            toDate = fromDate;
        PersonRemote person = (PersonRemote)getMboSet("PERSON").getMbo(0);
        // Without a person STARTTIME and AVAILHRS keep their values.
        if (person == null)
            return;
        AvailCalc availCalc = new AvailCalc();
        double freeHours = 0.0D;
        Date firstStart = null;
        GregorianCalendar dayCal = new GregorianCalendar();
        // The to date is included. Work periods are read in client time; assignments are queried
        // in server time.
        for (dayCal.setTime(fromDate); !dayCal.getTime().after(toDate); dayCal.add(Calendar.DATE, 1))
        {
            MboRemote workTime = person.getAvailableMbo(dayCal.getTime(), getString("orgid"), availCalc);
            // A day without a work period adds no hours.
            if (workTime == null)
                continue;
            Date clientStart = availCalc.getDateTime(workTime.getDate("workdate"), workTime.getDate("starttime"));
            Date serverStart = getServerDTFromClientDT(clientStart, scratchCal);
            Date serverEnd = getServerDTFromClientDT(getWPEndDateTime(workTime, clientStart, scratchCal, availCalc), scratchCal);
            // Nothing clamps a day at zero: assignments above the available hours make the total
            // smaller, even negative.
            freeHours += person.getAvailableHours(dayCal.getTime(), getString("orgid"), availCalc)
                - getAssignedHours(false, serverStart, serverEnd, getDayNAssignmentSet(this, serverStart, serverEnd));
            // STARTTIME is the start on the first day with a work period, in client time.
            if (firstStart == null)
                firstStart = clientStart;
        }
        if (firstStart != null)
            setValue("starttime", firstStart, 11L);
        setValue("availhrs", freeHours, 11L);
    }

    /**
     * The end of the work period on its work date; an end before the start falls on the next
     * day (a shift across midnight).
     */
    public Date getWPEndDateTime(MboRemote workTimeMbo, Date wpStartDateTime, GregorianCalendar scratchCal, AvailCalc availCalc)
        throws MXException, RemoteException
    {
        Date wpEndDateTime = availCalc.getDateTime(workTimeMbo.getDate("workdate"), workTimeMbo.getDate("endtime"));
        // E.g. start 22:00, end 06:00 on the same work date: the end moves to 06:00 next day, an
        // 8-hour period.
        if (wpEndDateTime.before(wpStartDateTime))
        {
            scratchCal.setTime(wpEndDateTime);
            scratchCal.add(Calendar.DAY_OF_MONTH, 1);
            wpEndDateTime = scratchCal.getTime();
        }
        return wpEndDateTime;
    }

    /**
     * The client's date and time as the server's clock reads it.
     */
    public Date getServerDTFromClientDT(Date clientDateTime, GregorianCalendar scratchCal) throws MXException, RemoteException
    {
        // Subtracts the client's lead over the server clock.
        return shift(clientDateTime, scratchCal, -1);
    }

    /**
     * The server's date and time as the client's clock reads it.
     */
    public Date getClientDTFromServerDT(Date serverDateTime, GregorianCalendar scratchCal) throws MXException, RemoteException
    {
        return shift(serverDateTime, scratchCal, 1);
    }

    private Date shift(Date dateTime, GregorianCalendar scratchCal, int direction)
    {
        TimeZone clientZone = getClientTimeZone();
        // A null time, or no client time zone, comes back unchanged.
        if (dateTime == null || clientZone == null)
            return dateTime;
        long t = dateTime.getTime();
        scratchCal.setTime(dateTime);
        // Offsets are taken at the instant itself, so daylight saving counts; e.g. client UTC+2,
        // server UTC moves client to server by -2 hours. The scratch calendar is overwritten.
        scratchCal.add(Calendar.MILLISECOND, direction * (clientZone.getOffset(t) - TimeZone.getDefault().getOffset(t)));
        return scratchCal.getTime();
    }

    /**
     * The labor's assignments scheduled to start from the start up to (not including) the end,
     * in server time.
     */
    public MboSetRemote getDayNAssignmentSet(Labor labor, Date serverStart, Date serverEnd) throws MXException, RemoteException
    {
        // Half-open: an assignment starting exactly at the end belongs to the next period.
        SqlFormat sqf = new SqlFormat(labor, "laborcode = :laborcode and orgid = :orgid and scheduledate >= :1 and scheduledate < :2");
        sqf.setTimestamp(1, serverStart);
        sqf.setTimestamp(2, serverEnd);
        MboSetRemote dayNAssignments = labor.getMboSet("$dayNAssignments", "ASSIGNMENT", sqf.format());
        // The clause is set again and the set reset, so a named set reused by a later call is
        // queried for this period.
        dayNAssignments.setWhere(sqf.format());
        dayNAssignments.reset();
        return dayNAssignments;
    }

    /**
     * The hours of the assignments; unless whole assignments count, only the part of each that
     * falls before the end of the period counts.
     */
    public double getAssignedHours(boolean wholeAssignments, Date serverStart, Date serverEnd, MboSetRemote assignments)
        throws MXException, RemoteException
    {
        double hours = 0.0D;
        MboRemote assignment;
        for (int i = 0; (assignment = assignments.getMbo(i)) != null; i++)
        {
            double assignmentHours = assignment.getDouble("laborhrs");
            // An assignment without a schedule date always counts whole.
            if (!wholeAssignments && !assignment.isNull("scheduledate"))
            {
                // E.g. start 15:00, period end 17:00, 4 laborhrs counts 2; a start after the end
                // counts 0.
                double hoursLeft = (serverEnd.getTime() - assignment.getDate("scheduledate").getTime()) / 3600000.0D;
                assignmentHours = Math.max(0.0D, Math.min(assignmentHours, hoursLeft));
            }
            hours += assignmentHours;
        }
        return hours;
    }

    /**
     * Shows the work date on the record with the hours its person is available that day
     * (WORKHRS).
     */
    public void setWorkHrs(Date clientWorkDate) throws MXException, RemoteException
    {
        // The work date is set even when there is no person; WORKHRS is then cleared.
        setValue("workdate", clientWorkDate, 11L);
        PersonRemote person = (PersonRemote)getMboSet("PERSON").getMbo(0);
        if (person == null)
            setValueNull("workhrs", 11L);
        else
            setValue("workhrs", person.getAvailableHours(clientWorkDate, getString("orgid"), new AvailCalc()), 11L);
    }
}
