package psdi.iface.servlet;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axiom.om.util.Base64;

import psdi.iface.mic.MicUtil;
import psdi.iface.util.WebUtil;
import psdi.iface.workflow.WorkFlowServiceHome;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.webclient.system.websession.WebAppEnv;

/**
 * 
 * Servlet(Endpoint) that resides on the server to accept inbound workflow transactions
 * over HTTP.
 * 
 * This class is the http tunneling class for the WorkFlowService EJB.
 * 
 *
 */
public class WorkFlowServiceServlet extends HttpServlet
{
	// This is the class that will make the remote call to
	// the server for this application
	private Object ejbObject = null;
	private final static MXLogger integrationLogger = MicUtil.INTEGRATIONLOGGER;
	
	/**
	 * The initial method, which calls 'loadEJBHandle()'.
	 * 
	 * @throws ServletException
	 */
	public void init() throws ServletException
	{
		try
		{
			loadEJBHandle();
		}
		catch (Exception e)
		{
			if (integrationLogger.isErrorEnabled())
			{
				integrationLogger.error("Unable to load EJB handle", e);
			}
			throw new ServletException(e);
		}

		integrationLogger.debug("Successfully initialized MEAServlet for EJB");
	}
	
	/**
	 * This method is called by the system when a HTTP "POST" request comes
	 * into the web server.
	 * 
	 * This method is responsible for making a method call on the workflow service EJB.
	 * 
	 * @param request -- The http request object
	 * @param resp -- The http response object
	 * 
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doPost(HttpServletRequest request, 
			HttpServletResponse resp)
	throws ServletException, IOException
	{
		integrationLogger.debug("Entering doPost() of MEAServlet");

		byte[] responseMsg = null;
		
		try
		{
			String contentType = request.getContentType();
			String requestURI = request.getRequestURI();
			String resourceReq = requestURI;
			
			String contextPath = request.getContextPath();
			if ( contextPath != null && !contextPath.equals("") )
			{
				// Strip the context path so the resource part of the URI remains.
				resourceReq = requestURI.substring(contextPath.length());
			}
				
			integrationLogger.debug("resourceReq=" +resourceReq);
			integrationLogger.debug("Content-Type:"+contentType);
			integrationLogger.debug("RequestURI:"+requestURI);
				
			// Unlike the MOS servlet, the workflow name keeps its original case.
			String wfName = resourceReq.substring("/wf/".length());
				
			String maxAuth = request.getHeader("MAXAUTH");
			String maxuser = null;
			String maxpass = null;
			// The header bytes are decoded with the request's character encoding, or the platform
			// default when none is set. They are not decoded as UTF-8 as in the MOS servlet.
			String encoding = request.getCharacterEncoding();
			// process authentication header
			if (!WebAppEnv.useAppServerSecurity())
			{
				if (maxAuth != null && maxAuth.trim().length() > 0)
				{
					String authToken = encoding==null?new String(
							Base64.decode(maxAuth)):new String(
							Base64.decode(maxAuth),encoding);
					// A token with no colon makes the second nextToken throw, giving a 500.
					StringTokenizer strtk = new StringTokenizer(authToken, ":");
					maxuser  = strtk.nextToken(); 
					maxpass  = strtk.nextToken("").substring(1); 
				}
			}
			
			byte[] xmlData = handleBinaryData(request);
			
			responseMsg = invokeEJB(maxuser, maxpass, wfName, xmlData);

			// A null result sends no body.
			if (responseMsg != null)
			{
			    sendResponse(resp, new String(responseMsg, "UTF-8"));
			}
		}
		catch (Exception t)
		{
			if (integrationLogger.isErrorEnabled())
			{
				integrationLogger.error(
					"Error while processing the incoming transaction",
					t);
			}
			resp.sendError(500, t.getMessage());
		}
	}
	
	/**
	 * This method is provided to provide a user a sense that the servlet is
	 * running and ready for a transaction
	 * 
	 * @param req
	 * @param resp
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
	    sendResponse(resp, "Servlet is running. Please use HTTP POST to post data");
	}
	
	protected byte[] invokeEJB(String maxuser, String maxpass,
			String wfName, byte[] xmlData) 
	throws java.rmi.RemoteException, MXException
	{
		byte[] response = null;
		// Here a RemoteException is not followed by a rebind, so a stale handle persists until the
		// servlet is reinitialised.
		response = WebUtil.invokeWFEJB(maxuser, maxpass,
				ejbObject, wfName, xmlData, getServletConfig());
		return response;
	}
	
	/**
	 * Get the EJB binding for the WorkFlow Service.
	 * @throws MXException
	 */
	protected void loadEJBHandle() throws MXException
	{
		ejbObject = WebUtil.loadEJBHandle(WorkFlowServiceHome.class,
				"ejb/maximo/remote/wfservice",
				"ejb/maximo/local/wfservice");
	}
	
	/**
	 * Common routine to send a response the stream to the caller of this servlet
	 * 
	 * @param response
	 * @param message
	 * 
	 * @throws IOException
	 */
    protected void sendResponse(HttpServletResponse response, String message)
        throws IOException
    {
        // Charset kept as UTF-8 to match the decoding of the EJB reply in doPost.
        response.setContentType("text/plain; charset=UTF-8");
        response.setStatus(200);

        PrintWriter out = response.getWriter();
        out.println(message);
        out.flush();
    }
 
    /**
     * Read the binary data from the HTTP request.
     * 
     * @param request
     * @return 
     * 
     * @throws IOException
     */
	public byte[] handleBinaryData(HttpServletRequest request)
		throws IOException
	{
        byte[] data = readBinaryData(request.getInputStream());
	
        return data;
	}
	
	/**
	 * Read data from the servlet input stream.
	 * 
	 * @param input
	 * @return
	 * 
	 * @throws IOException
	 */
    private byte[] readBinaryData(InputStream input)
        throws IOException
    {
        BufferedInputStream inputStream = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
        byte[] buf = new byte[2048];
        int len;
        try
        {
            inputStream = new BufferedInputStream(input);

            // The whole body is read into memory without any limit; an empty body yields an empty
            // array.
            while ((len = inputStream.read(buf, 0, buf.length)) != -1) {
                baos.write(buf, 0, len);
            }

            return baos.toByteArray();
        }
        finally
        {
            // Closing the buffered wrapper closes the request stream too.
            if (inputStream != null)
            {
                inputStream.close();
            }
        }
    }
    
    /**
     * Method to provide information to user as to the purpose of this servlet
     * 
     * @return
     */
    public String getServletInfo() {
		  return "WF Servlet for accepting inbound HTTP Transactions";
	 }

}
