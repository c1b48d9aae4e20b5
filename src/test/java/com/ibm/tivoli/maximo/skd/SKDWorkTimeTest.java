/*
 * Tests scheduling work time. The tests build working periods from shift calendar patterns,
 * including a changed day and a night shift. They merge two overlapping shifts into the
 * non-working gaps between them, and move interruptible activities around a non-working period.
 * Helpers parse and format in UTC and build a week pattern where weekdays run between two times
 * and the weekend is off.
 */
package com.ibm.tivoli.maximo.skd;

import static org.junit.Assert.assertEquals;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.SKDCalendarInfo;
import com.ibm.tivoli.maximo.skd.model.SKDMultiShiftMerger;
import com.ibm.tivoli.maximo.skd.model.SKDWorkTime;
import com.ibm.tivoli.maximo.skd.model.SKDWorkTimeInfo;
import com.ibm.tivoli.maximo.skd.util.SKDActivityAdjust;

import ilog.views.gantt.IlvTimeInterval;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

/**
 * Working periods of shift calendars, their merging, and the dates of interruptible activities
 * moved around non-working time.
 */
public class SKDWorkTimeTest
{
    /**
     * The same zone is handed to SKDWorkTime, the merger and the adjuster, so the expected strings
     * do not depend on the machine's zone.
     */
    private static final TimeZone TZ = TimeZone.getTimeZone("UTC");

    private static Date d(String s) throws Exception
    {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        f.setTimeZone(TZ);
        // A date with no time gets midnight appended, so both forms parse with one pattern.
        return f.parse(s.length() == 10 ? s + " 00:00" : s);
    }

    private static String s(Date d)
    {
        // Leaves out the year, so expected values read as month-day hour:minute.
        SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm");
        f.setTimeZone(TZ);
        return f.format(d);
    }

    private static List<String> s(Iterable<Date> dates)
    {
        List<String> l = new ArrayList<String>();
        for (Date d : dates)
            l.add(s(d));
        return l;
    }

    /** A week pattern from Monday 2026-01-05 to Sunday 01-11: weekdays from-to, weekend off. */
    private static SKDCalendarInfo week(String from, String to, double hours) throws Exception
    {
        SKDCalendarInfo cal = new SKDCalendarInfo();
        for (int i = 0; i < 7; i++)
            cal.setPatternInfo(i, i < 5 ? d("1970-01-01 " + from) : null, i < 5 ? d("1970-01-01 " + to) : null,
                i < 5 ? hours : 0, i >= 5, Calendar.MONDAY);
        // The pattern applies from the test week's Monday through its Sunday.
        cal.setPatternAppliedWorkDayList(new ArrayList<Date>(Arrays.asList(d("2026-01-05"), d("2026-01-11"))));
        return cal;
    }

    private static List<String> periods(HashMap<String, SKDCalendarInfo> cals, String shift, Date from, Date to) throws Exception
    {
        SKDWorkTime wt = new SKDWorkTime(Locale.US, TZ);
        wt.setSKDCalendarInfo(cals);
        // Without a range the whole calendar is built; with one, only from..to. The shift's
        // periods come out as alternating start and end strings.
        return s((from == null ? wt.getCalendarInfo() : wt.getCalendarInfo(from, to)).get(shift).getWorkingPeriodMap());
    }

    @Test
    public void workingPeriodsFollowThePatternWithOwnDaysAndNightShifts() throws Exception
    {
        HashMap<String, SKDCalendarInfo> cals = new HashMap<String, SKDCalendarInfo>();
        SKDCalendarInfo day = week("08:00", "16:00", 8);
        SKDWorkTimeInfo wednesday = new SKDWorkTimeInfo();
        wednesday.setStartTime(d("1970-01-01 10:00"));
        wednesday.setEndTime(d("1970-01-01 12:00"));
        wednesday.setWorkHour(2);
        // Wednesday's own entry replaces the pattern for that day, so it works 10:00 to 12:00
        // instead of 08:00 to 16:00.
        day.setPatternNotAppliedWorkDayList(d("2026-01-07 00:00"), wednesday);
        cals.put("DAY", day);
        cals.put("NIGHT", week("22:00", "06:00", 8));

        assertEquals(Arrays.asList("01-05 08:00", "01-05 16:00", "01-06 08:00", "01-06 16:00", "01-07 10:00", "01-07 12:00",
            "01-08 08:00", "01-08 16:00", "01-09 08:00", "01-09 16:00"), periods(cals, "DAY", null, null));
        // from Wednesday on: the pattern index starts at Wednesday's day
        assertEquals(Arrays.asList("01-07 10:00", "01-07 12:00", "01-08 08:00", "01-08 16:00"),
            periods(cals, "DAY", d("2026-01-07"), d("2026-01-08")));
        // a night shift ends the next morning
        assertEquals(Arrays.asList("01-05 22:00", "01-06 06:00", "01-06 22:00"), periods(cals, "NIGHT", null, null).subList(0, 3));
    }

    @Test
    public void shiftsMergeIntoTheNonWorkingPeriodsBetweenThem() throws Exception
    {
        HashMap<String, SKDCalendarInfo> cals = new HashMap<String, SKDCalendarInfo>();
        cals.put("EARLY", week("06:00", "14:00", 8));
        cals.put("LATE", week("12:00", "20:00", 8));
        // The shifts overlap from 12:00 to 14:00, so each weekday is covered from 06:00 to 20:00,
        // and each gap runs from 20:00 to 06:00 the next day. Eight dates make four start-end
        // pairs.
        List<String> nonWorking = s(new SKDMultiShiftMerger(Locale.US, TZ).mergeShifts(cals, false));
        assertEquals(Arrays.asList("01-05 20:00", "01-06 06:00", "01-06 20:00", "01-07 06:00"), nonWorking.subList(0, 4));
        assertEquals(8, nonWorking.size());
    }

    @Test
    public void anInterruptibleActivityGoesOnAfterTheNonWorkingPeriod() throws Exception
    {
        // One non-working period: Monday 16:00 to Tuesday 08:00.
        ArrayList<Date> nonWorking = new ArrayList<Date>(Arrays.asList(d("2026-01-05 16:00"), d("2026-01-06 08:00")));
        SKDActivityAdjust adjust = new SKDActivityAdjust(Locale.US, TZ);

        MXActivity a = new MXActivity("WO1", "pump", new IlvTimeInterval(d("2026-01-05 14:00"), d("2026-01-05 18:00")));
        // MXDURATION takes precedence over the 4-hour interval. The activity works 2 hours until
        // 16:00, and its remaining 2.5 hours start at 08:00, so it ends at 10:30.
        a.setProperty("MXDURATION", new Double(4.5));
        a.setProperty("_INTERRUPTIBLE", Boolean.TRUE);
        adjust.adjustActivityForMergedShiftList(a, nonWorking);
        assertEquals("01-05 14:00 01-06 10:30", s(a.getStartTime()) + " " + s(a.getEndTime()));

        // starting inside the non-working period it starts when work resumes
        MXActivity b = new MXActivity("WO2", "valve", new IlvTimeInterval(d("2026-01-05 18:00"), d("2026-01-05 20:00")));
        // With no MXDURATION, the activity's 2-hour interval starts at 08:00, when work resumes,
        // and ends at 10:00.
        b.setProperty("_INTERRUPTIBLE", Boolean.TRUE);
        adjust.adjustActivityForMergedShiftList(b, nonWorking);
        assertEquals("01-06 08:00 01-06 10:00", s(b.getStartTime()) + " " + s(b.getEndTime()));

        // not interruptible: its dates stay
        MXActivity c = new MXActivity("WO3", "fan", new IlvTimeInterval(d("2026-01-05 14:00"), d("2026-01-05 18:00")));
        // Without the _INTERRUPTIBLE property, the activity is left as it is.
        adjust.adjustActivityForMergedShiftList(c, nonWorking);
        assertEquals("01-05 14:00 01-05 18:00", s(c.getStartTime()) + " " + s(c.getEndTime()));
    }
}
