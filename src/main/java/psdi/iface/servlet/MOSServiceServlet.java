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
import psdi.iface.mos.MOSServiceHome;
import psdi.iface.util.WebUtil;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.webclient.system.websession.WebAppEnv;

/**
 * 
 * Servlet(Endpoint) that resides on the server to accept inbound mos transactions
 * over HTTP.
 * 
 * This class is the http tunneling class for the MOSService EJB.
 * 
 *
 */
public class MOSServiceServlet extends HttpServlet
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
	 * This method is responsible for making a method call on the 'mos local call object'.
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
				// With an empty context path the resource stays the whole request URI.
				resourceReq = requestURI.substring(contextPath.length());
			}
				
			integrationLogger.debug("resourceReq=" +resourceReq);
			integrationLogger.debug("Content-Type:"+contentType);
			integrationLogger.debug("RequestURI:"+requestURI);
				
			// Everything after the fixed four-character "/os/" prefix is the service name; the
			// prefix itself is not checked. For "/os/mxasset" the name becomes "MXASSET" after
			// upper-casing.
			String mosName = resourceReq.substring("/os/".length());
			mosName = mosName.toUpperCase();
				
			String maxAuth = request.getHeader("MAXAUTH");
			String maxuser = null;
			String maxpass = null;
			// process authentication header
			if (!WebAppEnv.useAppServerSecurity())
			{
				// The header is expected to hold Base64 of "user:password". A token without a
				// colon makes the second nextToken throw, which surfaces as a 500 from the catch
				// below.
				if (maxAuth != null && maxAuth.trim().length() > 0)
				{
					String authToken = new String(
							Base64.decode(maxAuth), "UTF-8");
					// The password is everything after the first colon.
					StringTokenizer strtk = new StringTokenizer(authToken, ":");
					maxuser  = strtk.nextToken(); 
					maxpass  = strtk.nextToken("").substring(1); 
				}
			}
			
			byte[] xmlData = handleBinaryData(request);
			
			responseMsg = invokeEJB(maxuser, maxpass, mosName, xmlData);

			// A null reply from the EJB sends no body, leaving the response status to the
			// container default.
			if (responseMsg != null)
			{
			    sendResponse(resp, new String(responseMsg, "UTF-8"));
			}
		}
		catch (Throwable t)
		{
			if (integrationLogger.isErrorEnabled())
			{
				integrationLogger.error(
					"Error while processing the incoming transaction",
					t);
			}
			// Catching Throwable means even Errors end as a 500 carrying the exception message,
			// which may be null.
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
	
	/**
	 * Invoke the EJB for MOS with MAXUSER and MAXPASS. Tries to load the EJB binding again in case of a RemoteException.
	 * @param maxuser
	 * @param maxpass
	 * @param mosName
	 * @param xmlData
	 * @return
	 * @throws RemoteException
	 * @throws MXException
	 */
	protected byte[] invokeEJB(String maxuser, String maxpass,
			String mosName, byte[] xmlData) 
	throws java.rmi.RemoteException, MXException
	{
		byte[] response = null;
		try
		{
			response = WebUtil.invokeMosEJB(maxuser, maxpass,
					ejbObject, mosName, xmlData, getServletConfig());
		}
		catch (RemoteException re)
		{
			//Attempt to rebind to the EJB
			loadEJBHandle();
			// rethrow the exception to the caller
			throw re;
		}
		return response;
	}
	
	/**
	 * Get the EJB binding for the MOS Service.
	 * @throws MXException
	 */
	protected void loadEJBHandle() throws MXException
	{
		// The remote and local JNDI names are both passed and the choice between them is made
		// inside WebUtil.
		ejbObject = WebUtil.loadEJBHandle(MOSServiceHome.class,
				"ejb/maximo/remote/mosservice",
				"ejb/maximo/local/mosservice");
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
        // The charset must match the UTF-8 decoding used in doPost so the reply text round-trips
        // unchanged.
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

            // The whole body is buffered in memory with no size limit; an empty body gives a
            // zero-length array.
            while ((len = inputStream.read(buf, 0, buf.length)) != -1) {
                baos.write(buf, 0, len);
            }

            return baos.toByteArray();
        }
        finally
        {
            // Closing the buffered wrapper also closes the request input stream it wraps.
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
		  return "Integration Servlet for accepting inbound HTTP Transactions";
	 }

}
