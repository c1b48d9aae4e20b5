package psdi.app.labor;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import psdi.app.common.AvailCalc;
import psdi.app.person.PersonRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

/**
 * Field class that initializes a labor record's percent allocation from assigned hours versus
 * available hours over the seven days starting at the timesheet work date.
 */
public class FldLaborPercentAlloc extends MboValueAdapter
{
    public FldLaborPercentAlloc(MboValue mbv)
            throws MXException
    {
        super(mbv);
    }
/**
 * This method is called when a new Mbo is created.
 *
 */
public void initValue() throws MXException, RemoteException {

    super.initValue();

    Labor theLaborMbo = (Labor)getMboValue().getMbo();

    // Without both a calendar and a shift there is no availability to measure, so the value stays
    // as the superclass initialized it.
    if (theLaborMbo.isNull("PERSONCAL.calnum") || theLaborMbo.isNull("PERSONCAL.shiftnum"))
    {
        return;
    }

    LaborSetRemote laborSet=(LaborSetRemote)theLaborMbo.getThisMboSet();
    // The work date lives on the owning craft rate set, so a labor record with no owner has no
    // starting day and is left unchanged.
    LaborCraftRate owner = (LaborCraftRate)laborSet.getOwner();

    if (owner == null)
    {
        return;
    }

    LaborCraftRateSetRemote laborCraftRateSet = (LaborCraftRateSetRemote)owner.getThisMboSet();

    PersonRemote personMbo = (PersonRemote)theLaborMbo.getMboSet("Person").getMbo(0);

    String orgID = theLaborMbo.getString("orgid");
    AvailCalc availCalc = new AvailCalc();

    // Define some vars that become incrementally loaded in the for loop
    MboRemote WorkTimeMbo;
    double floatPercentAlloc;
    int intPercentAlloc;
    double dayNAssignedHours;
    double dayNEligibleHours;
    double eligibleHours;
    double assignedHours;

    Date DayOneClientDate;
    GregorianCalendar DayNClientDateCal;
    Date DayNClientDate;
    GregorianCalendar scratchCal;

    Date wpClientWorkDate;
    Date wpClientStartDateTime;
    Date wpClientEndDateTime;
    Date wpServerStartDateTime;
    Date wpServerEndDateTime;
    MboSetRemote dayNAssignmentSet;

    // Get the client work date of the first day of the Labor record
    DayOneClientDate = laborCraftRateSet.getClientWorkDate();
    if (DayOneClientDate == null || DayOneClientDate.equals(null))
    {
        return;
    }

    DayNClientDateCal = new GregorianCalendar();
    DayNClientDateCal.setTime(DayOneClientDate);

    scratchCal = new GregorianCalendar();

    eligibleHours = 0;
    assignedHours = 0;

    // Loop through 7 days starting with the work date.
    // If the worker is eligible to work for that day, determine
    // the number of hours assigned and number of hours available
    // for that day.
    //

    for (int ii = 1; ii <= 7; ii++)
    {
        DayNClientDate = DayNClientDateCal.getTime();
        // A null work period means the person is not available that day, so the day adds neither
        // eligible nor assigned hours.
        WorkTimeMbo = personMbo.getAvailableMbo(DayNClientDate, orgID, availCalc);
        if (WorkTimeMbo != null)
        {
            dayNEligibleHours = personMbo.getAvailableHours(DayNClientDate, orgID, availCalc);

            eligibleHours += dayNEligibleHours;

            wpClientWorkDate = WorkTimeMbo.getDate("workdate");
            wpClientStartDateTime = availCalc.getDateTime(wpClientWorkDate, WorkTimeMbo.getDate("starttime"));
            wpClientEndDateTime = theLaborMbo.getWPEndDateTime(WorkTimeMbo, wpClientStartDateTime, scratchCal, availCalc);
            // Assignments are selected by server time, so the client work period bounds are
            // converted before fetching that day's assignments.
            wpServerStartDateTime = theLaborMbo.getServerDTFromClientDT(wpClientStartDateTime, scratchCal);
            wpServerEndDateTime = theLaborMbo.getServerDTFromClientDT(wpClientEndDateTime, scratchCal);

            //Get the assignments of this labor on that day
            dayNAssignmentSet = theLaborMbo.getDayNAssignmentSet(theLaborMbo, wpServerStartDateTime, wpServerEndDateTime);

            dayNAssignedHours = theLaborMbo.getAssignedHours(false, wpServerStartDateTime, wpServerEndDateTime, dayNAssignmentSet);

            assignedHours += dayNAssignedHours;

        }

        // Adding a calendar day, not a fixed number of milliseconds, keeps each step on the next
        // calendar day.
        DayNClientDateCal.add(Calendar.DATE, 1);
    } // for loop through 7 days

    // Example: 30 assigned hours over 40 eligible hours gives 75.
    floatPercentAlloc = (assignedHours / eligibleHours) * 100;

    // Round the percent allocation to an integer.
    //

    intPercentAlloc = (int) Math.round(floatPercentAlloc);

    getMboValue().setValue(intPercentAlloc, 11L);
}


}
