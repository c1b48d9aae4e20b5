/*
 * Posts organization data to the DMORGANIZATION object-structure URL of a web server that starts
 * once before the class and stops after it. One Sync message creates an ORGANIZATION together with
 * its nested ADDRESS, its SITE and the site's BILLTOSHIPTO row, and each is checked through a
 * query on its own object. A Query message to the same URL then returns the stored tree as XML,
 * and a pattern check confirms the site and its bill-to row come back nested.
 */
package psdi.dm.procclass;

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

import psdi.webclient.system.controller.WebClientBrowser;

/**
 * Organizations posted to the DMORGANIZATION object structure, processed by DMOrgProcess.
 */
public class DMOrgProcessJobsTest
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
     * Signs in through a MAXAUTH header carrying the Base64 of user name and password joined by a
     * colon. It sends the XML as text/xml and returns the response unchecked, since
     * HttpClient.send raises no error for a non-200 status.
     */
    static HttpResponse<String> post(String xml) throws Exception
    {
        String auth = Base64.getEncoder().encodeToString("maxadmin:maxadmin".getBytes(StandardCharsets.UTF_8));
        HttpRequest request = HttpRequest.newBuilder(URI.create(WebClientBrowser.url("/os/DMORGANIZATION")))
            .header("Content-Type", "text/xml").header("MAXAUTH", auth).POST(HttpRequest.BodyPublishers.ofString(xml)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    @Test
    public void anOrganizationWithItsAddressAndSiteComesIn() throws Exception
    {
        HttpResponse<String> response = post("<SyncDMORGANIZATION><DMORGANIZATIONSet><ORGANIZATION><ORGID>DMORG1</ORGID>"
            + "<ADDRESS><ADDRESSCODE>HQ1</ADDRESSCODE><ORGID>DMORG1</ORGID><DESCRIPTION>Head office</DESCRIPTION></ADDRESS>"
            + "<SITE><SITEID>DMSITE1</SITEID><ORGID>DMORG1</ORGID>"
            + "<BILLTOSHIPTO><ADDRESSCODE>HQ1</ADDRESSCODE><SITEID>DMSITE1</SITEID><ORGID>DMORG1</ORGID><BILLTO>1</BILLTO></BILLTOSHIPTO>"
            + "</SITE></ORGANIZATION></DMORGANIZATIONSet></SyncDMORGANIZATION>");
        // The response body is the assertion message, so a refused post shows the server's reason.
        assertEquals(response.body(), 200, response.statusCode());
        assertEquals(1, mboSet("ORGANIZATION", "orgid = 'DMORG1'").count());
        assertEquals("Head office", mboSet("ADDRESS", "orgid = 'DMORG1' and addresscode = 'HQ1'").getMbo(0).getString("description"));
        assertEquals(1, mboSet("SITE", "siteid = 'DMSITE1' and orgid = 'DMORG1'").count());
        // BILLTO was sent as 1 and reads back as true through getBoolean.
        assertTrue(mboSet("BILLTOSHIPTO", "siteid = 'DMSITE1' and addresscode = 'HQ1'").getMbo(0).getBoolean("billto"));

        String tree = post("<QueryDMORGANIZATION><DMORGANIZATIONQuery><ORGANIZATION><ORGID>DMORG1</ORGID></ORGANIZATION>"
            + "</DMORGANIZATIONQuery></QueryDMORGANIZATION>").body();
        // (?s) lets . cross line breaks, and [^>]* allows attributes on the tags. The pattern
        // requires a SITE whose first child is SITEID DMSITE1, followed later by a BILLTOSHIPTO
        // whose first child is ADDRESSCODE HQ1.
        assertTrue(tree, tree.matches("(?s).*<SITE[^>]*>\\s*<SITEID>DMSITE1</SITEID>.*<BILLTOSHIPTO[^>]*>\\s*<ADDRESSCODE>HQ1</ADDRESSCODE>.*"));
    }
}
