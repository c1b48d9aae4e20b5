package psdi.iface.app.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * Purchase contracts posted to the MXPCIN enterprise service, processed by MaxPCProcess.
 */
public class MaxPCProcessJobsTest
{
    /**
     * One server serves every test of the class, and the posts reach it over HTTP. Each test uses
     * its own contract number so the tests do not see each other's rows.
     */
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
     * Posts a Sync message with one header and one line to the MXPCIN service of EXTSYS1. The
     * contract number is repeated on the line so the line joins its header.
     */
    static HttpResponse<String> post(String contractNum, String type) throws Exception
    {
        String xml = "<SyncMXPC><MXPCSet><PURCHVIEW><CONTRACTNUM>" + contractNum + "</CONTRACTNUM><ORGID>EAGLENA</ORGID>"
            + "<CONTRACTTYPE>" + type + "</CONTRACTTYPE><DESCRIPTION>Pumps from ERP</DESCRIPTION>"
            + "<CONTRACTLINE><CONTRACTNUM>" + contractNum + "</CONTRACTNUM><CONTRACTLINENUM>1</CONTRACTLINENUM>"
            + "<DESCRIPTION>Pump seal</DESCRIPTION><UNITCOST>12.5</UNITCOST><LINESTATUS>ACTIVE</LINESTATUS></CONTRACTLINE>"
            + "</PURCHVIEW></MXPCSet></SyncMXPC>";
        // MAXAUTH carries user:password in Base64, as basic authentication does, but under its own
        // header name.
        String auth = Base64.getEncoder().encodeToString("maxadmin:maxadmin".getBytes(StandardCharsets.UTF_8));
        HttpRequest request = HttpRequest.newBuilder(URI.create(WebClientBrowser.url("/es/EXTSYS1/MXPCIN")))
            .header("Content-Type", "text/xml").header("MAXAUTH", auth).POST(HttpRequest.BodyPublishers.ofString(xml)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    @Test
    public void aPurchaseContractWithItsLineComesIn() throws Exception
    {
        HttpResponse<String> response = post("PCES1", "PURCHASE");
        // The body is the assertion message, so a refused post shows the server's error.
        assertEquals(response.body(), 200, response.statusCode());
        MboSetRemote contracts = mboSet("PURCHVIEW", "contractnum = 'PCES1'");
        assertEquals(1, contracts.count());
        assertEquals("Pumps from ERP", contracts.getMbo(0).getString("description"));
        MboSetRemote lines = mboSet("CONTRACTLINE", "contractnum = 'PCES1'");
        assertEquals(1, lines.count());
        assertEquals(12.5, lines.getMbo(0).getDouble("unitcost"), 0.001);
    }

    @Test
    public void aNewContractWaitsForApprovalAndTakesTheNextMessagesHeader() throws Exception
    {
        assertEquals(200, post("PCES3", "PURCHASE").statusCode());
        MboSetRemote contracts = mboSet("PURCHVIEW", "contractnum = 'PCES3'");
        // A contract created by the message is not approved yet.
        assertEquals("WAPPR", contracts.getMbo(0).getString("status"));
        contracts.getMbo(0).setValue("description", "Changed here");
        contracts.save();
        // The same contract number again, while it still waits for approval. It takes the header
        // of the message, so the description changed and saved here is overwritten.
        HttpResponse<String> response = post("PCES3", "PURCHASE");
        assertEquals(response.body(), 200, response.statusCode());
        assertEquals("Pumps from ERP", mboSet("PURCHVIEW", "contractnum = 'PCES3'").getMbo(0).getString("description"));
    }

    @Test
    public void aContractOfAnotherTypeIsRefused() throws Exception
    {
        // Any status but 200 passes, as long as no header of the refused type is left behind.
        HttpResponse<String> response = post("PCES2", "LEASE");
        assertTrue(response.body(), response.statusCode() != 200);
        assertEquals(0, mboSet("PURCHVIEW", "contractnum = 'PCES2'").count());
    }
}
