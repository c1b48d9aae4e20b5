package psdi.webclient.beans.linear;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/**
 * Serves the Linear REST requests of one UI session, keeping the dataset hierarchy, the asset and
 * the refresh list between requests.
 */
public class RESTClientSession
{
    /** Log Level that will show informational logging messages */
    static final int logThreshold = 0;

    /** Log Level that will dump resulting JSON to stdout */
    private static final int dumpThreshold = 1;

    /**
    * Log Level that will save resulting JSON to the flex/resources/test
    * directory.
    */
    private static final int saveTestDataThreshold = 2;

    /** WebClientSession we are working with */
    private WebClientSession session;

    /** LinearAsset we will be getting data from */
    private LinearAsset asset;

    /**
    * Set of IDs (String) for datasets whose data has changed since it was last
    * requested by the Flex client.
    */
    private Set<String> dataSetsToRefresh;

    /** Information about the hierarchy of dataSets that make up the asset */
    private DataSetInfo setInfo;

    /**
    * Create a new REST client session within the given WebClientSession
    */
    @SuppressWarnings("hiding")
    private RESTClientSession(WebClientSession session)
    {
        this.session = session;
        dataSetsToRefresh = new HashSet<String>();
    }

    /**
    * Get the current instance of a REST client session, initializing if
    * needed.
    */
    public static RESTClientSession getInstance(WebClientSession wcs)
    {
        HttpSession httpSession = wcs.getHttpSession();
        // The attribute name includes the UI session ID, so each UI session sharing one HTTP
        // session gets its own instance.
        String sessionVariableName = "restclientsession" + wcs.getUISessionID();
        RESTClientSession restSession = (RESTClientSession) httpSession.getAttribute(sessionVariableName);

        // A stored instance whose WebClientSession is no longer valid is replaced rather than
        // reused.
        if(restSession == null || !restSession.isValid())
        {
            restSession = new RESTClientSession(wcs);
            httpSession.setAttribute(sessionVariableName, restSession);
        }

        return restSession;
    }

    /**
    * Add dataSetPath to the list of datasets to refresh next time the client
    * asks.
    */
    void addToRefreshList(String dataSetPath)
    {
        // The set is locked because it can be changed here while a request is reading and clearing
        // it.
        synchronized(dataSetsToRefresh)
        {
            // if we're reloading the asset, there's no need to track changes in
            // the other datasets.
            if(!dataSetsToRefresh.contains("asset"))
            {
                // Once "asset" is queued, the whole asset is reloaded, so other entries are
                // dropped and no more are added until the list is cleared.
                if(dataSetPath.equals("asset"))
                    dataSetsToRefresh.clear();

                dataSetsToRefresh.add(dataSetPath);
            }
        }
    }

    /**
    * Handle an HTTP request for this Linear REST service
    */
    public void handleRequest(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
    {
        int debug = session.getDebugLevel();

        if(debug > logThreshold)
        {
            String uri = request.getRequestURI();
            System.out.println("Request: " + uri);
        }

        // The path after the servlet mapping names the dataset, for example "/asset" or "/a/b" for
        // a nested dataset.
        String pathInfo = request.getPathInfo();

        if(pathInfo == null)
        {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            String message = "No dataset path specified: " + request.getRequestURI();
            System.err.println(message);
            writePlainText(response, message);
            return;
        }

        // A leading slash is removed so that "/a/b" splits into ["a", "b"] rather than ["", "a",
        // "b"].
        if(pathInfo.charAt(0) == '/')
            pathInfo = pathInfo.substring(1);

        String[] tokens = pathInfo.split("/");
        JSONObject jsonData = null;

        try
        {
            // The "reset" parameter rebuilds both the hierarchy info and the asset, so changes to
            // the JSON file are picked up.
            if(setInfo == null || request.getParameter("reset") != null)
                setInfo = loadDataSetInfo(this.session);

            // create the asset if it's not created, or if we were asked to reset it
            if(asset == null || request.getParameter("reset") != null)
            {
                // The old asset is cleaned up before it is replaced, and the client is told to
                // reload the whole asset.
                if(asset != null)
                {
                    asset.cleanup();
                    addToRefreshList("asset");
                }

                asset = new LinearAsset(this, this.setInfo, this.session.getCurrentApp().getAppBean());
            }

            // The "refresh" path returns the queued dataset paths and then clears them; with
            // nothing queued the object has no "items" key.
            if("refresh".equals(tokens[0]))
            {
                // send the list of datasets whose data has changed since it was
                // last requested by the Flex client.

                jsonData = new JSONObject();

                synchronized(dataSetsToRefresh)
                {
                    JSONArray items = new JSONArray();

                    if(!dataSetsToRefresh.isEmpty())
                        for(String dataSetPath : dataSetsToRefresh)
                            items.add(dataSetPath);

                    dataSetsToRefresh.clear();

                    if(!items.isEmpty())
                        jsonData.put("items", items);
                }
            }
            else
            {
                // Every non-refresh request loads the asset first so that its datasets can be
                // looked up.
                asset.loadData();

                if("asset".equals(tokens[0]))
                {
                    // The asset path means that we want the entire asset
                    // hierarchy.
                    jsonData = asset.toJSON();
                }
                else
                {
                    // go through the request's path looking for the datasets it
                    // describes.
                    int i = 0;
                    // Each path token selects a child of the previous dataset; the walk stops at
                    // the first name that is not found.
                    DataSet dataSet = asset.getDataSet(tokens[i++]);

                    while(i < tokens.length && dataSet != null)
                    {
                        dataSet = dataSet.getDataSet(tokens[i]);
                        i++;
                    }

                    // Here i is one past the token that failed, so tokens[i-1] is the missing
                    // name; for "a/x/c" with no "x" the message names dataset[1]: x.
                    if(dataSet == null)
                    {
                        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                        String message = "Couldn't find dataset[" + (i - 1) + "]: " + tokens[i-1] + " for the requested dataset path: " + pathInfo;
                        System.err.println(message);
                        writePlainText(response, message);
                        return;
                    }

                    // the dataset has been loaded, remove it from the list of
                    // datasets needing refresh.
                    synchronized(dataSetsToRefresh)
                    {
                        // The dataset is removed and loaded in the same lock so that a change
                        // queued at the same moment is not lost.
                        dataSetsToRefresh.remove(dataSet);
                        dataSet.loadData();
                    }

                    jsonData = dataSet.toJSON();
                }
            }
        }
        catch(MXException mxex)
        {
            throw new ServletException(mxex);
        }

        boolean formatted = request.getParameter("formatted") != null;

        // Any debug level above 0 forces formatted output; above 1 the JSON is also printed, and
        // above 2 it is saved as test data.
        if(debug > logThreshold)
        {
            formatted = true;

            if(debug > dumpThreshold)
            {
                jsonData.serialize(System.out, true);
                System.out.println();

                if(debug > saveTestDataThreshold)
                    saveTestData(createTestDataFilename(request), jsonData);
            }
        }

        // Only here is the JSON written to the response; error paths above have already returned
        // with plain text.
        jsonData.serialize(response.getOutputStream(), formatted);
        response.flushBuffer();
    }

    /**
    * Write a message to the response as plain text.
    */
    private void writePlainText(HttpServletResponse response, String message)
    throws IOException
    {
        response.setContentType("text/plain;charset=UTF-8");
        // Stops browsers from treating the echoed request path as anything other than plain text.
        response.setHeader("X-Content-Type-Options", "nosniff");
        response.getWriter().append(message);
    }

    /**
    * Load the dataset hierarchy info from the JSON file in WEB-INF.
    */
    private DataSetInfo loadDataSetInfo(WebClientSession session)
    throws IOException
    {
        ServletContext context = session.getHttpSession().getServletContext();

        // The hierarchy is read from this fixed file on every reset.
        InputStream is = context.getResourceAsStream("/WEB-INF/linearDataSetInfo.json");

        try
        {
            JSONObject obj = JSONObject.parse(is);
            return new DataSetInfo(obj);
        }
        finally
        {
            try
            {
                is.close();
            }
            catch(IOException ioex) {}
        }
    }

    private void saveTestData(String filename, JSONObject jsonData)
    {
        ServletContext context = session.getHttpSession().getServletContext();

        // The test data folder is outside the web root; getRealPath gives null when the container
        // cannot map it to disk, and nothing is saved then.
        String base = context.getRealPath("../flex/resources/test");

        if(base != null)
        {
            File testFile = new File(base, filename);

            try
            {
                // The file name holds the request path, so subfolders such as "a/" in "a/b.json"
                // may need to be created.
                testFile.getParentFile().mkdirs();
                OutputStream stream = new FileOutputStream(testFile);

                try
                {
                    jsonData.serialize(stream, true);
                }
                finally
                {
                    try
                    {
                        stream.close();
                    }
                    catch(IOException ioex){}
                }
            }
            catch(IOException ioex)
            {
                ioex.printStackTrace();
            }
        }
        else
            System.out.println("Couldn't determine base path to save test data");
    }

    private String createTestDataFilename(HttpServletRequest request)
    {
        StringBuilder filename = new StringBuilder();
        // The request path is used as the file name, for example "/a/b" gives "/a/b.json" under
        // the test folder.
        filename.append(request.getPathInfo());
        filename.append(".json");

        return filename.toString();
    }

    // METHODS DELEGATED TO WEBCLIENTSESSION THAT ANY DATASETS WILL NEED ACCESS TO

    public boolean isValid()
    {
        return session.isValid();
    }

    public WebClientSession getWebClientSession()
    {
        return session;
    }

    public int getDebugLevel()
    {
        return session.getDebugLevel();
    }

    public UserInfo getUserInfo()
    {
        return session.getUserInfo();
    }

    public AppInstance getCurrentApp()
    {
        return session.getCurrentApp();
    }

    /*
    * Clean up the asset instance and release it.
    */
    public void cleanup()
    {
        // The asset is set to null so that the next request creates a new one.
        if(this.asset != null)
        {
            this.asset.cleanup();
            this.asset = null;
        }
    }

    /**
     * Cleans up the asset if the session is dropped without cleanup having been called.
     */
    @Override
    protected void finalize()
    throws Throwable
    {
        this.cleanup();
        super.finalize();
    }
}
