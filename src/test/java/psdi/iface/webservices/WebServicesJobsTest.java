package psdi.iface.webservices;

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
 * The web services deployed by MEAAxisServlet, called with SOAP through /services/<name>, and
 * their WSDL and schema served by ResourceServlet.
 */
public class WebServicesJobsTest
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
     * maxadmin:maxadmin in Base64 for MAXAUTH. Tests that authenticate through the username token
     * pass null instead.
     */
    static final String AUTH = Base64.getEncoder().encodeToString("maxadmin:maxadmin".getBytes(StandardCharsets.UTF_8));

    /** The WS-Security header of a username token with the password in plain text. */
    static String token(String user, String password)
    {
        // User and password go in without XML escaping, so they must hold no markup characters.
        // mustUnderstand="1" obliges the server to process the header or answer with a fault.
        return "<soapenv:Header><wsse:Security soapenv:mustUnderstand=\"1\" xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/"
            + "oasis-200401-wss-wssecurity-secext-1.0.xsd\"><wsse:UsernameToken><wsse:Username>" + user + "</wsse:Username>"
            + "<wsse:Password>" + password + "</wsse:Password></wsse:UsernameToken></wsse:Security></soapenv:Header>";
    }

    /** A SOAP call of the operation of the service with the header and body, MAXAUTH when given. */
    static HttpResponse<String> call(String service, String operation, String auth, String header, String body) throws Exception
    {
        // The action is quoted and prefixed with urn:, the same form as the soapAction the served
        // WSDL names.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(WebClientBrowser.url("/services/" + service)))
            .header("Content-Type", "text/xml; charset=UTF-8").header("SOAPAction", "\"urn:" + operation + "\"")
            .POST(HttpRequest.BodyPublishers.ofString("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + header + "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>"));
        // With no auth, no MAXAUTH header is sent, and the call authenticates only through the
        // SOAP header.
        if (auth != null)
            request.header("MAXAUTH", auth);
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    static String sync(String assetnum, String description)
    {
        // Creates an asset at MAINSITE. The description goes in unescaped.
        return "<SyncMXASSET><MXASSETSet><ASSET><ASSETNUM>" + assetnum + "</ASSETNUM><SITEID>MAINSITE</SITEID><DESCRIPTION>"
            + description + "</DESCRIPTION></ASSET></MXASSETSet></SyncMXASSET>";
    }

    @Test
    public void enterpriseWebServiceCreatesRecord() throws Exception
    {
        HttpResponse<String> response = call("EXTSYS1_MXASSETIN", "processDocument", AUTH, "", sync("WS-1", "Pump by SOAP"));
        assertEquals(response.body(), 200, response.statusCode());
        assertTrue(response.body(), response.body().contains("<SyncMXASSETResponse>") && response.body().contains("<ASSETNUM>WS-1</ASSETNUM>"));
        assertEquals("Pump by SOAP", mboSet("ASSET", "assetnum = 'WS-1'").getMbo(0).getString("description"));
    }

    @Test
    public void objectStructureWebServiceAnswersQuery() throws Exception
    {
        // The answer to this call is not checked. A failed create shows up as a wrong rsCount
        // below.
        call("EXTSYS1_MXASSETIN", "processDocument", AUTH, "", sync("WSQ-1", "Queried by SOAP"));
        // The object structure service answers the query, and rsCount gives the number of matching
        // records.
        HttpResponse<String> response = call("MXASSET", "processDocument", AUTH, "",
            "<QueryMXASSET><MXASSETQuery><ASSET><ASSETNUM>WSQ-1</ASSETNUM></ASSET></MXASSETQuery></QueryMXASSET>");
        assertEquals(response.body(), 200, response.statusCode());
        assertTrue(response.body(), response.body().contains("rsCount=\"1\"") && response.body().contains("<DESCRIPTION>Queried by SOAP</DESCRIPTION>"));
    }

    @Test
    public void actionWebServiceRunsAsUserOfUsernameToken() throws Exception
    {
        // There is no MAXAUTH here, so the action service has to run as the user of the token.
        HttpResponse<String> response = call("WORKFLOW", "action", null, token("maxadmin", "maxadmin"),
            "<getDefaultAppForObject><objectName>ASSET</objectName></getDefaultAppForObject>");
        assertEquals(response.body(), 200, response.statusCode());
        assertTrue(response.body(), response.body().contains("<return>ASSET</return>"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception
    {
        HttpResponse<String> response = call("EXTSYS1_MXASSETIN", "processDocument", null, token("maxadmin", "wrong"), sync("WSX-1", "Refused"));
        // A wrong password comes back as a SOAP fault with status 500, and the asset must not be
        // created.
        assertEquals(500, response.statusCode());
        assertTrue(response.body(), response.body().contains("Fault"));
        assertEquals(0, mboSet("ASSET", "assetnum = 'WSX-1'").count());
    }

    @Test
    public void wsdlAndSchemaAreServed() throws Exception
    {
        WebClientBrowser browser = new WebClientBrowser();
        String wsdl = browser.get("/wsdl/EXTSYS1_MXASSETIN");
        assertTrue(wsdl, wsdl.contains("soapAction=\"urn:processDocument\"") && wsdl.contains("/services/EXTSYS1_MXASSETIN\""));
        String schema = browser.get("/schema/service/MXASSETService.xsd");
        assertTrue(schema, schema.contains("name=\"SyncMXASSET\"") && schema.contains("name=\"DESCRIPTION\""));
        // Sent without the browser so the status of an unknown name can be read.
        HttpResponse<String> unknown = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(WebClientBrowser.url("/wsdl/NOSUCH"))).build(),
            HttpResponse.BodyHandlers.ofString());
        assertEquals(404, unknown.statusCode());
        assertTrue(unknown.body(), unknown.body().contains("The resource /maximo/wsdl/NOSUCH could not be obtained."));
    }
}
