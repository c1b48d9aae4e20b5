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

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The jobs of the integration framework through the program's URLs: messages posted to an
 * enterprise service.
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

    static final String AUTH = Base64.getEncoder().encodeToString("maxadmin:maxadmin".getBytes(StandardCharsets.UTF_8));

    /** POST of the body to a path under the context, signed in as maxadmin through MAXAUTH. */
    static HttpResponse<String> post(String path, String body, String auth) throws Exception
    {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(WebClientBrowser.url(path)))
            .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(body));
        if (auth != null)
            request.header("MAXAUTH", auth);
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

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
        HttpResponse<String> response = post("/es/EXTSYS1/MXASSETIN", assets("Sync", "ES-1", "Pump from ERP", "ES-2", "Fan from ERP"), AUTH);
        assertEquals(response.body(), 200, response.statusCode());
        assertTrue(response.body(), response.body().contains("<ASSETNUM>ES-2</ASSETNUM>"));
        MboSetRemote set = mboSet("ASSET", "assetnum like 'ES-%'");
        set.setOrderBy("assetnum");
        assertEquals(2, set.count());
        assertEquals("Fan from ERP", set.getMbo(1).getString("description"));
    }
}
