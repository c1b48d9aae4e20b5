/*
 * Tests how a MODAVAIL row's start time, end time and work hours fill one another. Once two are
 * known the third is computed, and a later change to one is expected to recompute another.
 */
package psdi.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboTestSupport;

public class FldCommonPersonAvailDateTest
{
    /**
     * A time of day on one fixed day, so every time in these tests shares the same date.
     */
    private static Date at(int hour, int minute)
    {
        return new GregorianCalendar(2024, Calendar.MARCH, 4, hour, minute).getTime();
    }

    @Test
    public void workHoursFollowTheTimesAndTheTimesFollowTheHours() throws Exception
    {
        MboRemote day = MboTestSupport.getMboSet("MODAVAIL").add();
        day.setValue("starttime", at(8, 45));
        assertTrue(day.isNull("workhours") && day.isNull("endtime"));
        day.setValue("endtime", at(17, 30));
        // 8:45 to 17:30 is 8.75 hours, which getInt is expected to give as 9.
        assertEquals(9, day.getInt("workhours"));
        // the old times matched the hours, so the new start is recalculated across midnight
        day.setValue("starttime", at(22, 0));
        assertEquals(19, day.getInt("workhours"));

        MboRemote late = MboTestSupport.getMboSet("MODAVAIL").add();
        late.setValue("endtime", at(18, 0));
        late.setValue("workhours", 8);
        // The end of 18:00 less 8 hours gives a start of 10:00.
        assertEquals(at(10, 0), late.getDate("starttime"));
    }

    @Test
    public void aStartWithHoursGivesTheEnd() throws Exception
    {
        MboRemote day = MboTestSupport.getMboSet("MODAVAIL").add();
        day.setValue("starttime", at(9, 0));
        day.setValue("workhours", 4);
        // With a start and hours but no end, the end stays empty until the start changes. Then
        // 10:00 plus the 4 hours gives 14:00.
        assertTrue(day.isNull("endtime"));
        day.setValue("starttime", at(10, 0));
        assertEquals(at(14, 0), day.getDate("endtime"));
    }
}
