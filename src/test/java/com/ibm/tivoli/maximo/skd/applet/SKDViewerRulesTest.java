/*
 * Tests the scheduling viewer's filter operators and LIKE-style patterns, the conversion of
 * durations between text and hours, date parsing in a user's pattern and zone, and the cutting of
 * non-working periods to an activity's span. Each test builds its own SKDFormat or
 * SKDActivityDuration, so nothing carries over between tests.
 */
package com.ibm.tivoli.maximo.skd.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.maximo.skd.applet.filter.Matches;
import com.ibm.tivoli.maximo.skd.applet.filter.Operator;
import com.ibm.tivoli.maximo.skd.applet.util.SKDActivityDuration;
import com.ibm.tivoli.maximo.skd.applet.util.SKDAppletException;
import com.ibm.tivoli.maximo.skd.applet.util.SKDFormat;
import com.ibm.tivoli.maximo.skd.model.SKDUserLocaleData;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The rules the viewer's filters and its dates and durations rest on.
 */
public class SKDViewerRulesTest
{
    /**
     * Timestamp.valueOf reads "yyyy-mm-dd hh:mm:ss" in the JVM's default zone, so dates built here
     * match each other whatever that zone is.
     */
    private static Date at(String time)
    {
        return Timestamp.valueOf(time);
    }

    /** A comparison result is the operand compared to the value: "&gt;5" keeps 7, for which 5 compared to 7 is below 0. */
    @Test
    public void operatorsTurnTheOperandsComparisonIntoAMatch()
    {
        assertTrue(Operator.GREATERTHAN.compareResult(Integer.valueOf(5).compareTo(7)));
        // Equal values compare to 0, which GREATERTHAN rejects and GREATEROREQUALS on the next
        // line accepts.
        assertFalse(Operator.GREATERTHAN.compareResult(Integer.valueOf(5).compareTo(5)));
        assertTrue(Operator.GREATEROREQUALS.compareResult(Integer.valueOf(5).compareTo(5)));
        assertTrue(Operator.LESSTHAN.compareResult(Integer.valueOf(5).compareTo(3)));
        assertFalse(Operator.LESSOREQUALS.compareResult(Integer.valueOf(5).compareTo(6)));
        assertTrue(Operator.NOTEQUALS.compareResult(Integer.valueOf(5).compareTo(6)));
        // DEFAULT treats a zero comparison as a match, just as EQUALS does.
        assertTrue(Operator.DEFAULT.compareResult(0) && Operator.EQUALS.compareResult(0));
    }

    /**
     * % stands for any run of characters, even none, and _ for exactly one. The pattern must cover
     * the whole text, so "%PUMP" fails on "PUMP SEAL" and "CH700_" fails on a value one character
     * longer.
     */
    @Test
    public void likePatternsMatchAnyCharactersAndOneCharacter()
    {
        assertTrue(Matches.doesMatch("%PUMP%", "REPLACE PUMP SEAL"));
        assertTrue(Matches.doesMatch("CH700_", "CH7001"));
        assertFalse(Matches.doesMatch("CH700_", "CH70012"));
        assertFalse(Matches.doesMatch("%PUMP", "PUMP SEAL"));
        assertTrue(Matches.doesMatch("%%", ""));
    }

    /**
     * doubleToDuration writes whole hours and minutes and keeps the sign: 1.5 gives 1:30 and -2.75
     * gives -2:45. 0.01 h is 0.6 min, which is shown as 0:01. durationToDouble reads "h:mm" or a
     * decimal with the locale's separator.
     */
    @Test
    public void durationsAreHoursAndMinutes() throws Exception
    {
        SKDUserLocaleData data = new SKDUserLocaleData();
        data.setDisplayYes("Y");
        data.setDisplayNo("N");
        SKDFormat format = new SKDFormat(data);
        assertEquals("1:30", format.doubleToDuration(1.5));
        assertEquals("-2:45", format.doubleToDuration(-2.75));
        assertEquals("0:01", format.doubleToDuration(0.01));
        assertEquals(1.25, format.durationToDouble("1:15", Locale.US), 0);
        assertEquals(2.5, format.durationToDouble("2.5", Locale.US), 0);
        assertEquals(2.5, format.durationToDouble("2,5", Locale.GERMANY), 0);
        // The text "y" is matched to the display value "Y" set above and stored as "1".
        assertEquals("1", format.convertToStoreYNValue("y", Locale.US));
        for (String bad : new String[] { "1:75", "x:10" })
        {
            // The AssertionError escapes because the catch takes only SKDAppletException. It is
            // reached only when minutes above 59 or non-numeric hours are accepted.
            try
            {
                format.durationToDouble(bad, Locale.US);
                throw new AssertionError(bad + " was read");
            }
            catch (SKDAppletException e)
            {
            }
        }
    }

    @Test
    public void datesAreReadInTheUsersPatternAndZone() throws Exception
    {
        SKDUserLocaleData data = new SKDUserLocaleData();
        data.setParseDateTimePattern("M/d/yy h:mm a");
        data.setDatePattern("M/d/yy");
        SKDFormat format = new SKDFormat(data);
        TimeZone utc = TimeZone.getTimeZone("UTC");
        // The instant depends on the zone argument, not the JVM default: 5:00 PM read in UTC is
        // 17:00Z.
        assertEquals(Date.from(java.time.Instant.parse("2026-01-09T17:00:00Z")), format.stringToDateTime("1/9/26 5:00 PM", Locale.US, utc));
        // a date alone is read at the start of its day
        assertEquals(Date.from(java.time.Instant.parse("2026-01-09T00:00:00Z")), format.stringToDateTime("1/9/26", Locale.US, utc));
    }

    /** The non-working periods of a project: the night of the 6th and the weekend after the 9th. */
    @Test
    public void nonWorkingTimeIsCutToTheActivity()
    {
        // The dates pair up as start and end of each period: 17:00 on the 6th to 08:00 on the 7th
        // (15 h), then 17:00 on the 9th to 08:00 on the 12th.
        SKDActivityDuration durations = new SKDActivityDuration(List.of(at("2026-01-06 17:00:00"), at("2026-01-07 08:00:00"),
            at("2026-01-09 17:00:00"), at("2026-01-12 08:00:00")));
        Date start = at("2026-01-06 12:00:00");
        Date end = at("2026-01-07 12:00:00");
        // With a null argument the result here is the full elapsed 24 hours from noon to noon,
        // with no non-working time taken off.
        assertEquals(24, durations.durationBetweenTwoDates(start, end, null, Locale.US), 0);
        // The whole 15-hour night lies inside the activity, so all of it counts.
        assertEquals(15, durations.getNonWorkingHoursBetweenStartAndEndDates(start, end), 0);
        // an activity that starts in the night: the night from its start
        TreeSet<Date> pair = durations.getNWDateListBetweenDates(at("2026-01-07 06:00:00"), at("2026-01-09 20:00:00")).iterator().next();
        assertEquals(at("2026-01-07 06:00:00"), pair.first());
        assertEquals(at("2026-01-07 08:00:00"), pair.last());
        // 06:00 to 08:00 of the night plus 17:00 to 20:00 of the weekend start.
        assertEquals(2 + 3, durations.getNonWorkingHoursBetweenStartAndEndDates(at("2026-01-07 06:00:00"), at("2026-01-09 20:00:00")), 0);
    }
}
