package psdi.app.escalation;

import static org.junit.Assert.assertEquals;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import java.util.Date;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.CronTaskManager;
import psdi.server.MXServer;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The seeded escalations, run by the cron task manager: the discovered computers and network
 * devices not yet promoted are promoted with their defaults, an expired bulletin's statuses are
 * cleared; an escalation run today waits for its next day.
 */
public class EscalationTest
{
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

    private long lastAsset;

    /** The escalations run by this test's passes; the assets as they stand. */
    @Before
    public void runEscalations() throws Exception
    {
        // After each test this becomes ALL,ESCALATION; ESCALATION is left out of the list only
        // while a test runs.
        MXServer.getMXServer().getConfig().setProperty("mxe.crontask.donotrun", "ALL");
        MboSetRemote assets = mboSet("ASSET", "1=1");
        assets.setOrderBy("assetid desc");
        // The highest asset id before the test; forgetPromotions deletes every asset, link and
        // transaction above it.
        lastAsset = assets.getMbo(0).getLong("assetid");
    }

    /** The other tests read the assets as the seed data has them: the promoted ones go. */
    @After
    public void forgetPromotions() throws Exception
    {
        MXServer.getMXServer().getConfig().setProperty("mxe.crontask.donotrun", "ALL,ESCALATION");
        String promoted = "assetid > " + lastAsset;
        // Links and transactions are deleted before the assets they name.
        for (String[] made : new String[][] {{"RECONLINK", promoted}, {"ASSETTRANS", promoted}, {"ASSET", promoted}})
        {
            MboSetRemote set = mboSet(made[0], made[1]);
            set.deleteAll();
            set.save();
        }
    }

    /** The escalation's last run forgotten, so that it is due. */
    private static void due(String escalation) throws Exception
    {
        MboSetRemote set = mboSet("ESCALATION", "escalation = '" + escalation + "'");
        // With no last run the escalation is due on the next pass.
        set.getMbo(0).setValueNull("lastrun");
        set.save();
    }

    /** A discovered node of the object, with its deployed asset, not promoted. */
    private static void node(String objectName, long nodeid) throws Exception
    {
        for (String name : new String[] {objectName, "DEPLOYEDASSET"})
        {
            // 1=0 selects nothing, giving an empty set to add to.
            MboSetRemote set = mboSet(name, "1=0");
            MboRemote mbo = set.add();
            mbo.setValue("nodeid", nodeid);
            mbo.setValue("nodename", "host" + nodeid);
            mbo.setValue("serialnumber", "SN" + nodeid);
            mbo.setValue("guid", "G" + nodeid);
            if (name.equals("DEPLOYEDASSET"))
                mbo.setValue("tloamhash", "H" + nodeid);
            set.save();
        }
    }

    /** The site, status and classification of the node's asset, or "" for none. */
    private static String asset(long nodeid) throws Exception
    {
        MboRemote asset = mboSet("ASSET", "tloamhash = 'H" + nodeid + "'").getMbo(0);
        return asset == null ? "" : asset.getString("siteid") + " " + asset.getString("status") + " " + asset.getString("classstructureid");
    }

    @Test
    public void escalationsPromoteTheDiscoveredComputersAndNetworkDevices() throws Exception
    {
        node("COMPUTERSYSTEM", 9401);
        node("NETDEVICE", 9402);
        due("ESCTLOAMPROMOTE");
        due("ESCNDPROMOTE");
        // Counted before the run, to show that promotion adds no defaults records.
        int defaults = mboSet("TLOAMPRMVALUE", "1=1").count();
        new CronTaskManager(MXServer.getMXServer()).runDueTasks();
        assertEquals("MAINSITE OPERATING CS100", asset(9401));
        assertEquals("MAINSITE OPERATING CS102", asset(9402));
        // promoted with the stored defaults, of which no copy is kept
        assertEquals(defaults, mboSet("TLOAMPRMVALUE", "1=1").count());
        // run today, the escalation waits for its next day
        node("COMPUTERSYSTEM", 9403);
        new CronTaskManager(MXServer.getMXServer()).runDueTasks();
        assertEquals("", asset(9403));
    }

    @Test
    public void anEscalationClearsTheStatusesOfAnExpiredBulletin() throws Exception
    {
        // One day in milliseconds: 9411 expired a day ago and 9412 expires in a day.
        long day = 86400000L;
        MboSetRemote bulletins = mboSet("BULLETINBOARD", "1=0");
        MboSetRemote statuses = mboSet("BBOARDMSGSTATUS", "1=0");
        for (long uid : new long[] {9411, 9412})
        {
            MboRemote bulletin = bulletins.add();
            bulletin.setValue("bulletinboarduid", uid);
            bulletin.setValue("subject", "Bulletin " + uid);
            bulletin.setValue("expiredate", new Date(MXServer.getMXServer().getDate().getTime() + (uid == 9411 ? -day : day)));
            // One status per bulletin, so each count is 1 before the run.
            statuses.add().setValue("bulletinboardid", uid);
        }
        bulletins.save();
        statuses.save();
        due("ESCBBEXPIRED");
        new CronTaskManager(MXServer.getMXServer()).runDueTasks();
        assertEquals(0, mboSet("BBOARDMSGSTATUS", "bulletinboardid = 9411").count());
        assertEquals(1, mboSet("BBOARDMSGSTATUS", "bulletinboardid = 9412").count());
    }
}
