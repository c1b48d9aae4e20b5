/*
 * Receives enterprise-service POSTs and works out the sender and the service name in three steps.
 * It tries the URL path first, then the SENDER and INTERFACE headers, then a configurable
 * ServiceIdentifier built from the body. Paths under /es run synchronously and paths under
 * /esqueue asynchronously. That flag, the names, the body and any credentials decoded from MAXAUTH
 * go to WebUtil.invokeEnterpriseEJB through an EJB handle looked up in init. A non-null reply is
 * returned as UTF-8 plain text, any Throwable becomes a 500, and the shared handle is replaced
 * after a RemoteException.
 */
package psdi.iface.servlet;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axiom.om.util.Base64;

import psdi.iface.gateway.MEAGatewayHome;
import psdi.iface.mic.MicUtil;
import psdi.iface.util.WebUtil;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.webclient.system.websession.WebAppEnv;

public class MEAServlet extends HttpServlet
{

	private Object ejbObject = null;

	/**
	 * Class name read from the SRVICEIDENTIFIERCLASS environment entry in init; null means there
	 * is no fallback identifier and getServiceIdentifier returns null.
	 */
	private String interpreterClassName = null;

	private static final MXLogger integrationLogger =  MicUtil.INTEGRATIONLOGGER;

	private static final String SRVICEIDENTIFIERCLASS = "SRVICEIDENTIFIERCLASS";

	public MEAServlet()
	{
	}

	public void init() throws ServletException
	{
		try {
			loadEJBHandle();
			interpreterClassName = WebAppEnv.getEnvEntryValue(
					SRVICEIDENTIFIERCLASS);
		}
		catch (Exception e) {
			if (integrationLogger.isErrorEnabled())
				integrationLogger.error("Unable to load EJB handle", e);
			throw new ServletException(e);
		}

		integrationLogger.debug("Successfully initialized MEAServlet for EJB");
	}
	
	/**
	 * Builds a new identifier on each call by reflection, so the named class needs a public
	 * constructor taking (byte[], HttpServletRequest) and must implement ServiceIdentifier. A
	 * missing class, a missing constructor or a wrong type all end as MXApplicationException
	 * "errorcreatesvcident".
	 */
	private ServiceIdentifier getServiceIdentifier(byte xmlData[],HttpServletRequest request) throws MXException {
		if (interpreterClassName == null)
			return null;
		try {
			Class clazz = Class.forName(interpreterClassName);
			Constructor cons = clazz.getConstructor(new Class[] {byte[].class,HttpServletRequest.class});
			ServiceIdentifier srvcIdent = (ServiceIdentifier)cons.newInstance(new Object[] {xmlData,request});			
			return srvcIdent;
		}
		catch (Exception e) {
			throw new MXApplicationException("iface","errorcreatesvcident", e);
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse resp)
	    throws ServletException, IOException
	{
		integrationLogger.debug("Entering doPost() of MEAServlet");
		byte responseMsg[] = null;
		try {
				String contentType = request.getContentType();
				String requestURI = request.getRequestURI(); // e.g. <context>/es/sender/service
				
                String resourceReq = requestURI;
                String contextPath = request.getContextPath();
                if(contextPath != null && !contextPath.equals (""))
                {
                    resourceReq = requestURI.substring (contextPath.length());
                }

				integrationLogger.debug("resourceReq="+resourceReq);
				integrationLogger.debug("Content-Type:" + contentType);
				integrationLogger.debug("RequestURI:" + requestURI);

				boolean synch = false;
				// The /esqueue test must come first because "/esqueue" also starts with "/es";
				// reversed, queued requests would run synchronously. "/esqueue/EXT/SVC" becomes
				// "EXT/SVC" with synch false.
				if (resourceReq.startsWith("/esqueue")) {
					if (resourceReq.equals("/esqueue") || resourceReq.equals("/esqueue/"))
						resourceReq = null;
					else
						resourceReq = resourceReq.substring("/esqueue/".length());

					synch = false;
				}
				else if (resourceReq.startsWith("/es")) {
					if (resourceReq.equals("/es") || resourceReq.equals("/es/"))
						resourceReq = null;
					else
						resourceReq = resourceReq.substring("/es/".length());

					synch = true;
				}
				// A path matching neither prefix is left as it is with synch false, so "/other/x"
				// is read as sender "other" and service "x".
				String extsysName = null;
				String entrService = null;
				// resourceReq is null only for a bare prefix such as "/es/", and then the names
				// come from the SENDER and INTERFACE headers.
				if (resourceReq == null) {
					extsysName = request.getHeader("SENDER");
					entrService = request.getHeader("INTERFACE");
				}
				else {
					// Empty segments are skipped and segments after the second are ignored, so
					// "EXT//SVC/extra" gives sender "EXT" and service "SVC"; "EXT" alone leaves
					// the service null.
					StringTokenizer strt = new StringTokenizer(resourceReq, "/");
					if (strt.hasMoreTokens()) {
						extsysName = strt.nextToken();
						if (strt.hasMoreTokens()) {
							entrService = strt.nextToken();
						}

					}
				}
				
				// get the username/password if any
				String maxAuth= request.getHeader("MAXAUTH");
				String maxuser = null;
				String maxpass = null;
				if( !WebAppEnv.useAppServerSecurity() && maxAuth != null && maxAuth.trim().length()>0  )
				{
					String authToken = new String(Base64.decode(maxAuth),"UTF-8");
					// For "user:pa:ss" the first token is "user"; nextToken("") then returns the
					// rest from the colon, ":pa:ss", and substring(1) drops that colon to give
					// "pa:ss". A decoded value with nothing after the user throws
					// NoSuchElementException and ends as a 500.
					StringTokenizer strtk = new StringTokenizer(authToken, ":");
					maxuser = strtk.nextToken();
					maxpass = strtk.nextToken("").substring(1);
				}

				// The body is read before the names are resolved because a ServiceIdentifier is
				// constructed from these bytes.
				byte xmlData[] = handleBinaryData(request);

				// fall back to the configured service identifier when sender or service is missing
				if (extsysName == null || extsysName.trim().length() == 0 || entrService == null || entrService.trim().length() == 0) {
					// Blank or whitespace-only names count as missing. Only the missing ones are
					// taken from the identifier, and with no identifier class configured the
					// request fails with "noservidimpl".
					ServiceIdentifier servIdImpl = getServiceIdentifier(xmlData,request);
					if (servIdImpl == null)
						throw new MXApplicationException("iface","noservidimpl");
					if (extsysName == null || extsysName.trim().length() == 0)
						extsysName = servIdImpl.getSenderName();
					if (entrService == null || entrService.trim().length() == 0)
						entrService = servIdImpl.getServiceName();
				}
				// synch is true only for paths under /es, not /esqueue or any other path.
				responseMsg = invokeEJB(maxuser,maxpass,extsysName, entrService,
				                        xmlData, synch);
				if (responseMsg != null) {
					sendResponse(resp,new String(responseMsg,"UTF-8"));
				}

		}
		catch (Throwable t) {
			if (integrationLogger.isErrorEnabled())
				integrationLogger.error("Error while processing the incoming transaction",t);

			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,t.getMessage());
		}
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp)
	    throws javax.servlet.ServletException, java.io.IOException
	{
		sendResponse(resp,"Servlet is running. Please use HTTP POST to post data");
	}

	protected byte[] invokeEJB(String maxuser, String maxpass, String extsysName,
	                           String entrService, byte xmlData[], boolean synch)
	    throws RemoteException, MXException
	{
		byte response[] = null;
		try {
			response = WebUtil.invokeEnterpriseEJB(maxuser, maxpass, ejbObject,
					                      extsysName, entrService,
					                      xmlData, synch, getServletConfig());			
		}
		catch (RemoteException re) {
			// Only later requests use the reloaded handle; this one still fails with the rethrown
			// exception.
			loadEJBHandle(); //reload the ejb
			throw re;
		}
		return response;
	}

	protected void loadEJBHandle()
	    throws MXException
	{
		ejbObject = WebUtil.loadEJBHandle(MEAGatewayHome.class,
		                                  "ejb/maximo/remote/enterpriseservice",
		                                  "ejb/maximo/local/enterpriseservice");
	}

	protected void sendResponse(HttpServletResponse response, String message)
	    throws IOException
	{
		// Setting the charset before getWriter makes the writer encode in UTF-8.
		response.setContentType("text/plain; charset=UTF-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
		out.println(message);
		out.flush();
	}

	public byte[] handleBinaryData(HttpServletRequest request)
	    throws IOException
	{
		byte data[] = readBinaryData(request.getInputStream());

		return data;
	}

	private byte[] readBinaryData(InputStream input)
	    throws IOException
	{
		BufferedInputStream inputStream = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
		byte buf[] = new byte[2048];
		int len;
		try {
			inputStream = new BufferedInputStream(input);
			// Reads up to 2048 bytes per pass until end of stream; an empty body yields a
			// zero-length array, and closing the buffer closes the request stream.
			while ((len = inputStream.read(buf, 0, buf.length)) != -1) {
				baos.write(buf, 0, len);
			}
			return baos.toByteArray();
		}
		finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	public String getServletInfo()
	{
		return "Integration Servlet for accepting inbound HTTP Transactions";
	}

}
