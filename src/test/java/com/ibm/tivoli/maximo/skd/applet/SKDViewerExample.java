/*
 * Runs the scheduler's Gantt viewer applet outside a browser. main signs in through the UI's form
 * posts, loads the scheduler, selects the project named on the command line, and opens its viewer
 * tab. It then hands the page's viewer parameters to open, which hosts the applet in a frame. One
 * CookieManager serves as both the default handler and the HttpClient's handler, so the session
 * cookie reaches the form posts and the applet's own connections. Each step scrapes the token it
 * needs from the previous response, so the steps must run in this order.
 */
package com.ibm.tivoli.maximo.skd.applet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

/**
 * Does the part of the browser's Java plug-in for the scheduler's viewer: signs in, opens the
 * project's Gantt view page, and puts SKDViewerApplet in a frame with the parameters and document
 * base that the page's viewer control gives it, the session's cookie going with its requests.
 *
 * <pre>java ... SKDViewerExample http://localhost:8197/maximo maxadmin maxadmin PROJECTNAME</pre>
 */
public class SKDViewerExample
{
    /** The viewer's parameters on the page: the servlet, the UI session, the project and its activity filter. */
    public static Map<String, String> parameters(String page)
    {
        Map<String, String> parameters = new HashMap<String, String>();
        // A missing attribute maps its key to null, because find returns null when nothing
        // matches.
        parameters.put("servlet", find(page, "data-servlet=\"([^\"]*)\""));
        parameters.put("uisessionid", find(page, "data-uisessionid=\"([^\"]*)\""));
        parameters.put("project", find(page, "data-project=\"([^\"]*)\""));
        parameters.put("filter", find(page, "data-filter=\"([^\"]*)\""));
        return parameters;
    }

    /** The applet in a frame, initialized and started as the plug-in would. */
    public static JFrame open(final URL documentBase, final Map<String, String> parameters)
    {
        final SKDViewerApplet applet = new SKDViewerApplet();
        // The stub stands in for the plug-in. The code base is the document base, there is no
        // applet context, and resize requests are ignored.
        applet.setStub(new AppletStub()
        {
            public boolean isActive()
            {
                return true;
            }

            public URL getDocumentBase()
            {
                return documentBase;
            }

            public URL getCodeBase()
            {
                return documentBase;
            }

            public String getParameter(String name)
            {
                // A name the page did not give returns null.
                return parameters.get(name);
            }

            public AppletContext getAppletContext()
            {
                return null;
            }

            public void appletResize(int width, int height)
            {
            }
        });
        JFrame frame = new JFrame("Gantt View");
        // Closing the frame disposes it rather than ending the program.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(applet);
        // The applet is initialized and started before the frame is shown, in the order the
        // plug-in uses.
        applet.init();
        applet.start();
        frame.setSize(1200, 800);
        frame.setVisible(true);
        return frame;
    }

    public static void main(String[] args) throws Exception
    {
        String base = args[0];
        CookieManager cookies = new CookieManager();
        // Set as the default, so URL connections opened by the applet send the same session cookie
        // that the HttpClient receives.
        CookieHandler.setDefault(cookies);
        // Redirects after the login post are followed, so the returned page is the one that comes
        // after signing in.
        HttpClient client = HttpClient.newBuilder().cookieHandler(cookies).followRedirects(HttpClient.Redirect.NORMAL).build();
        String page = send(client, HttpRequest.newBuilder(URI.create(base + "/ui/maximo.jsp")).GET().build());
        // The loginstamp scraped from the sign-in page is posted back with the user name and
        // password.
        page = post(client, base, "login", "jsp", "loginstamp", find(page, "name=\"loginstamp\" value=\"([^\"]*)\""), "username", args[1], "password", args[2]);
        page = event(client, base, page, "loadapp", "", "scheduler");
        // Captures the row index of the result link whose text is the project name. The name is
        // quoted so its characters match literally. A match on R:3 yields "3", used in the target
        // id and as the value.
        String row = find(page, "results_showlist\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">" + Pattern.quote(args[3]) + "<");
        page = event(client, base, page, "selectrecord", "results_showlist[R:" + row + "]", row);
        page = event(client, base, page, "changetab", "scheduler", "viewer");
        open(new URL(base + "/ui/maximo.jsp"), parameters(page));
    }

    private static String event(HttpClient client, String base, String page, String event, String targetid, String value) throws Exception
    {
        // Each UI event posts the uisessionid scraped from the page it follows, so each call must
        // receive the latest page.
        return post(client, base, "uisessionid", find(page, "name=\"uisessionid\" value=\"([^\"]*)\""), "event", event, "targetid", targetid, "value", value);
    }

    private static String post(HttpClient client, String base, String... params) throws Exception
    {
        StringBuilder body = new StringBuilder();
        // params alternate name and value and need an even count. For example, ("event",
        // "loadapp", "value", "scheduler") becomes event=loadapp&value=scheduler, with each part
        // URL-encoded.
        for (int i = 0; i < params.length; i += 2)
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i], StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        return send(client, HttpRequest.newBuilder(URI.create(base + "/ui/maximo.jsp")).header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build());
    }

    private static String send(HttpClient client, HttpRequest request) throws Exception
    {
        return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    private static String find(String page, String regex)
    {
        Matcher m = Pattern.compile(regex).matcher(page);
        // Returns the first group of the first match, or null when the pattern is absent.
        return m.find() ? m.group(1) : null;
    }
}
