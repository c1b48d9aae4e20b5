/*
 * Tests the web client's servlets over HTTP against the started web application: record images,
 * secured attachment links, integration file downloads, the control interface, the linear service,
 * and the tool client's object-stream protocol. Most tests sign in first and pass the page's
 * uisessionid so the servlet can find that session. Some tests first insert rows into the H2
 * database over JDBC or write files under target. toolRequest builds the serialized body the tool
 * client reads and returns a stream over its reply. One test calls JCEncryptUtil directly to check
 * the rules the secured links depend on.
 */
package psdi.webclient.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.util.MXAccessException;
import psdi.webclient.system.controller.JCEncryptUtil;
import psdi.webclient.system.controller.WebClientBrowser;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;
import psdi.webclient.system.session.WebClientSessionManager;

/**
 * The web client's servlets, each reached on its URL in the started web application.
 */
public class ServletsTest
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
     * Reads the uisessionid from the hidden input of the last page, so a page carrying that input
     * must have been loaded first.
     */
    private String uisessionid()
    {
        return browser.find("name=\"uisessionid\" value=\"([^\"]*)\"");
    }

    /**
     * Reaches the server-side session objects directly from the test, using the browser's HTTP
     * session and the page's uisessionid.
     */
    private WebClientSession webClientSession()
    {
        return WebClientSessionManager.getWebClientSessionManager(browser.httpSession()).getWebClientSession(uisessionid());
    }

    /**
     * Finds the list row whose link text is the asset number, then selects it by sending that row
     * number both in the target id and as the value.
     */
    private void openAsset(String assetnum) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">" + assetnum + "<");
        browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
    }

    @Test
    public void imageOfTheRecordComesBackFromRecordImageServlet() throws Exception
    {
        // Arbitrary bytes, including values above 127, so that the servlet must return the stored
        // column byte for byte.
        byte[] image = {(byte)0x89, 'P', 'N', 'G', 0, 1, 2, (byte)0xff};
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:maximo", "maximo", "maximo");
             PreparedStatement ps = con.prepareStatement("insert into imglib (imglibid, refobject, refobjectid, imagename, mimetype, image) values (?, ?, ?, ?, ?, ?)"))
        {
            ps.setLong(1, 9001);
            ps.setString(2, "ASSET");
            ps.setLong(3, 702);
            ps.setString(4, "pump.png");
            ps.setString(5, "image/png");
            ps.setBytes(6, image);
            ps.executeUpdate();
        }
        openAsset("PUMP200");
        // The capture leaves out the /maximo context, because the browser takes paths relative to
        // it, as the other calls here do.
        String src = browser.find("<img class=\"recordimage\" id=\"[^\"]*\" src=\"/maximo([^\"]*)\"");
        // The image URL carries the control id, the imglib id 9001, the image name and the session
        // id.
        assertTrue(src, src.startsWith("/recordimage/main_image-recordimage/9001/pump.png?uisessionid="));
        assertArrayEquals(image, browser.getBytes(src));
    }

    @Test
    public void securedAttachmentOpensOnlyForTheUserItWasMadeFor() throws Exception
    {
        Files.createDirectories(Path.of("target/doclinks"));
        Files.writeString(Path.of("target/doclinks/manual.txt"), "pump manual");
        browser.signIn("maxadmin", "maxadmin");
        String mine = uisessionid();
        // The link is made for the administrator's session, and the /maximo prefix is cut off
        // before the browser requests it.
        String link = WebClientRuntime.getSecuredAttachmentLink(webClientSession(), "http://localhost/doclinks/manual.txt");
        assertEquals("pump manual", browser.get(link.substring("/maximo".length())));
        assertEquals(200, browser.status());

        WebClientBrowser other = new WebClientBrowser();
        other.signIn("finclerk", "finclerk");
        // A second user reuses the same link with only the session id swapped for its own, and is
        // refused with 403. This shows the link stays bound to the session it was made for.
        other.get(link.substring("/maximo".length()).replace(mine, other.find("name=\"uisessionid\" value=\"([^\"]*)\"")));
        assertEquals(403, other.status());
    }

    @Test
    public void integrationFileIsDownloadedFromTheGlobalDirectory() throws Exception
    {
        Files.createDirectories(Path.of("target/globaldir/xmlfiles"));
        Files.writeString(Path.of("target/globaldir/xmlfiles/errors.xml"), "<errors/>");
        browser.signIn("maxadmin", "maxadmin");
        // The path after /intdownload names the file written under target/globaldir.
        assertEquals("<errors/>", browser.get("/intdownload/xmlfiles/errors.xml"));
        assertEquals(200, browser.status());
    }

    @Test
    public void controlInterfaceRefusesAControlThatAnswersNoRequests() throws Exception
    {
        openAsset("PUMP100");
        // main_assetnum is a plain text box, and the servlet answers such a control with status
        // 500 and a message.
        String page = browser.get("/controlinterface?uisessionid=" + uisessionid() + "&controlid=main_assetnum");
        assertEquals(500, browser.status());
        assertTrue(page, page.contains("The control does not answer requests of its own."));
    }

    @Test
    public void linearServiceAnswersTheAssetAsJson() throws Exception
    {
        openAsset("PUMP100");
        String uisessionid = uisessionid();
        String json = browser.get("/lnr/asset?uisessionid=" + uisessionid);
        assertEquals(json, 200, browser.status());
        assertTrue(json, json.startsWith("{") && json.contains("\"id\":\"PUMP100\"") && json.contains("\"features\""));
        // The refresh call answers an empty JSON object.
        assertEquals("{}", browser.get("/lnr/refresh?uisessionid=" + uisessionid));
    }

    /**
     * Writes user, password, operation, an empty string and the parameter array with Java
     * serialization, then POSTs the bytes to /toolclient. Status 200 is expected even when the
     * request is refused, because the outcome travels in the body, which comes back as an
     * ObjectInputStream for the caller to read.
     */
    private static ObjectInputStream toolRequest(String user, String password, String operation, Object[] params) throws Exception
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(body))
        {
            out.writeUTF(user);
            out.writeUTF(password);
            out.writeUTF(operation);
            out.writeUTF("");
            out.writeObject(params);
        }
        HttpResponse<byte[]> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(WebClientBrowser.url("/toolclient")))
            .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, response.statusCode());
        return new ObjectInputStream(new java.io.ByteArrayInputStream(response.body()));
    }

    @Test
    public void toolClientRunsItsOperationAndAWrongPasswordIsRefused() throws Exception
    {
        ObjectInputStream in = toolRequest("MAXADMIN", "maxadmin", "getMessage", new Object[] {"doclink", "zeroLength"});
        // A successful reply starts with 1. Here a second 1 comes before the returned message
        // object.
        assertEquals(1, in.readInt());
        assertEquals(1, in.readInt());
        assertEquals("The attachment is empty.", in.readObject());

        in = toolRequest("maxadmin", "wrong", "getMessage", new Object[] {"doclink", "zeroLength"});
        // A refused request starts with 0, followed by the access exception's message as a UTF
        // string.
        assertEquals(0, in.readInt());
        assertEquals(new MXAccessException("access", "invaliduser").getMessage(), in.readUTF());

        // a password of capitals
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:maximo", "maximo", "maximo");
             PreparedStatement ps = con.prepareStatement("insert into maxuser (maxuserid, userid, loginid, status, password) values (next value for maxseq, 'TOOLCAPS', 'toolcaps', 'ACTIVE', ?)"))
        {
            // The row is inserted directly with MXSession.hash of the mixed-case password, so the
            // users application never touches it.
            ps.setString(1, psdi.util.MXSession.hash("Tool2Pass"));
            ps.executeUpdate();
        }
        in = toolRequest("toolcaps", "Tool2Pass", "getMessage", new Object[] {"doclink", "zeroLength"});
        assertEquals(1, in.readInt());
    }

    // rules the jobs rest on

    @Test
    public void linkOfAnotherSessionOrChangedIsNotRead() throws Exception
    {
        // Each instance gets a fresh salt, which is why a second instance below cannot read the
        // link.
        JCEncryptUtil mine = new JCEncryptUtil(JCEncryptUtil.newSalt(), "UTF-8");
        String link = mine.URLSafeEncrypt("user=maxadmin\nurl=http://localhost/doclinks/a b.txt");
        // The output uses only letters, digits, underscore and hyphen, so it can sit in a URL
        // without escaping.
        assertTrue(link.matches("[A-Za-z0-9_-]+"));
        assertEquals("user=maxadmin\nurl=http://localhost/doclinks/a b.txt", mine.URLSafeDecrypt(link));
        // The first altered input replaces the last two characters with AA, or with BA when the
        // link already ends in AA, so it always differs from the original. The second input is a
        // single character. Both must throw IllegalArgumentException instead of returning text.
        for (String other : new String[] {link.substring(0, link.length() - 2) + (link.endsWith("AA") ? "BA" : "AA"), "x"})
        {
            try
            {
                mine.URLSafeDecrypt(other);
                throw new AssertionError("read: " + other);
            }
            catch (IllegalArgumentException expected)
            {
            }
        }
        try
        {
            new JCEncryptUtil(JCEncryptUtil.newSalt(), "UTF-8").URLSafeDecrypt(link);
            throw new AssertionError("read under another salt");
        }
        catch (IllegalArgumentException expected)
        {
        }
    }

    @Test
    public void integrationDownloadNeedsASession() throws Exception
    {
        Files.createDirectories(Path.of("target/globaldir/xmlfiles"));
        Files.writeString(Path.of("target/globaldir/xmlfiles/errors.xml"), "<errors/>");
        // A bare HttpClient carries no session cookie, so the download is refused with 401.
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
            URI.create(WebClientBrowser.url("/intdownload/xmlfiles/errors.xml"))).GET().build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(401, response.statusCode());
    }
}
