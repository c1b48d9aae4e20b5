/*
 * Drives the integration framework through HTTP against a server that starts once for the class.
 * Tests post to the /es, /os, /ss and /wf URLs, receive publishes on a local HTTP receiver, and
 * put messages on the MXJMS endpoint's queue, which the MIC service's processQueue then consumes.
 * Several helpers are static and shared with the other integration test classes. AUTH and post
 * send signed requests, assets builds asset XML, configure changes configuration rows through JDBC
 * and reloads caches, assetListener switches the asset publish channel, and putOnQueue queues a
 * message. The database outlives each test, so tests that switch the listener on switch it off
 * again in finally blocks.
 */
package psdi.iface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.ConnectionKey;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The jobs of the integration framework through the program's URLs: messages posted to an
 * enterprise service, records published through a publish channel, queried through an object
 * structure's service, a standard service's method and a workflow started through theirs, a
 * message put on a JMS queue and processed by its consumer.
 */
public class IntegrationJobsTest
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
     * The Base64 of user name and password joined by a colon, sent as the MAXAUTH header.
     */
    static final String AUTH = Base64.getEncoder().encodeToString("maxadmin:maxadmin".getBytes(StandardCharsets.UTF_8));

    /** POST of the body to a path under the context, signed in as maxadmin through MAXAUTH. */
    static HttpResponse<String> post(String path, String body, String auth) throws Exception
    {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(WebClientBrowser.url(path)))
            .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(body));
        // With a null auth no MAXAUTH header is sent, which the rules tests use to check that an
        // unsigned request is refused.
        if (auth != null)
            request.header("MAXAUTH", auth);
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Arguments alternate asset number and description, so an odd count throws
     * ArrayIndexOutOfBoundsException on the last number. For example, assets("Sync", "ES-1",
     * "Pump") yields SyncMXASSET > MXASSETSet > one ASSET with ASSETNUM ES-1, SITEID MAINSITE and
     * DESCRIPTION Pump. The verb names both the root element and its kind, such as Sync or
     * Publish.
     */
    static String assets(String verb, String... numsAndDescriptions)
    {
        StringBuilder xml = new StringBuilder("<" + verb + "MXASSET><MXASSETSet>");
        for (int i = 0; i < numsAndDescriptions.length; i += 2)
            xml.append("<ASSET><ASSETNUM>").append(numsAndDescriptions[i]).append("</ASSETNUM><SITEID>MAINSITE</SITEID><DESCRIPTION>")
                .append(numsAndDescriptions[i + 1]).append("</DESCRIPTION></ASSET>");
        return xml.append("</MXASSETSet></" + verb + "MXASSET>").toString();
    }

    @Test
    public void messageToEnterpriseServiceCreatesRecords() throws Exception
    {
        // Two assets go in one message, and the answer echoes the records, so the second asset
        // number appears in the body.
        HttpResponse<String> response = post("/es/EXTSYS1/MXASSETIN", assets("Sync", "ES-1", "Pump from ERP", "ES-2", "Fan from ERP"), AUTH);
        assertEquals(response.body(), 200, response.statusCode());
        assertTrue(response.body(), response.body().contains("<ASSETNUM>ES-2</ASSETNUM>"));
        MboSetRemote set = mboSet("ASSET", "assetnum like 'ES-%'");
        // Ordering by assetnum puts ES-2 at index 1.
        set.setOrderBy("assetnum");
        assertEquals(2, set.count());
        assertEquals("Fan from ERP", set.getMbo(1).getString("description"));
    }

    @Test
    public void userWhosePasswordHoldsAColonSignsInThroughMaxAuth() throws Exception
    {
        // Adds a user directly to maxuser, with maxseq supplying the id and a password hashed by
        // MXSession.hash that contains a colon.
        configure("insert into maxuser (maxuserid, userid, loginid, status, password) values (next value for maxseq, ?, ?, ?, ?)",
            new Object[] {"MIFCOLON", "mifcolon", "ACTIVE", psdi.util.MXSession.hash("pass:word")});
        // The decoded credential holds two colons. The request succeeds only if everything after
        // the first colon is taken as the password.
        HttpResponse<String> response = post("/es/EXTSYS1/MXASSETIN", assets("Sync", "ESC-1", "Pump of colon user"),
            Base64.getEncoder().encodeToString("mifcolon:pass:word".getBytes(StandardCharsets.UTF_8)));
        assertEquals(response.body(), 200, response.statusCode());
        assertEquals("Pump of colon user", mboSet("ASSET", "assetnum = 'ESC-1'").getMbo(0).getString("description"));
    }

    /** Runs the statement of the integration's tables with the values and reloads the named caches. */
    static void configure(String sql, Object[] values, String... caches) throws Exception
    {
        DBManager db = MXServer.getMXServer().getDBManager();
        ConnectionKey key = new ConnectionKey("TEST");
        // The connection is taken under the TEST key and freed in finally, even when the statement
        // fails.
        Connection con = db.getConnection(key);
        try (PreparedStatement ps = con.prepareStatement(sql))
        {
            // JDBC parameters are 1-based, so values[0] binds the first question mark.
            for (int i = 0; i < values.length; i++)
                ps.setObject(i + 1, values[i]);
            ps.executeUpdate();
            // The commit comes before any cache reload, so the reload reads the changed rows.
            con.commit();
        }
        finally
        {
            db.freeConnection(key);
        }
        // Each named cache is reloaded after the commit. With no names given, only the statement
        // runs.
        for (String cache : caches)
            MXServer.getMXServer().reloadMaximoCache(cache, null, false);
    }

    /** Turns the listener of the assets channel on or off. */
    static void assetListener(boolean on) throws Exception
    {
        // Writes 1 or 0 to the channel's eventlistener flag and reloads PUBLISHCHANNEL so the
        // change takes effect.
        configure("update maxifaceout set eventlistener = ? where ifacename = 'MXASSETINTERFACE'", new Object[] {on ? 1 : 0}, "PUBLISHCHANNEL");
    }

    @Test
    public void changedRecordIsPublishedToEndpoints() throws Exception
    {
        // A thread-safe list, because the receiver's handler adds to it on the server's threads
        // while the test reads it.
        List<String> received = new CopyOnWriteArrayList<String>();
        // Port 0 lets the system choose a free port. The chosen port is then read back and written
        // into the MXHTTP endpoint's URL.
        HttpServer receiver = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        receiver.createContext("/receive", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        receiver.start();
        configure("update maxendpointdtl set value = ? where endpointname = 'MXHTTP' and property = 'URL'",
            new Object[] {"http://localhost:" + receiver.getAddress().getPort() + "/receive"}, "ENDPOINT");
        assetListener(true);
        try
        {
            // The where clause 1=0 selects nothing, giving an empty set to add the new asset to.
            MboSetRemote set = mboSet("ASSET", "1=0");
            MboRemote asset = set.add();
            asset.setValue("assetnum", "PUB-1");
            asset.setValue("siteid", "MAINSITE");
            asset.setValue("description", "Published pump");
            set.save();
        }
        finally
        {
            // The listener goes off and the receiver stops even if the save throws, so later tests
            // do not publish here.
            assetListener(false);
            receiver.stop(0);
        }
        // Exactly one message arrives for the one added asset, marked with action Add.
        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).contains("<ASSET action=\"Add\">") && received.get(0).contains("<ASSETNUM>PUB-1</ASSETNUM>"));
        // The same save also writes a row to the mxasset_iface table for EXTTABLES with action
        // Add. One change therefore reaches both the HTTP endpoint and the interface table.
        List<java.util.Map<String, Object>> rows = MicUtil.select("select extsysname, action, description from mxasset_iface where assetnum = ?", "PUB-1");
        assertEquals(1, rows.size());
        assertEquals("EXTTABLES", rows.get(0).get("EXTSYSNAME"));
        assertEquals("Add", rows.get(0).get("ACTION"));
        assertEquals("Published pump", rows.get(0).get("DESCRIPTION"));
    }

    @Test
    public void objectStructureServiceAnswersQuery() throws Exception
    {
        // Seeds three assets. The query asks for ASSETNUM >= OS-2, with &gt; escaping the > inside
        // the attribute. OS-1 sorts below OS-2 and is excluded, and maxItems 2 caps the answer at
        // two records, which rsCount reports.
        post("/es/EXTSYS1/MXASSETIN", assets("Sync", "OS-1", "Queried one", "OS-2", "Queried two", "OS-3", "Queried three"), AUTH);
        HttpResponse<String> response = post("/os/mxasset", "<QueryMXASSET maxItems=\"2\"><MXASSETQuery><ASSET>"
            + "<ASSETNUM operator=\"&gt;=\">OS-2</ASSETNUM><SITEID>MAINSITE</SITEID></ASSET></MXASSETQuery></QueryMXASSET>", AUTH);
        assertEquals(response.body(), 200, response.statusCode());
        String body = response.body();
        assertTrue(body, body.contains("<DESCRIPTION>Queried two</DESCRIPTION>") && !body.contains("Queried one"));
        assertTrue(body, body.contains("rsCount=\"2\""));
    }

    @Test
    public void standardServiceMethodRuns() throws Exception
    {
        // A standard service method is called by its element name, with child elements as its
        // arguments, and the result comes back in a return element.
        HttpResponse<String> response = post("/ss/workflow", "<getDefaultAppForObject><objectName>ASSET</objectName></getDefaultAppForObject>", AUTH);
        assertEquals(response.body(), 200, response.statusCode());
        assertTrue(response.body(), response.body().contains("<return>ASSET</return>"));
    }

    @Test
    public void workflowStartsOnRecordOfMessage() throws Exception
    {
        // Sets up a role resolving to MAXADMIN and a process WFMIF that uses it. Asset WF-1 is
        // then created through the enterprise service before the workflow URL names it.
        psdi.workflow.WFTestData.role("MIFROLE", "PERSON", "MAXADMIN");
        psdi.workflow.WFTestData.conditionProcess("WFMIF", "1=0", "MIFROLE", null);
        post("/es/EXTSYS1/MXASSETIN", assets("Sync", "WF-1", "Routed pump"), AUTH);
        HttpResponse<String> response = post("/wf/WFMIF", "<MXASSET><MXASSETSet><ASSET><ASSETNUM>WF-1</ASSETNUM><SITEID>MAINSITE</SITEID>"
            + "</ASSET></MXASSETSet></MXASSET>", AUTH);
        assertEquals(response.body(), 200, response.statusCode());
        assertTrue(response.body(), response.body().contains("<ACTIVE>0</ACTIVE>"));
        // Exactly one WFINSTANCE row ties WFMIF to the asset through ownertable ASSET and the
        // asset's id.
        assertEquals(1, mboSet("WFINSTANCE", "processname = 'WFMIF' and ownertable = 'ASSET' and ownerid in"
            + " (select assetid from asset where assetnum = 'WF-1')").count());
        // The answer for an unknown process names the object of the message's main record,
        // PURCHVIEW here.
        response = post("/wf/NOSUCHWF", "<MXPC><MXPCSet><PURCHVIEW><CONTRACTNUM>PC900</CONTRACTNUM><ORGID>MAINORG</ORGID>"
            + "</PURCHVIEW></MXPCSet></MXPC>", AUTH);
        assertTrue(response.body(), response.body().contains("No workflow process is set up for PURCHVIEW."));
    }

    @Test
    public void verificationAnswers() throws Exception
    {
        // The /verify URL is fetched with a GET through the browser helper, with no MAXAUTH
        // header.
        assertTrue(new WebClientBrowser().get("/verify").contains("ready to receive"));
    }

    /** Puts the message on the queue of the JMS endpoint, from the sender to the service. */
    static void putOnQueue(String sender, String service, String xml) throws Exception
    {
        // SENDER and INTERFACE give the external system and service the queued bytes belong to.
        // The router's MXJMS handler receives them together with the message.
        java.util.Map<String, Object> metaData = new java.util.HashMap<String, Object>();
        metaData.put("SENDER", sender);
        metaData.put("INTERFACE", service);
        psdi.iface.router.Router.getHandler("MXJMS").invoke(metaData, xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void queuedMessageIsProcessedByConsumer() throws Exception
    {
        putOnQueue("EXTJMS", "MXASSETIN", assets("Sync", "JMS-1", "Came by queue"));
        // Putting a message on the queue creates nothing. The asset appears only after
        // processQueue, whose return element holds the number processed, 1 here.
        assertEquals(0, mboSet("ASSET", "assetnum = 'JMS-1'").count());
        HttpResponse<String> response = post("/ss/MIC", "<processQueue><endPointName>MXJMS</endPointName></processQueue>", AUTH);
        assertTrue(response.body(), response.body().contains("<return>1</return>"));
        assertEquals("Came by queue", mboSet("ASSET", "assetnum = 'JMS-1'").getMbo(0).getString("description"));
    }

    @Test
    public void queuedPublishGoesToItsSystemsEndpoint() throws Exception
    {
        // A Publish message from EXTTABLES on the asset channel; consuming it is checked by the
        // row it leaves in mxasset_iface.
        putOnQueue("EXTTABLES", "MXASSETINTERFACE", assets("Publish", "JMSP-1", "Published by queue"));
        HttpResponse<String> response = post("/ss/MIC", "<processQueue><endPointName>MXJMS</endPointName></processQueue>", AUTH);
        assertTrue(response.body(), response.body().contains("<return>1</return>"));
        assertEquals(1, MicUtil.select("select 1 from mxasset_iface where assetnum = 'JMSP-1'").size());
    }

    @Test
    public void queuedPublishWhoseSendFailsGoesToTheErrorQueueAndTheNextIsProcessed() throws Exception
    {
        // The socket is bound and then closed by try-with-resources, so nothing listens on that
        // port and any send to it fails.
        int closedPort;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0))
        {
            closedPort = socket.getLocalPort();
        }
        configure("update maxendpointdtl set value = ? where endpointname = 'MXHTTP' and property = 'URL'",
            new Object[] {"http://localhost:" + closedPort + "/closed"}, "ENDPOINT");
        // The EXTSYS1 publish goes to the unreachable HTTP URL and the EXTTABLES one goes to the
        // interface table. processQueue counts both, 2, even though one send fails.
        putOnQueue("EXTSYS1", "MXASSETINTERFACE", assets("Publish", "JMSF-1", "Send fails"));
        putOnQueue("EXTTABLES", "MXASSETINTERFACE", assets("Publish", "JMSF-2", "Sent after"));
        // Finds the failed message's error row by system, channel and a stored body containing
        // JMSF-1. The same clause and values are used for the check and for the cleanup.
        String failed = "extsysname = ? and ifacename = ? and maxinterrorid in"
            + " (select maxinterrorid from maxinterrormsg where errordata like ?)";
        Object[] failedValues = {"EXTSYS1", "MXASSETINTERFACE", "%JMSF-1%"};
        try
        {
            HttpResponse<String> response = post("/ss/MIC", "<processQueue><endPointName>MXJMS</endPointName></processQueue>", AUTH);
            assertTrue(response.body(), response.body().contains("<return>2</return>"));
            assertEquals(1, MicUtil.select("select 1 from maxinterror where " + failed, failedValues).size());
            assertEquals(1, MicUtil.select("select 1 from mxasset_iface where assetnum = 'JMSF-2'").size());
        }
        finally
        {
            // other tests count the channel's errors
            configure("delete from maxinterror where " + failed, failedValues);
            // The message rows are deleted second, because the error rows' delete selects them
            // through a subquery on maxinterrormsg.
            configure("delete from maxinterrormsg where errordata like ?", new Object[] {"%JMSF-1%"});
        }
    }
}
