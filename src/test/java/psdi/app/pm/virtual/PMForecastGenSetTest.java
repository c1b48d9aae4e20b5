/*
 * Tests the PMFORECASTGEN set, whose setup() row holds a duration in days and an async flag.
 * execute() generates forecasts either for the PM that owns the set or for a PM list passed in.
 * Synchronous runs write forecasts at once. Queued runs need the admin-email and mail-host
 * settings, put a row on ASYNCJOBQUEUE and report through ASYNCJOBMSG, which the last test polls.
 * Settings are removed again in finally blocks because the server config is shared across tests.
 */
package psdi.app.pm.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXApplicationException;

public class PMForecastGenSetTest
{
    /**
     * A frequency of 0 or less leaves frequency and unit unset, giving a PM that generation
     * reports with NoFrequency.
     */
    private static MboRemote addPM(MboSetRemote pms, String pmnum, int frequency, String unit) throws Exception
    {
        MboRemote pm = pms.addAtEnd();
        pm.setValue("pmnum", pmnum);
        pm.setValue("siteid", "MAINSITE");
        if (frequency > 0)
        {
            pm.setValue("frequency", frequency);
            pm.setValue("frequnit", unit);
        }
        return pm;
    }

    /**
     * Counts stored forecasts with an exact-match query on pmnum.
     */
    private static int forecasts(String pmnum) throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet("PMFORECAST");
        set.setQbe("pmnum", "=" + pmnum);
        return set.count();
    }

    /**
     * Fills the row returned by setup() and returns the same set, so the caller can chain
     * execute().
     */
    private static PMForecastGenSet parameters(MboSetRemote gen, int days, boolean async) throws Exception
    {
        MboRemote p = ((PMForecastGenSet)gen).setup();
        p.setValue("genduration", days);
        p.setValue("async", async);
        return (PMForecastGenSet)gen;
    }

    @Test
    public void forecastOfOnePMRunsToTheDurationAndReplacesTheLastOne() throws Exception
    {
        MboSetRemote pms = MboTestSupport.getMboSet("PM");
        MboRemote pm = addPM(pms, "FCA1", 10, "DAYS");
        pms.save();
        parameters(pm.getMboSet("PMFORECASTGEN"), 30, false).execute();
        // A 10-day PM over 30 days gets 4 forecasts; a rerun over 15 days leaves 2, so a new run
        // replaces the old forecasts instead of adding to them.
        assertEquals(4, forecasts("FCA1"));
        parameters(pm.getMboSet("PMFORECASTGEN"), 15, false).execute();
        assertEquals(2, forecasts("FCA1"));
    }

    @Test
    public void listRunTakesTheSelectedPMsOrElseTheSetAndKeepsErrorsAsWarnings() throws Exception
    {
        MboSetRemote pms = MboTestSupport.getMboSet("PM");
        addPM(pms, "FCB1", 1, "WEEKS");
        addPM(pms, "FCB2", 0, null);
        addPM(pms, "FCB3", 1, "MONTHS");
        pms.save();
        pms.setWhere("pmnum in ('FCB1', 'FCB2', 'FCB3')");
        pms.setOrderBy("pmnum");
        pms.reset();
        // In pmnum order, rows 0 and 1 are FCB1 and FCB2; FCB3 is left unselected.
        pms.select(0);
        pms.select(1);
        parameters(MboTestSupport.getMboSet("PMFORECASTGEN"), 21, false).execute(pms.getMbo(0));
        // Only the selected PMs run: weekly FCB1 gets 4 forecasts over 21 days, FCB3 gets none,
        // and FCB2 without a frequency yields one NoFrequency warning instead of an exception.
        assertEquals(4, forecasts("FCB1"));
        assertEquals(0, forecasts("FCB3"));
        assertEquals(1, pms.getWarnings().length);
        assertEquals("NoFrequency", pms.getWarnings()[0].getErrorKey());

        // After reset nothing is selected, so the whole set runs: monthly FCB3 gets 3 over 70
        // days, and FCB1's earlier 4 are replaced by 11.
        pms.reset();
        parameters(MboTestSupport.getMboSet("PMFORECASTGEN"), 70, false).execute(pms.getMbo(0));
        assertEquals(3, forecasts("FCB3"));
        assertEquals(11, forecasts("FCB1"));
    }

    @Test
    public void queuedRunNeedsAnAdminEmailAndAMailServer() throws Exception
    {
        MboSetRemote pms = MboTestSupport.getMboSet("PM");
        MboRemote pm = addPM(pms, "FCC1", 1, "DAYS");
        pms.save();
        Properties config = MboTestSupport.server().getConfig();
        // Without the admin email the queued run fails with AdminEmailNotSet; with the email but
        // no mail host it fails with MailServerMissing. Neither run writes forecasts.
        config.remove("mxe.adminEmail");
        try
        {
            parameters(pm.getMboSet("PMFORECASTGEN"), 5, true).execute();
            fail();
        }
        catch (MXApplicationException e)
        {
            assertEquals("AdminEmailNotSet", e.getErrorKey());
        }
        config.setProperty("mxe.adminEmail", "admin@example.com");
        config.remove("mail.smtp.host");
        try
        {
            parameters(pm.getMboSet("PMFORECASTGEN"), 5, true).execute();
            fail();
        }
        catch (MXApplicationException e)
        {
            assertEquals("MailServerMissing", e.getErrorKey());
        }
        finally
        {
            config.remove("mxe.adminEmail");
        }
        assertEquals(0, forecasts("FCC1"));
    }

    @Test
    public void queuedRunGeneratesTheOwningPMAndReportsTheResult() throws Exception
    {
        MboSetRemote pms = MboTestSupport.getMboSet("PM");
        MboRemote pm = addPM(pms, "FCD1", 2, "DAYS");
        addPM(pms, "FCD2", 2, "DAYS");
        pms.save();
        Properties config = MboTestSupport.server().getConfig();
        config.setProperty("mxe.adminEmail", "admin@example.com");
        config.setProperty("mail.smtp.host", "localhost");
        try
        {
            PMForecastGenSet gen = parameters(pm.getMboSet("PMFORECASTGEN"), 6, true);
            // The address on the parameter row receives the finished-run message checked below.
            gen.getMbo(0).setValue("toemailaddr", "planner@example.com");
            gen.execute();
        }
        finally
        {
            config.remove("mxe.adminEmail");
            config.remove("mail.smtp.host");
        }
        MboSetRemote queue = MboTestSupport.getMboSet("ASYNCJOBQUEUE");
        // The job is found by the where clause it stores, which names only the owning PM's pmuid.
        queue.setQbe("whereclause", "=pmuid in (" + pm.getLong("pmuid") + ")");
        String jobnum = queue.getMbo(0).getString("jobnum");
        MboSetRemote msgs = null;
        // Polls up to 100 times, 100 ms apart, until the job has two messages, since the job runs
        // apart from this thread.
        for (int i = 0; i < 100 && (msgs == null || msgs.count() < 2); i++)
        {
            Thread.sleep(100);
            msgs = MboTestSupport.getMboSet("ASYNCJOBMSG");
            msgs.setQbe("jobnum", "=" + jobnum);
            msgs.setOrderBy("asyncjobmsgid");
        }
        assertEquals(2, msgs.count());
        assertEquals("planner@example.com", msgs.getMbo(0).getString("emailto"));
        assertTrue(msgs.getMbo(0).getString("message").startsWith("Forecast generation finished on"));
        assertEquals("PMFORECASTGENJOB", msgs.getMbo(1).getString("jobname"));
        queue.reset();
        assertEquals("DONE", queue.getMbo(0).getString("status"));
        // The 2-day PM over 6 days gets 4 forecasts, and FCD2 in the same saved set gets none,
        // since only the owning PM was queued.
        assertEquals(4, forecasts("FCD1"));
        assertEquals(0, forecasts("FCD2"));
    }
}
