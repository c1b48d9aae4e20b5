/*
 * Drives the calendar application through a simulated browser on calendar CAL900: shifts are
 * applied to its work periods, a pattern row's hours are copied across the work week, a new shift
 * is defined, and Apply without a selection is refused. openCalendar signs in and opens CAL900
 * before each test's dialog clicks, and the results are read back through mboSet. The server and
 * its data are shared by all tests, so only the NIGHT shift is removed afterwards.
 */
package psdi.webclient.beans.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The calendars through the page: calendar CAL900's shifts defined with their patterns and applied
 * to its work periods, and the rules that refuse them.
 */
public class CalendarBeansTest
{
    private final WebClientBrowser browser = new WebClientBrowser();

    @BeforeClass
    public static void startServer() throws Exception
    {
        WebClientBrowser.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        WebClientBrowser.stopServer();
    }

    /**
     * Signs in again on each call; every test starts from this calendar's record.
     */
    private void openCalendar() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "calendar");
        browser.selectFromList("CAL900");
    }

    @Test
    public void selectedShiftIsAppliedToTheCalendarsWorkPeriods() throws Exception
    {
        openCalendar();
        browser.event("click", "toolbar_applyshifts-pb", "");
        // Selects the first shift row; Apply without a selection is refused, as the last test
        // checks.
        browser.event("toggleselectrow", "applyshifts_table[R:0]", "0");
        browser.event("click", "applyshifts_apply-pb", "");
        // two weeks of five working days
        assertEquals(10, mboSet("WORKPERIOD", "calnum = 'CAL900' and shiftnum = 'DAY'").count());
    }

    @Test
    public void workWeekGivesTheRowsHoursToTheFollowingDays() throws Exception
    {
        // Pattern day 1 of shift DAY is set to 07:00 directly in the database before the page is
        // opened, so the copy below has a known value to spread.
        MboSetRemote days = mboSet("SHIFTPATTERNDAY", "shift = 'DAY' and patternday = 1");
        days.getMbo(0).setValue("starttime", "07:00");
        days.save();
        openCalendar();
        browser.event("click", "toolbar_defshifts-pb", "");
        browser.event("selectrecord", "defshifts_table[R:0]", "0");
        browser.event("click", "defshifts_pattern-pb", "");
        // setworkweek on row 0 is expected to give that row's hours to the following days, so
        // pattern day 5 must read 07:00 afterwards.
        browser.event("setworkweek", "definenewshift_table[R:0]", "0");
        browser.event("click", "definenewshift_ok-pb", "");
        assertEquals("07:00", mboSet("SHIFTPATTERNDAY", "shift = 'DAY' and patternday = 5").getMbo(0).getString("starttime"));
    }

    @Test
    public void newShiftIsSavedUnderItsCalendar() throws Exception
    {
        try
        {
            openCalendar();
            browser.event("click", "toolbar_defshifts-pb", "");
            browser.event("click", "defshifts_new-pb", "");
            browser.event("setvalue", "defshifts_shiftfield-textbox", "NIGHT");
            // Seven days for the new shift's pattern, so pattern day rows are expected along with
            // the shift, which is why cleanup also covers SHIFTPATTERNDAY.
            browser.event("setvalue", "defshifts_daysfield-textbox", "7");
            browser.event("click", "defshifts_ok-pb", "");
            assertEquals(1, mboSet("SHIFT", "shift = 'NIGHT' and calnum = 'CAL900' and orgid = 'MAINORG'").count());
        }
        finally
        {
            // Runs whether the test passed or not, removing pattern days before shifts so the
            // NIGHT rows do not remain for other tests.
            for (String object : new String[] {"SHIFTPATTERNDAY", "SHIFT"})
            {
                MboSetRemote rows = mboSet(object, "shift = 'NIGHT'");
                // getMbo returns null past the last row, which ends the loop; an empty set deletes
                // nothing.
                for (int i = 0; rows.getMbo(i) != null; i++)
                    rows.getMbo(i).delete();
                rows.save();
            }
        }
    }

    @Test
    public void noShiftSelectedAppliesNothing() throws Exception
    {
        openCalendar();
        browser.event("click", "toolbar_applyshifts-pb", "");
        // The page after Apply must carry the refusal message.
        String page = browser.event("click", "applyshifts_apply-pb", "");
        assertTrue(page, page.contains("Select the shifts to apply."));
    }
}
