/*
 * Checks the refusals and error handling of the integration URLs against a server started for the
 * class, reusing post and AUTH from IntegrationJobsTest. A refused request answers 500 with a
 * message in the body and creates nothing. A message that fails in processing lands in the error
 * queue, where processAll marks it for retry and the MIC service's processErrorQueue retries it.
 * Several tests put messages on the MXJMS endpoint's queue and consume them with processQueue. The
 * two tests that enable EXTJMS switch it off and clear the cqout queue in finally.
 */
package psdi.iface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.iface.IntegrationJobsTest.AUTH;
import static psdi.iface.IntegrationJobsTest.post;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.iface.app.interror.MaxIntErrorSetRemote;
import psdi.iface.mic.MicUtil;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The rules that the integration jobs rest on: who may send what, what a bad message gets, and
 * the error queue of the inbound queue.
 */
public class IntegrationRulesTest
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

    /**
     * Builds a one-asset Sync message with a location; an empty string gives an empty LOCATION
     * element.
     */
    private static String asset(String assetnum, String location)
    {
        return "<SyncMXASSET><MXASSETSet><ASSET><ASSETNUM>" + assetnum + "</ASSETNUM><SITEID>MAINSITE</SITEID>"
            + "<LOCATION>" + location + "</LOCATION></ASSET></MXASSETSet></SyncMXASSET>";
    }

    @Test
    public void refusedMessagesAddNothing() throws Exception
    {
        String wrongPassword = Base64.getEncoder().encodeToString("maxadmin:wrong".getBytes(StandardCharsets.UTF_8));
        // Each row holds a URL, a MAXAUTH value (null sends no header) and the text the 500 body
        // must contain.
        String[][] refused = {
            {"/es/EXTSYS1/NOSUCHSERVICE", AUTH, "Enterprise service NOSUCHSERVICE is not known."},
            {"/es/EXTSYS2/MXASSETIN", AUTH, "External system EXTSYS2 is not enabled."},
            {"/es/EXTSYS1/MXITEMIN", AUTH, "Enterprise service MXITEMIN is not enabled for external system EXTSYS1."},
            {"/es/EXTSYS1/MXASSETIN", wrongPassword, "The user name and password combination is not valid."},
            {"/es/EXTSYS1/MXASSETIN", null, "The user name and password combination is not valid."}};
        for (String[] r : refused)
        {
            HttpResponse<String> response = post(r[0], asset("RF-1", ""), r[1]);
            assertEquals(r[0], 500, response.statusCode());
            assertTrue(response.body(), response.body().contains(r[2]));
        }
        // The message is cut off before its elements close, so it is not well-formed XML.
        HttpResponse<String> bad = post("/es/EXTSYS1/MXASSETIN", "<SyncMXASSET><MXASSETSet><ASSET>", AUTH);
        assertTrue(bad.body(), bad.statusCode() == 500 && bad.body().contains("The message is not well-formed XML."));
        // RF-1 was posted in every refused case, and none of them created it.
        assertEquals(0, mboSet("ASSET", "assetnum = 'RF-1'").count());
    }

    /**
     * The body only has to contain a return element; its count is not checked.
     */
    private static void consumeErrorQueue() throws Exception
    {
        HttpResponse<String> response = post("/ss/MIC", "<processErrorQueue><extSysName>EXTSYS1</extSysName></processErrorQueue>", AUTH);
        assertTrue(response.body(), response.body().contains("<return>"));
    }

    @Test
    public void queuedMessageThatFailsIsHeldAndRetried() throws Exception
    {
        // The /esqueue URL answers 200 without creating the asset. Processing later fails on the
        // missing location EQBAY, leaving an EXTSYS1 error row with status HOLD and a try count of
        // 1.
        HttpResponse<String> response = post("/esqueue/EXTSYS1/MXASSETIN", asset("EQ-1", "EQBAY"), AUTH);
        assertEquals(response.body(), 200, response.statusCode());
        assertEquals(0, mboSet("ASSET", "assetnum = 'EQ-1'").count());
        MboSetRemote errors = mboSet("MAXINTERROR", "extsysname = 'EXTSYS1' and deleteflag = 0 and maxinterrorid in"
            + " (select maxinterrorid from maxinterrormsg where errordata like '%EQ-1%')");
        MboRemote error = errors.getMbo(0);
        assertEquals("HOLD", error.getString("status"));
        assertEquals(1, error.getMboSet("MAXINTERRORMSG").getMbo(0).getInt("trycount"));

        // retried while the location is still missing: held again, its tries counted from the retry
        ((MaxIntErrorSetRemote) errors).processAll(false);
        errors.reset();
        assertEquals("RETRY", errors.getMbo(0).getString("status"));
        consumeErrorQueue();
        errors.reset();
        assertEquals("HOLD", errors.getMbo(0).getString("status"));
        MboRemote msg = errors.getMbo(0).getMboSet("MAXINTERRORMSG").getMbo(0);
        assertEquals(1, msg.getInt("trycount"));
        assertTrue(msg.getString("errormsg"), msg.getString("errormsg").contains("EQBAY"));

        // Creates location EQBAY so that the next retry succeeds.
        MboSetRemote locations = mboSet("LOCATIONS", "1=0");
        MboRemote bay = locations.add();
        bay.setValue("location", "EQBAY");
        bay.setValue("siteid", "MAINSITE");
        locations.save();
        ((MaxIntErrorSetRemote) errors).processAll(false);
        consumeErrorQueue();
        errors.reset();
        // No undeleted error row remains for EQ-1, and the asset now holds the location.
        assertEquals(0, errors.count());
        assertEquals("EQBAY", mboSet("ASSET", "assetnum = 'EQ-1'").getMbo(0).getString("location"));
    }

    @Test
    public void publishingSkipsTheSenderAndKeepsFailedSends() throws Exception
    {
        // Points MXHTTP at port 1 on localhost, which the test expects to be unreachable, so every
        // HTTP send on the channel fails with the message checked below.
        IntegrationJobsTest.configure("update maxendpointdtl set value = ? where endpointname = 'MXHTTP' and property = 'URL'",
            new Object[] {"http://localhost:1/closed"}, "ENDPOINT");
        IntegrationJobsTest.assetListener(true);
        try
        {
            // the sender's own change is not sent back to it; the interface table still gets it
            assertEquals(200, post("/es/EXTSYS1/MXASSETIN", IntegrationJobsTest.assets("Sync", "PB-1", "From EXTSYS1"), AUTH).statusCode());
            assertEquals(1, MicUtil.select("select 1 from mxasset_iface where assetnum = 'PB-1'").size());
            // A send to the closed URL would leave an error row, so zero rows shows that no send
            // to EXTSYS1 was attempted.
            assertEquals(0, mboSet("MAXINTERROR", "ifacename = 'MXASSETINTERFACE'").count());

            // a send that fails leaves the save done and its message in the error queue
            MboSetRemote set = mboSet("ASSET", "assetnum = 'PB-1'");
            set.getMbo(0).setValue("description", "Changed here");
            // This change is made locally rather than by EXTSYS1, so it is published to EXTSYS1
            // and the send fails.
            set.save();
        }
        finally
        {
            IntegrationJobsTest.assetListener(false);
        }
        assertEquals("Changed here", mboSet("ASSET", "assetnum = 'PB-1'").getMbo(0).getString("description"));
        // The failed send is kept as EXTSYS1's error, holding the changed record's data and the
        // reach failure text.
        MboRemote error = mboSet("MAXINTERROR", "ifacename = 'MXASSETINTERFACE' and extsysname = 'EXTSYS1'").getMbo(0);
        MboRemote msg = error.getMboSet("MAXINTERRORMSG").getMbo(0);
        assertTrue(msg.getString("errordata"), msg.getString("errordata").contains("<DESCRIPTION>Changed here</DESCRIPTION>"));
        assertTrue(msg.getString("errormsg"), msg.getString("errormsg").contains("The endpoint could not be reached."));
    }

    @Test
    public void serviceCallsOutsideTheirRulesAreRefused() throws Exception
    {
        String[][] refused = {
            // only the methods of a service's Remote interfaces, with simple arguments and answers, may be called
            {"/ss/workflow", "<getMboSet><name>MAXUSER</name></getMboSet>", "Action getMboSet is not valid."},
            {"/ss/nosuchservice", "<run/>", "Service nosuchservice is not known."},
            // a query names attributes of the object, with the operators allowed
            {"/os/MXASSET", "<QueryMXASSET><MXASSETQuery><ASSET><PASSWORD>x</PASSWORD></ASSET></MXASSETQuery></QueryMXASSET>", "Attribute PASSWORD is not an attribute of ASSET."},
            {"/os/MXASSET", "<QueryMXASSET><MXASSETQuery><ASSET><ASSETNUM operator=\"or 1=1 --\">A</ASSETNUM></ASSET></MXASSETQuery></QueryMXASSET>",
                "Operator or 1=1 -- is not valid."},
            {"/os/NOSUCHOS", "<QueryNOSUCHOS/>", "Object structure NOSUCHOS is not known."}};
        // Each refusal must answer 500 with a body that names what was rejected.
        for (String[] r : refused)
        {
            HttpResponse<String> response = post(r[0], r[1], AUTH);
            assertEquals(r[0], 500, response.statusCode());
            assertTrue(response.body(), response.body().contains(r[2]));
        }
    }

    @Test
    public void deleteQueueMessageTakesOnlyTheCountAsked() throws Exception
    {
        // Queues two messages. DeleteQueueMessage, run through its main method with settings taken
        // from system properties, removes the first message only because count is 1. processQueue
        // then processes 1, so DQ-1 is never created and DQ-2 is.
        IntegrationJobsTest.putOnQueue("EXTJMS", "MXASSETIN", IntegrationJobsTest.assets("Sync", "DQ-1", "Deleted"));
        IntegrationJobsTest.putOnQueue("EXTJMS", "MXASSETIN", IntegrationJobsTest.assets("Sync", "DQ-2", "Kept"));
        System.setProperty("queuename", "dynamicQueues/mif.cqout");
        System.setProperty("serviceurl", "rmi://localhost/MXServer");
        System.setProperty("username", "maxadmin");
        System.setProperty("password", "maxadmin");
        System.setProperty("count", "1");
        psdi.iface.jms.DeleteQueueMessage.main(new String[0]);
        // The properties are cleared so they do not carry over to later tests.
        for (String name : new String[] {"queuename", "serviceurl", "username", "password", "count"})
            System.clearProperty(name);
        HttpResponse<String> response = post("/ss/MIC", "<processQueue><endPointName>MXJMS</endPointName></processQueue>", AUTH);
        assertTrue(response.body(), response.body().contains("<return>1</return>"));
        assertEquals(0, mboSet("ASSET", "assetnum = 'DQ-1'").count());
        assertEquals(1, mboSet("ASSET", "assetnum = 'DQ-2'").count());
    }

    /**
     * A publish whose system takes it from the queue being consumed stays there (it is not sent back onto it again and
     * again), however often the queue is consumed (not to the dead-letter queue after the broker's default 6 redeliveries).
     */
    @Test(timeout = 30000)
    public void publishForTheConsumedEndpointStaysOnTheQueue() throws Exception
    {
        // Enables the outbound part of EXTJMS, the system whose messages this queue carries, so
        // the publish belongs to the consumed endpoint.
        IntegrationJobsTest.configure("update maxextifaceout set enabled = ? where extsysname = 'EXTJMS'", new Object[] {1}, "EXTIFACEOUT");
        IntegrationJobsTest.putOnQueue("EXTJMS", "MXASSETINTERFACE", IntegrationJobsTest.assets("Publish", "QS-1", "Stays"));
        try
        {
            // Seven rounds, one more than the six redeliveries in the description. Each round must
            // report 0 processed.
            for (int i = 0; i < 7; i++)
            {
                HttpResponse<String> response = post("/ss/MIC", "<processQueue><endPointName>MXJMS</endPointName></processQueue>", AUTH);
                assertTrue(response.body(), response.body().contains("<return>0</return>"));
            }
            // A separate consumer, built from the endpoint's own context factory and provider URL,
            // reads cqout directly to show the publish is still there.
            psdi.iface.router.JMSHandler endPoint = (psdi.iface.router.JMSHandler) psdi.iface.router.Router.getHandler("MXJMS");
            java.util.Properties env = new java.util.Properties();
            env.setProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY, endPoint.getIniConFactory());
            env.setProperty(javax.naming.Context.PROVIDER_URL, endPoint.getProviderUrl());
            psdi.iface.jms.JMSConsumer queue = new psdi.iface.jms.JMSConsumer("dynamicQueues/mif.cqout", "ConnectionFactory", null, 1,
                psdi.iface.jms.JMSConsumer.RECEIVEMODE_WAIT, 500, env);
            assertTrue(new String(queue.getMessage(true).getMessageBody(), StandardCharsets.UTF_8).contains("QS-1"));
            queue.close();
        }
        finally
        {
            // Disables EXTJMS again and calls deleteQueueData on cqout, so the publish left there
            // does not carry over into later tests.
            IntegrationJobsTest.configure("update maxextifaceout set enabled = ? where extsysname = 'EXTJMS'", new Object[] {0}, "EXTIFACEOUT");
            ((psdi.iface.mic.MicServiceRemote) psdi.server.MXServer.getMXServer().lookup("MIC")).deleteQueueData("dynamicQueues/mif.cqout",
                null, -1, psdi.server.MXServer.getMXServer().getSystemUserInfo());
        }
    }

    /** A message after one that stays on the queue is taken and processed. */
    @Test(timeout = 20000)
    public void messageAfterOneThatStaysIsProcessed() throws Exception
    {
        IntegrationJobsTest.configure("update maxextifaceout set enabled = ? where extsysname = 'EXTJMS'", new Object[] {1}, "EXTIFACEOUT");
        IntegrationJobsTest.putOnQueue("EXTJMS", "MXASSETINTERFACE", IntegrationJobsTest.assets("Publish", "QS-2", "Stays"));
        IntegrationJobsTest.putOnQueue("EXTJMS", "MXASSETIN", IntegrationJobsTest.assets("Sync", "QS-3", "After it"));
        try
        {
            HttpResponse<String> response = post("/ss/MIC", "<processQueue><endPointName>MXJMS</endPointName></processQueue>", AUTH);
            // Only QS-3 counts as processed while QS-2 stays. The 20-second timeout fails the test
            // if consuming never gets past the staying message.
            assertTrue(response.body(), response.body().contains("<return>1</return>"));
            assertEquals(1, mboSet("ASSET", "assetnum = 'QS-3'").count());
        }
        finally
        {
            IntegrationJobsTest.configure("update maxextifaceout set enabled = ? where extsysname = 'EXTJMS'", new Object[] {0}, "EXTIFACEOUT");
            ((psdi.iface.mic.MicServiceRemote) psdi.server.MXServer.getMXServer().lookup("MIC")).deleteQueueData("dynamicQueues/mif.cqout",
                null, -1, psdi.server.MXServer.getMXServer().getSystemUserInfo());
        }
    }

    /** A queued message to a service not enabled for its system goes to the error queue, and the next one is processed. */
    @Test
    public void refusedQueuedMessageGoesToTheErrorQueue() throws Exception
    {
        // MXITEMIN is not enabled for EXTJMS. The count of 2 includes this refused message, which
        // goes to the error queue rather than stopping the consume.
        IntegrationJobsTest.putOnQueue("EXTJMS", "MXITEMIN", "<SyncMXITEM/>");
        IntegrationJobsTest.putOnQueue("EXTJMS", "MXASSETIN", IntegrationJobsTest.assets("Sync", "QR-1", "After it"));
        HttpResponse<String> response = post("/ss/MIC", "<processQueue><endPointName>MXJMS</endPointName></processQueue>", AUTH);
        assertTrue(response.body(), response.body().contains("<return>2</return>"));
        assertEquals(1, mboSet("MAXINTERROR", "extsysname = 'EXTJMS' and ifacename = 'MXITEMIN'").count());
        assertEquals(1, mboSet("ASSET", "assetnum = 'QR-1'").count());
    }

    @Test
    public void unknownEndpointIsNamed() throws Exception
    {
        // An unknown endpoint name answers 500 with a message naming it.
        HttpResponse<String> response = post("/ss/MIC", "<processQueue><endPointName>NOSUCHEP</endPointName></processQueue>", AUTH);
        assertTrue(response.body(), response.statusCode() == 500 && response.body().contains("Endpoint NOSUCHEP is not known."));
    }
}
