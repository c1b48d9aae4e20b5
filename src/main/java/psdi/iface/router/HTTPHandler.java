/*
 * Sends an outbound payload to an HTTP endpoint and returns whatever the configured HTTPExit makes
 * of the response. invoke runs the base transform and creates an exit instance by reflection. It
 * builds the URL and opens a connection, then applies timeouts, exit headers, optional form data
 * and the default request properties, writing a body only for POST. It parses the status line,
 * bidi-transforms XML-like responses when the metadata asks for it, and passes code, reason and
 * body to the exit. The connection lives in the field con, so setDefaultRequestProperty only works
 * between openConnection and the first write or read.
 */
package psdi.iface.router;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.axiom.om.util.Base64;

import psdi.iface.bidi.maximo.BidiUtils;
import psdi.iface.mic.MaxEndPointInfo;
import psdi.iface.mic.MicUtil;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class HTTPHandler extends BaseRouterHandler {
    /**
     * Replaced on every invoke call and read by setDefaultRequestProperty, so it belongs to the
     * call currently in progress.
     */
    private URLConnection con = null;

    /**
     * Static descriptors shared by every instance and returned by getProperties; the static block
     * adds exactly seven, matching the initial capacity.
     */
    private static List<RouterPropsInfo> props = new ArrayList<RouterPropsInfo>(7);

    public static final String HTTPMETHOD_GET = "GET";

    public static final String HTTPMETHOD_POST = "POST";

    public static final String HTTPGET_URLPROPS = "GETURLPROPS";

    public static final String HTTP_HEADERPROPS = "HEADERPROPS";

    public static final String HTTPEXIT = "HTTPEXIT";

    public static final String HTTPMETHOD = "HTTPMETHOD";

    public static final String URL = "URL";

    public static final String CONNECTTIMEOUT = "CONNECTTIMEOUT";

    public static final String READTIMEOUT = "READTIMEOUT";

    static {
        props.add(new RouterPropsInfo(HTTPEXIT));
        props.add(new RouterPropsInfo(HTTPMETHOD));
        props.add(new RouterPropsInfo(URL));
        props.add(new RouterPropsInfo(READTIMEOUT));
        props.add(new RouterPropsInfo(CONNECTTIMEOUT));
        props.add(new RouterPropsInfo(USERNAME));
        props.add(new RouterPropsInfo(PASSWORD, true));
    }

    public HTTPHandler(MaxEndPointInfo endPointInfo) {
        super(endPointInfo);
    }

    public HTTPHandler() {
    }

    /**
     * Matching is by substring, so a content type with parameters such as "text/xml;
     * charset=UTF-8" still counts as transformable.
     */
    private boolean isContentTransformable(String mimeContentType) {
        return (mimeContentType.contains("text/xml") ||
            mimeContentType.contains("text/xml-external-parsed-entity") ||
            mimeContentType.contains("application/xml") ||
            mimeContentType.contains("application/xml-external-parsed-entity") ||
            mimeContentType.contains("application/xml-dtd"));
    }

    public byte[] invoke(Map<String, ?> metaData, byte[] data) throws MXException {

        // The base transform runs first, so the URL query, the headers and the body are all built
        // from the transformed bytes.
        data = super.invoke(metaData, data);
        BufferedOutputStream outStream = null;
        InputStream inStream = null;
        try {
            // A new exit is created per call, so exits keep no state between messages.
            HTTPExit exit = getExitInstance();
            String httpMethod = getHttpMethod();
            String url = getUrl();
            Map<String, String> urlProps = exit.getURLProperties(metaData,
                    data, endPointPropVals);

            // URL properties from the exit take precedence, and then the payload is never put in
            // the query, even for GET; e.g. a base URL U with {a:"x y"} becomes U?a=x+y.
            if (urlProps != null) {
                String formData = prepareFormData(urlProps);
                url = url + "?" + formData;
            } else if (httpMethod.equalsIgnoreCase(HTTPMETHOD_GET) && data != null) {
                // With no exit URL properties, a GET carries the raw payload, decoded as UTF-8, as
                // the query string without any URL encoding.
                url = url + "?" + new String(data, "UTF-8");
            }

            URL postURL = new URL(url);
            con = postURL.openConnection();

            int connectTimeout = getConnectTimeout();

            // Zero or negative timeouts leave the connection's own default in place; the same rule
            // applies to the read timeout below.
            if (connectTimeout > 0) {
                con.setConnectTimeout(connectTimeout);
            }

            int readTimeout = getReadTimeout();

            if (readTimeout > 0) {
                con.setReadTimeout(readTimeout);
            }
            Map<String, String> headerProps = exit.getHeaderProperties(
                    metaData, data, endPointPropVals);

            // Exit headers are set before setDefaultRequestProperty, and setRequestProperty
            // replaces existing values, so Content-Type, Authorization and Content-Length set
            // there win over same-named exit headers.
            if (headerProps != null) {
                setHeaderProperties(con, headerProps);
            }

            Map<String, String> postFormDataMap = exit.transformPayloadToFormData(
                    metaData, data, endPointPropVals);
            boolean isFormData = false;

            // When the exit supplies form data it replaces the payload entirely, and isFormData
            // switches the POST Content-Type to application/x-www-form-urlencoded.
            if (postFormDataMap != null) {
                String formData = prepareFormData(postFormDataMap);
                data = formData.getBytes("UTF-8");
                isFormData = true;
            }

            // The length is taken after any form-data replacement, so Content-Length matches the
            // bytes actually written.
            int setCntLength = (data == null) ? -1 : data.length;
            setDefaultRequestProperty(setCntLength, httpMethod, isFormData);

            // Only POST writes a body; setDoOutput(true) was set for POST in
            // setDefaultRequestProperty, which getOutputStream requires.
            if (httpMethod.equalsIgnoreCase(HTTPMETHOD_POST)) {
                outStream = new BufferedOutputStream(con.getOutputStream());
                outStream.write(data);
                outStream.flush();
            }

            // For HTTP connections a status of 400 or above makes getInputStream throw an
            // IOException, which ends in the could_not_connect branch, so the exit never receives
            // those codes.
            inStream = con.getInputStream();
            byte[] responseBody = Util.getByteArrayFromInputStream(inStream);

            // Header field 0 is the status line, e.g. "HTTP/1.1 200 OK", which parses to code 200
            // and reason "OK".
            String resMsg = con.getHeaderField(0);
            Map<String, String> resHeader = parseResponseStatusLine(resMsg);
            String resLine = resHeader.get("ReasonLine");
            String statCode = resHeader.get("StatusCode");
            int resCode = Integer.parseInt(statCode);

            // The bidi transform runs only when the metadata carries BIDICONFIG and the response
            // declares an XML-like content type.
            String bidiFormat = (String) metaData.get(RouterHandler.BIDICONFIG);

            if (bidiFormat != null && con.getContentType() != null && isContentTransformable(con.getContentType())) {
                responseBody = BidiUtils.bidiTransformInboundData(responseBody, bidiFormat);
            }

            return exit.processResponseData(resCode, resLine, responseBody);

        } catch (IOException ioe) {
            // Any IOException from connecting, writing or reading becomes could_not_connect; other
            // MXExceptions are rethrown unchanged and everything else becomes could_not_send.
            throw new MXSystemException("iface", "could_not_connect", ioe);
        } catch (Exception e) {
            if (e instanceof MXException)
                throw (MXException) e;
            throw new MXSystemException("iface", "could_not_send", e);
        } finally {
            // Close failures are only logged, so they never replace the returned response or the
            // exception already being thrown.
            try {
                if (outStream != null)
                    outStream.close();
                if (inStream != null)
                    inStream.close();
            } catch (Exception e) {
                MicUtil.INTEGRATIONLOGGER.error(e);
            }
        }

    }

    public List<RouterPropsInfo> getProperties() {
        return props;
    }

    private void setHeaderProperties(URLConnection con, Map<String, String> props) {

        Iterator<String> itr = props.keySet().iterator();
        while (itr.hasNext()) {
            String propName = itr.next();
            String value = props.get(propName);
            con.setRequestProperty(propName, value);
        }
    }

    /**
     * Joins entries as name=value pairs separated by '&' in the map's iteration order, encoding
     * only values; e.g. {a:"1", b:"x&y"} gives "a=1&b=x%26y", and an empty map gives "".
     */
    private String prepareFormData(Map<String, String> props) throws Exception {

        Iterator<String> itr = props.keySet().iterator();
        boolean amp = false;
        StringBuffer buf = new StringBuffer();
        while (itr.hasNext()) {

            String propName = itr.next();
            String value = props.get(propName);

            if (amp) {
                buf.append("&" + propName + "=" + URLEncoder.encode(value, "UTF-8"));
            } else {
                amp = true;
                buf.append(propName + "=" + URLEncoder.encode(value, "UTF-8"));
            }

        }
        return buf.toString();
    }

    /**
     * Uses the HTTPEXIT class name, or DefaultHTTPExit when it is unset, and needs a no-argument
     * constructor; access errors or a class that isn't an HTTPExit reach invoke's generic catch as
     * could_not_send.
     */
    private HTTPExit getExitInstance() throws Exception {

        String httpResponseExit = getHttpExitName();

        if (httpResponseExit == null) {
            httpResponseExit = "psdi.iface.router.DefaultHTTPExit";
        }

        Object objExit = null;

        try {
            Class exitClass = Class.forName(httpResponseExit);
            objExit = exitClass.newInstance();

        } catch (ClassNotFoundException ce) {
            throw new MXSystemException("iface", "response_class_not_found", ce);
        } catch (InstantiationException ie) {
            throw new MXSystemException("iface", "could_not_instantiate_response_class", ie);

        }

        return (HTTPExit) objExit;

    }

    public int getReadTimeout() {
        return getIntPropertyValue(READTIMEOUT);
    }

    public int getConnectTimeout() {
        return getIntPropertyValue(CONNECTTIMEOUT);
    }

    public String getHttpExitName() {
        return getPropertyValue(HTTPEXIT);
    }

    public String getUrl() {
        return getPropertyValue(URL);
    }

    public String getUserName() {
        return this.getPropertyValue(USERNAME);
    }

    public String getPassword() {
        return this.getPropertyValue(PASSWORD);
    }

    /**
     * Defaults to POST when HTTPMETHOD is unset; callers compare the result case-insensitively.
     */
    public String getHttpMethod() {
        String httpMethod = getPropertyValue(HTTPMETHOD);
        return (httpMethod == null) ? HTTPMETHOD_POST : httpMethod;
    }

    /**
     * Returns Version, StatusCode and ReasonLine; e.g. "HTTP/1.1 404 Not Found" gives "HTTP/1.1",
     * "404" and "Not Found", while text not starting with "HTTP/" or "HTTP " gives HTTP/0.9, 200
     * and OK.
     */
    private Map<String, String> parseResponseStatusLine(String headers) throws Exception {

        Map<String, String> statusInfo = new HashMap<String, String>();
        String sts_line = null;
        StringTokenizer lines = new StringTokenizer(headers, "\r\n");
        StringTokenizer elem = null;

        String version = "";
        int statusCode = 0;
        String reasonLine = "";

        /* If the first line starts with "HTTP/" or "HTTP " (case-insensitive),
           it is parsed as a standard status line of the form
           <version> <status> <reason>.
           Otherwise the response is treated as an HTTP/0.9 simple response.
        */

        if (!(headers.regionMatches(true, 0, "HTTP/", 0, 5) ||
            headers.regionMatches(true, 0, "HTTP ", 0, 5))) {

            // not "HTTP/" or "HTTP ":
            // treat it as HTTP Simple-Response and return 200 OK

            // version string:
            version = "HTTP/0.9";
            // status code:
            statusCode = 200;
            // reason line:
            reasonLine = "OK";

            headers.getBytes("8859_1");

        } else {
            // Standard-Response
            try {

                // Only the first line is read; headers on later lines are ignored.
                sts_line = lines.nextToken(); // get response status
                elem = new StringTokenizer(sts_line, " \t");

                // version string:
                version = elem.nextToken();
                // status code:
                statusCode = Integer.valueOf(elem.nextToken()).intValue();
                // a bare "HTTP" version is treated as HTTP/1.0

                if (version.equalsIgnoreCase("HTTP")) {
                    version = "HTTP/1.0";
                }

            } catch (NoSuchElementException e) {
                // A missing version or status token is reported with the offending line, but a
                // non-numeric status throws NumberFormatException, which this catch does not
                // handle.
                throw new Exception("Invalid HTTP status line received: " + sts_line);
            }

            // nextToken("") switches the delimiter set to none, so the whole rest of the line,
            // inner spaces included, becomes the reason; e.g. " Not Found" trims to "Not Found",
            // and no remainder gives "".
            try {
                // reason line:
                reasonLine = elem.nextToken("").trim();
            } catch (NoSuchElementException e) {
                reasonLine = "";
            }
        }

        statusInfo.put("Version", version);
        statusInfo.put("StatusCode", String.valueOf(statusCode));
        statusInfo.put("ReasonLine", reasonLine);

        return statusInfo;
    }

    /**
     * Builds the Basic credential as Base64 of "user:password" in UTF-8; e.g. "a" and "b" encode
     * "a:b" to "YTpi".
     */
    public static String encode(String userName, String password) throws Exception {
        return Base64.encode((userName + ":" + password).getBytes("UTF-8"));
    }

    /**
     * Must run after openConnection and before output or input is requested, because a connected
     * URLConnection rejects request-property changes.
     */
    private void setDefaultRequestProperty(int length, String httpMethod, boolean isFormData) throws Exception {

        String userName = getUserName();
        String password = getPassword();
        String encodedUserPwd = "";

        if (httpMethod.equalsIgnoreCase(HTTPMETHOD_POST)) {
            // XML is the default POST body type; form data from the exit overrides it.
            con.setRequestProperty("Content-Type", isFormData ? "application/x-www-form-urlencoded" : "text/xml");
        }

        // Authorization is sent only when both username and password are configured.
        if (userName != null && password != null) {

            encodedUserPwd = encode(userName, password);
            con.setRequestProperty("Authorization", "Basic " + encodedUserPwd);

        }
        // Content-Length and doOutput are set only for POST; the cache and user-interaction flags
        // below apply to every method.
        if (httpMethod.equalsIgnoreCase(HTTPMETHOD_POST)) {
            con.setRequestProperty("Content-Length", Integer.toString(length));
            con.setDoOutput(true);
        }
        con.setUseCaches(false);
        con.setAllowUserInteraction(false);

    }
}
