package psdi.app.person;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.app.common.AvailCalc;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

/**
 * A person (PERSON): someone who works, reports, is affected or uses the program.
 */
public class Person extends Mbo implements PersonRemote
{
    public Person(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Whether the person's status stands for ACTIVE (PERSONSTATUS).
     */
    public boolean isActive() throws MXException, RemoteException
    {
        // The status is translated to its internal value first, so a synonym of ACTIVE counts as
        // active too.
        return "ACTIVE".equals(getTranslator().toInternalStringNoException("PERSONSTATUS", getString("status")));
    }

    /**
     * The people whose SUPERVISOR is this person, their ids separated by commas.
     */
    public String getSupervisees() throws MXException, RemoteException
    {
        // :personid binds this person's id, so the query picks the people whose supervisor it is.
        SqlFormat sqf = new SqlFormat(this, "supervisor = :personid");
        MboSetRemote supervisees = getMboSet("$supervisees", "PERSON", sqf.format());
        StringBuilder list = new StringBuilder();
        MboRemote person;
        // getMbo returns null past the last record, which ends the loop; with no supervisees the
        // result is the empty string.
        for (int i = 0; (person = supervisees.getMbo(i)) != null; i++)
        {
            // A comma goes before every id but the first: P1, P2 and P3 give "P1,P2,P3".
            if (list.length() > 0)
                list.append(",");
            list.append(person.getString("personid"));
        }
        return list.toString();
    }

    /**
     * A modified availability of the person on the date (MODAVAIL) stands over the calendar: with
     * no work hours the person is not available. Else the work period (WORKPERIOD) of the date in
     * the calendar and shift that the person follows in the organization (PERSONCAL).
     */
    public MboRemote getAvailableMbo(Date workDate, String orgId, AvailCalc availCalc) throws MXException, RemoteException
    {
        SqlFormat sqf = new SqlFormat(this, "personid = :personid and workdate = :1");
        sqf.setDate(1, workDate);
        MboRemote modAvail = getMboSet("$modavail", "MODAVAIL", sqf.format()).getMbo(0);
        // A modified availability wins even with zero hours, and then the person is not available
        // that day.
        if (modAvail != null)
            return modAvail.getDouble("workhours") > 0 ? modAvail : null;
        sqf = new SqlFormat(this, "personid = :personid and orgid = :1");
        sqf.setString(1, orgId);
        MboRemote personCal = getMboSet("$personcal", "PERSONCAL", sqf.format()).getMbo(0);
        // Without a calendar in the organization the person is not available.
        if (personCal == null)
            return null;
        // Organization, calendar and shift are bound from the PERSONCAL record, not from the
        // person.
        sqf = new SqlFormat(personCal, "orgid = :orgid and calnum = :calnum and shiftnum = :shiftnum and workdate = :1");
        sqf.setDate(1, workDate);
        return getMboSet("$workperiod", "WORKPERIOD", sqf.format()).getMbo(0);
    }

    /**
     * The work hours of the person's work period on the date; where none are given, the time
     * from its start to its end (across midnight where the end comes first); 0 where the person
     * is not available.
     */
    public double getAvailableHours(Date workDate, String orgId, AvailCalc availCalc) throws MXException, RemoteException
    {
        MboRemote workTime = getAvailableMbo(workDate, orgId, availCalc);
        if (workTime == null)
            return 0.0D;
        if (!workTime.isNull("workhours"))
            return workTime.getDouble("workhours");
        // Start and end are joined to the work date to give instants in milliseconds.
        long start = availCalc.getDateTime(workTime.getDate("workdate"), workTime.getDate("starttime")).getTime();
        long end = availCalc.getDateTime(workTime.getDate("workdate"), workTime.getDate("endtime")).getTime();
        // An end before the start falls on the next day: 22:00 to 06:00 gives 8 hours.
        if (end < start)
            end += 24L * 3600000L;
        // 3600000 milliseconds to the hour.
        return (end - start) / 3600000.0D;
    }
}
