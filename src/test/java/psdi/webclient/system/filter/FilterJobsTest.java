/*
 * Sends requests through a server that is started once for the class, with a browser signed in
 * before each test, and checks what each filter leaves in the response or records elsewhere. Most
 * tests send the list's filter event as a raw GET through filterList, then look at headers,
 * bodies, log handlers, log files or the performance tallies. A filter may log after the browser
 * already has the response, so awaitLogged polls for that output before anything is asserted.
 * Configuration properties are switched on inside try and removed in finally, so later tests see
 * them unset. The last three tests build the wrappers directly over a proxy response, with no
 * server involved.
 */
package psdi.webclient.system.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.server.MXServer;
import psdi.server.PerformanceStats;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The filters of web.xml on requests through the program: compression, the max-age header,
 * blank lines taken out, the correlation, the throughput logs, the performance monitor and the
 * context menu's filter.
 */
public class FilterJobsTest
{
    /**
     * This is the id of the asset number filter box on the list. It is sent as the event's target,
     * and the correlation line, the CSV row and the monitor key must all contain it.
     */
    private static final String FILTER_FIELD = "results_showlist_assetnum_-2-textbox";

    /**
     * JUnit makes a new instance for each test, so each test gets its own browser, which signIn
     * prepares.
     */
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

    @Before
    public void signIn() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
    }

    /** The list filtered on the asset number, as a GET with the page's uisessionid and the headers. */
    private HttpResponse<byte[]> filterList(String value, String... headers) throws Exception
    {
        // The uisessionid is read from the page the browser last holds, so a signed-in page must
        // already be loaded. The value is URL-encoded as UTF-8, so an empty value is sent as
        // "value=".
        String uisessionid = browser.find("name=\"uisessionid\" value=\"([^\"]*)\"");
        return browser.raw("/ui/maximo.jsp?uisessionid=" + uisessionid + "&event=setvalue&targetid=" + FILTER_FIELD
            + "&value=" + URLEncoder.encode(value, StandardCharsets.UTF_8), headers);
    }

    private static String gunzip(byte[] body) throws Exception
    {
        // Reads the whole body as one gzip stream; a body that is not gzip fails with an exception
        // here.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body)))
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Waits for what a filter logs once the chain is done: the browser may have the whole
     * response before the filter's own work after the chain ends.
     */
    private static void awaitLogged(Callable<Boolean> logged) throws Exception
    {
        // Polls at most 100 times, 20 ms apart, which is about two seconds. It then returns
        // without failing, and the assertions that follow report the miss.
        for (int i = 0; i < 100 && !logged.call(); i++)
            Thread.sleep(20);
    }

    private static void setProperty(String name, String value) throws Exception
    {
        // A null value removes the property rather than storing an empty string.
        if (value == null)
            MXServer.getMXServer().getConfig().remove(name);
        else
            MXServer.getMXServer().getConfig().setProperty(name, value);
    }

    @Test
    public void pageIsCompressedWhenTheBrowserTakesGzip() throws Exception
    {
        // Only when the client offers gzip is the body compressed, so the button text can only be
        // found after gunzipping.
        HttpResponse<byte[]> zipped = filterList("PUMP", "Accept-Encoding", "gzip, deflate");
        assertEquals("gzip", zipped.headers().firstValue("Content-Encoding").orElse(null));
        assertTrue(gunzip(zipped.body()).contains(">PUMP200</button>"));

        HttpResponse<byte[]> plain = filterList("PUMP");
        assertFalse(plain.headers().firstValue("Content-Encoding").isPresent());
        assertTrue(new String(plain.body(), StandardCharsets.UTF_8).contains(">PUMP200</button>"));
    }

    @Test
    public void stylesheetCarriesMaxAgeAndThePageDoesNot() throws Exception
    {
        // The stylesheet is a static resource. 86400 seconds is 24 × 60 × 60, which is one day.
        HttpResponse<byte[]> css = browser.raw("/webclient/skins/maximo.css");
        assertEquals(200, css.statusCode());
        assertEquals("max-age=86400", css.headers().firstValue("Cache-Control").orElse(null));
        // Every Cache-Control value of the page is checked, not only the first.
        assertFalse(filterList("PUMP").headers().allValues("Cache-Control").contains("max-age=86400"));
    }

    @Test
    public void pageComesWithoutBlankLines() throws Exception
    {
        // An empty filter value lists assets without filtering, which gives a full page.
        String page = new String(filterList("").body(), StandardCharsets.UTF_8);
        assertTrue(page.contains(">FAN300</button>"));
        // The limit of -1 keeps trailing empty strings. Any line made only of whitespace fails
        // here; empty lines pass this check and are caught by the "\n\n" check below.
        for (String line : page.split("\n", -1))
            assertFalse("blank line in the page", line.trim().isEmpty() && !line.isEmpty());
        assertFalse(page.contains("\n\n"));
    }

    @Test
    public void correlationOfARequestIsLoggedWithUserAppAndEvent() throws Exception
    {
        Logger logger = Logger.getLogger("maximo.correlation");
        List<String> lines = new ArrayList<String>();
        // The handler collects the message of each record that reaches the correlation logger.
        Handler handler = new Handler()
        {
            public void publish(LogRecord record)
            {
                lines.add(record.getMessage());
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        };
        // The old level is kept so that finally can put it back.
        Level level = logger.getLevel();
        logger.addHandler(handler);
        // FINE lets records at that level through to the handler.
        logger.setLevel(Level.FINE);
        setProperty("mxe.webclient.logging.CorrelationEnabled", "true");
        try
        {
            filterList("FAN");
            // Waits until at least one correlation line has arrived.
            awaitLogged(() -> !lines.isEmpty());
        }
        finally
        {
            // Runs even when the request fails, so no later test logs correlation or keeps the
            // extra handler.
            setProperty("mxe.webclient.logging.CorrelationEnabled", null);
            logger.setLevel(level);
            logger.removeHandler(handler);
        }
        // Exactly one line is expected for the one request; the collected lines are printed if the
        // count is wrong.
        assertEquals(lines.toString(), 1, lines.size());
        String line = lines.get(0);
        assertTrue(line, line.startsWith("Correlation UI "));
        // The user id is compared in upper case, so its case in the line does not matter.
        assertTrue(line, line.toUpperCase().contains("USERID=MAXADMIN"));
        assertTrue(line, line.contains("AppName=asset"));
        // The event part joins the event name, the value and the target id with dashes, as in
        // setvalue-FAN-results_showlist_assetnum_-2-textbox.
        assertTrue(line, line.contains("Event=setvalue-FAN-" + FILTER_FIELD));
        assertTrue(line, line.contains("UIClientIP="));
    }

    @Test
    public void throughputOfARequestIsLoggedWithTheBytesSent() throws Exception
    {
        // gzip is requested so that the bytes sent differ from the size of the page the JSP wrote.
        HttpResponse<byte[]> zipped = filterList("PUMP2", "Accept-Encoding", "gzip");
        // Both files are read relative to the working directory. The wait ends once the text log
        // has the value and the CSV has a row with it.
        awaitLogged(() -> new String(Files.readAllBytes(Paths.get("target/throughput.log")), StandardCharsets.UTF_8)
            .contains("value = PUMP2") && Files.readString(Paths.get("target/appthroughput.csv")).contains(",PUMP2,"));
        List<String> csv = Files.readAllLines(Paths.get("target/appthroughput.csv"));
        // The last CSV row is taken to be this request's row.
        String row = csv.get(csv.size() - 1);
        assertTrue(row, row.contains("/maximo/ui/maximo.jsp?uisessionid="));
        assertTrue(row, row.contains(",asset,,setvalue,PUMP2," + FILTER_FIELD + ","));
        // bytes out are those that went to the browser: the compressed body
        assertEquals(row, String.valueOf(zipped.body().length), row.split(",")[7]);

        String log = new String(Files.readAllBytes(Paths.get("target/throughput.log")), StandardCharsets.UTF_8);
        // The entry runs from the last "\nUrl = " to the end of the log, which is the entry of the
        // latest request.
        String entry = log.substring(log.lastIndexOf("\nUrl = "));
        assertTrue(entry, entry.contains("value = PUMP2"));
        // The trailing newline makes the number match whole: 123 would not match inside 1234.
        assertTrue(entry, entry.contains("bytes out = " + zipped.body().length + "\n"));
    }

    @Test
    public void performanceMonitorTalliesTheRequestWhenTheDashboardIsOn() throws Exception
    {
        // A copy is taken because the live map grows as requests are tallied.
        Map<?, ?> before = new HashMap<Object, Object>(PerfmonResponseTracking.getPerfMonResponseData());
        // The dashboard property switches the performance monitor on.
        setProperty("mxe.webclient.activitydashboard", "true");
        try
        {
            filterList("PUMP1");
            // Waits until the map holds a key it did not hold before.
            awaitLogged(() -> PerfmonResponseTracking.getPerfMonResponseData().size() > before.size());
        }
        finally
        {
            setProperty("mxe.webclient.activitydashboard", null);
        }
        String key = null;
        // If several keys are new, the last one the iteration reaches is used.
        for (Object k : PerfmonResponseTracking.getPerfMonResponseData().keySet())
            if (!before.containsKey(k))
                key = (String)k;
        assertNotNull(key);
        // the request's URI and "---" stand before the monitor's name, so the page's own kinds of
        // name (loadapp, row and value events) are not taken
        assertTrue(key, key.matches("\\[[^\\]]+\\]/maximo/ui/maximo.jsp---app-maximo--\\d+-asset--setvalue-PUMP1-"
            + FILTER_FIELD));
        // One request under this key counts as one hit.
        assertEquals(1, ((Map<?, ?>)PerfmonResponseTracking.getPerfMonResponseData().get(key)).get("numberOfHits"));
        // The same key names a PerformanceStats entry, and it must hold at least one SQL statement
        // run for the request.
        assertTrue(PerformanceStats.get(key).getSqlCount() > 0);
    }

    @Test
    public void contextMenuFilterPassesAPageWithoutMenuAsTheJspWroteIt() throws Exception
    {
        // No console runs beside the program: the filter takes the web service's way and finds
        // no launch entry named by the value, so the page goes out whole.
        HttpResponse<byte[]> page = filterList("PUMP100");
        assertEquals(200, page.statusCode());
        assertTrue(page.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
        String body = new String(page.body(), StandardCharsets.UTF_8);
        // A body that ends with </html> shows the page was passed on whole, not cut short.
        assertTrue(body.trim().endsWith("</html>"));
        assertTrue(body.contains(">PUMP100</button>"));
    }

    /** A response whose character encoding is UTF-8, for the wrappers. */
    private static HttpServletResponse response()
    {
        // The proxy answers getCharacterEncoding with "UTF-8" and every other method with null.
        // Any method the wrappers call that returns a primitive type would therefore throw
        // NullPointerException.
        return (HttpServletResponse)Proxy.newProxyInstance(FilterJobsTest.class.getClassLoader(),
            new Class<?>[] {HttpServletResponse.class},
            (proxy, method, args) -> method.getName().equals("getCharacterEncoding") ? "UTF-8" : null);
    }

    @Test
    public void blankLinesAreThoseOfOnlySpacesTabsOrCarriageReturn() throws Exception
    {
        RemoveBlankLineResponseWrapper wrapper = new RemoveBlankLineResponseWrapper(response());
        wrapper.getWriter().print("\n<a>\r\n \t\r\n  é ü\n\n\t\nlast");
        // Worked through: the leading empty line goes, "<a>\r" stays with its newline, " \t\r"
        // goes, "  é ü" stays, the empty line and "\t" go, and "last" stays without a newline.
        assertEquals("<a>\r\n  é ü\nlast", new String(wrapper.getData(), StandardCharsets.UTF_8));

        wrapper = new RemoveBlankLineResponseWrapper(response());
        wrapper.getOutputStream().write("x\n  ".getBytes(StandardCharsets.UTF_8));
        // The same rule holds for bytes written to the output stream: the unterminated trailing "
        // " counts as a blank line and is dropped.
        assertEquals("x\n", new String(wrapper.getData(), StandardCharsets.UTF_8));
    }

    @Test
    public void heldBodyIsNotSentByAFlushAndIsDroppedByAReset() throws Exception
    {
        HttpResponseModifyWrapperToBytes bytes = new HttpResponseModifyWrapperToBytes(response());
        bytes.getWriter().print("gone");
        // flushBuffer must not release the held body; resetBuffer then discards "gone", and only
        // what is written after it remains.
        bytes.flushBuffer();
        bytes.resetBuffer();
        bytes.getWriter().print("kept é");
        assertEquals("kept é", new String(bytes.getData(), StandardCharsets.UTF_8));

        // The character wrapper is fed through its byte stream instead, and the two UTF-8 bytes
        // must come back as the single é.
        HttpResponseModifyWrapper chars = new HttpResponseModifyWrapper(response());
        chars.getOutputStream().write("é".getBytes(StandardCharsets.UTF_8));
        assertEquals("é", new String(chars.getData()));
    }

    @Test
    public void performanceTalliesOfOneNameAddUp()
    {
        PerformanceStats first = new PerformanceStats();
        assertFalse(first.hasValue());
        // addSql(5, 2) counts one statement, 5 of time and 2 objects. addSql(7, 3) on second
        // counts one statement, 7 of time and 3 objects.
        first.addSql(5, 2);
        PerformanceStats second = new PerformanceStats();
        second.addSql(7, 3);
        // The tally table is shared and static, so a name built from nanoTime is not already
        // there, as assertNull then checks.
        String name = "tally-" + System.nanoTime();
        assertNull(PerformanceStats.get(name));
        PerformanceStats.put(name, first);
        PerformanceStats.put(name, second);
        PerformanceStats total = PerformanceStats.get(name);
        // Two puts under one name add up: 1+1 statements, 5+7 = 12 of time, 2+3 = 5 objects.
        assertEquals(2, total.getSqlCount());
        assertEquals(12, total.getSqlTime());
        assertEquals(5, total.getMboCount());
        // first still counts 1, so the total was not accumulated into the first object put.
        assertEquals(1, first.getSqlCount());
    }
}
