package psdi.app.labor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.server.MXServer;
import psdi.util.MXFormat;

public class LaborTest
{
    /**
     * The month is a zero-based Calendar constant; minutes are always 0.
     */
    private static Date at(int month, int day, int hour)
    {
        return new GregorianCalendar(2031, month, day, hour, 0).getTime();
    }

    /**
     * A labor code of the person, who follows the calendar's DAY shift; the shift works
     * 08:00-16:00 on each of the days of March 2031.
     */
    private static void laborOnCalendar(String laborCode, String personId, String calnum, int... days) throws Exception
    {
        MboSetRemote labor = MboTestSupport.getMboSet("LABOR");
        MboRemote l = labor.add();
        l.setValue("laborcode", laborCode);
        l.setValue("orgid", "MAINORG");
        l.setValue("personid", personId);
        labor.save();
        MboSetRemote personCal = MboTestSupport.getMboSet("PERSONCAL");
        MboRemote pc = personCal.add();
        pc.setValue("personid", personId);
        pc.setValue("orgid", "MAINORG");
        pc.setValue("calnum", calnum);
        pc.setValue("shiftnum", "DAY");
        personCal.save();
        MboSetRemote periods = MboTestSupport.getMboSet("WORKPERIOD");
        // One work period per day, 08:00 to 16:00, 8 hours.
        for (int day : days)
        {
            MboRemote wp = periods.add();
            wp.setValue("orgid", "MAINORG");
            wp.setValue("calnum", calnum);
            wp.setValue("shiftnum", "DAY");
            wp.setValue("workdate", at(Calendar.MARCH, day, 0));
            wp.setValue("starttime", at(Calendar.MARCH, day, 8));
            wp.setValue("endtime", at(Calendar.MARCH, day, 16));
            wp.setValue("workhours", 8);
        }
        periods.save();
    }

    private static void assign(String laborCode, Date start, double hours) throws Exception
    {
        MboSetRemote assignments = MboTestSupport.getMboSet("ASSIGNMENT");
        MboRemote a = assignments.add();
        a.setValue("laborcode", laborCode, 11L);
        a.setValue("orgid", "MAINORG", 11L);
        a.setValue("scheduledate", start, 11L);
        a.setValue("laborhrs", hours, 11L);
        assignments.save();
    }

    private static MboSetRemote craftRates(String laborCode) throws Exception
    {
        MboSetRemote rates = MboTestSupport.getMboSet("LABORCRAFTRATE");
        MboRemote rate = rates.add();
        rate.setValue("laborcode", laborCode);
        rate.setValue("orgid", "MAINORG");
        rates.save();
        // The set is narrowed to this labor code and reset so it reads only that labor's rates.
        rates.setWhere("laborcode = '" + laborCode + "'");
        rates.reset();
        return rates;
    }

    /**
     * Over the week from the timesheet's work date, a day replaced by a modified availability
     * with no hours counts nothing, and an assignment counts only up to the end of its work
     * period: (4 + 2) of (8 + 8) hours is 38 percent.
     */
    @Test
    public void timesheetShowsTheDaysHoursAndTheWeeksAllocation() throws Exception
    {
        laborOnCalendar("LBA1", "LBANN", "CALA", 3, 4, 5, 10);
        MboSetRemote modAvail = MboTestSupport.getMboSet("MODAVAIL");
        MboRemote dayOff = modAvail.add();
        dayOff.setValue("personid", "LBANN");
        dayOff.setValue("workdate", at(Calendar.MARCH, 4, 0));
        // March 4 is replaced by a day with 0 hours.
        dayOff.setValue("workhours", 0, 11L);
        modAvail.save();
        // March 3, 08:00 for 4 hours, ends inside the period and counts in full.
        assign("LBA1", at(Calendar.MARCH, 3, 8), 4);
        // This falls on the day off and counts nothing.
        assign("LBA1", at(Calendar.MARCH, 4, 8), 8);
        // 14:00 plus 4 hours runs past the 16:00 end, so only 2 count.
        assign("LBA1", at(Calendar.MARCH, 5, 14), 4);

        MboSetRemote rates = craftRates("LBA1");
        ((LaborCraftRateSetRemote)rates).setClientWorkDate(at(Calendar.MARCH, 3, 0));
        MboRemote labor = rates.getMbo(0).getMboSet("LABOR").getMbo(0);
        assertEquals(at(Calendar.MARCH, 3, 0), labor.getDate("workdate"));
        // March 3 is the work date, with its 8 hours.
        assertEquals(8.0, labor.getDouble("workhrs"), 0.001);
        assertEquals(38, labor.getInt("percentalloc"));

        // a timesheet with no work date yet takes today's
        MboSetRemote todays = craftRates("LBA1");
        // Reading the work date is what sets the client work date to today.
        todays.getMbo(0).getMboSet("LABOR").getMbo(0).getDate("workdate");
        assertEquals(MXFormat.getDateOnly(MXServer.getMXServer().getDate()), ((LaborCraftRateSetRemote)todays).getClientWorkDate());
    }

    /**
     * Under an ASSIGNLABOR search, the labor shows the first start of its work periods in the
     * dates searched and the hours left free by its assignments; the timesheet fields stay empty.
     */
    @Test
    public void assignLaborSearchShowsTheFirstStartAndTheFreeHours() throws Exception
    {
        laborOnCalendar("LBB1", "LBBOB", "CALB", 17, 18);
        assign("LBB1", at(Calendar.MARCH, 18, 9), 3);
        MboRemote search = MboTestSupport.getMboSet("ASSIGNLABOR").add();
        search.setValue("fromdate", at(Calendar.MARCH, 16, 0));
        search.setValue("todate", at(Calendar.MARCH, 18, 0));
        MboRemote labor = search.getMboSet("$LABOR", "LABOR", "laborcode = 'LBB1'").getMbo(0);
        assertEquals(at(Calendar.MARCH, 17, 8), labor.getDate("starttime"));
        // Both work days count, 8 + 8 = 16 hours, less the 3 assigned on March 18, leaving 13.
        assertEquals(13.0, labor.getDouble("availhrs"), 0.001);
        assertNull(labor.getDate("workdate"));
    }
}
