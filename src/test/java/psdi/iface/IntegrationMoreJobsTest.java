/*
 * Tests a publish channel whose messages go onto a JMS outbound queue, and a labor message with a
 * nested craft rate, against a server started for the class. takeQueued drains the sqout queue and
 * returns the message bodies. publishIsQueuedOnCommit drains the queue first, switches the channel
 * on only for one post, and switches it off in finally. It then expects one queued message per
 * record and matching tracking rows.
 */
package psdi.iface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.iface.IntegrationJobsTest.AUTH;
import static psdi.iface.IntegrationJobsTest.assets;
import static psdi.iface.IntegrationJobsTest.configure;
import static psdi.iface.IntegrationJobsTest.post;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.iface.jms.JMSConsumer;
import psdi.iface.jms.JMSData;
import psdi.iface.jms.MaxQueueCache;
import psdi.iface.jms.QueueConfig;
import psdi.iface.mic.MicUtil;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * More jobs of the integration framework through the enterprise service's URL: a publish put on
 * a JMS queue as the records' transaction commits.
 */
public class IntegrationMoreJobsTest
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

    /** The bodies of the messages on the outbound queue, taken off it. */
    static List<String> takeQueued() throws Exception
    {
        // Queue settings come from the queue cache by the queue's JNDI name.
        QueueConfig queue = MaxQueueCache.getInstance().getQueueConfig("dynamicQueues/mif.sqout");
        JMSConsumer consumer = new JMSConsumer(queue.getQueueName(), queue.getConfactName(), null, 1, JMSConsumer.RECEIVEMODE_WAIT, 500, queue.getEnv());
        List<String> bodies = new ArrayList<String>();
        try
        {
            // Reads until getMessage returns null. The consumer is closed in finally even if a
            // read throws.
            for (JMSData data; (data = consumer.getMessage(true)) != null; )
                bodies.add(new String(data.getMessageBody(), StandardCharsets.UTF_8));
        }
        finally
        {
            consumer.close();
        }
        return bodies;
    }

    /** Turns the assets channel on or off, with EXTQUEUE's part of it. */
    static void queueChannel(boolean on) throws Exception
    {
        // Sets EXTQUEUE's enabled flag and then the channel's listener flag, each followed by its
        // own cache reload; false writes 0 to both.
        configure("update maxextifaceout set enabled = ? where extsysname = 'EXTQUEUE'", new Object[] {on ? 1 : 0}, "EXTIFACEOUT");
        configure("update maxifaceout set eventlistener = ? where ifacename = 'MXASSETINTERFACE'", new Object[] {on ? 1 : 0}, "PUBLISHCHANNEL");
    }

    @Test
    public void publishIsQueuedOnCommit() throws Exception
    {
        // Drains earlier messages so the count below sees only this post's.
        takeQueued();
        queueChannel(true);
        try
        {
            // one transaction, each record's message queued and tracked
            assertEquals(200, post("/es/EXTSYS1/MXASSETIN", assets("Sync", "JQ-1", "Queued pump", "JQ-2", "Queued fan"), AUTH).statusCode());
        }
        finally
        {
            queueChannel(false);
        }
        List<String> queued = takeQueued();
        // Two records give two messages in record order, and two tracking rows for EXTQUEUE.
        assertEquals(queued.toString(), 2, queued.size());
        assertTrue(queued.get(0), queued.get(0).contains("<ASSETNUM>JQ-1</ASSETNUM>") && queued.get(1).contains("<ASSETNUM>JQ-2</ASSETNUM>"));
        assertEquals(2, MicUtil.select("select meamsgid from maxintmsgtrk where extsysname = 'EXTQUEUE'").size());
    }

    @Test
    public void laborMessageCreatesLaborWithCraftRates() throws Exception
    {
        // The craft rate carries no ORGID of its own.
        String xml = "<SyncMXLABOR><MXLABORSet><LABOR><LABORCODE>MIFLAB</LABORCODE><ORGID>MAINORG</ORGID><PERSONID>WILSON</PERSONID>"
            + "<LABORCRAFTRATE><LABORCODE>MIFLAB</LABORCODE><CRAFT>ELECT</CRAFT></LABORCRAFTRATE></LABOR></MXLABORSet></SyncMXLABOR>";
        java.net.http.HttpResponse<String> response = post("/es/EXTSYS1/MXLABORIN", xml, AUTH);
        assertEquals(response.body(), 200, response.statusCode());
        assertTrue(response.body(), response.body().contains("<LABORCODE>MIFLAB</LABORCODE>"));
        // the craft rate took its organization from its labor record (MaxLaborProcess)
        assertEquals(1, WebClientBrowser.mboSet("LABORCRAFTRATE", "laborcode = 'MIFLAB' and craft = 'ELECT' and orgid = 'MAINORG'").count());
    }
}
