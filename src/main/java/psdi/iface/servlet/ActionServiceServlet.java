/*
 * Receives HTTP POSTs addressed to /ss/<name> below the context path. It reads the whole request
 * body as bytes and passes the body, the name and any credentials decoded from the MAXAUTH header
 * to WebUtil.invokeActionEJB, using an EJB handle looked up in init. A non-null reply goes back as
 * UTF-8 plain text with status 200. Any Throwable raised while handling the request becomes a 500
 * carrying its message. The handle field is shared by every request on the servlet instance and is
 * replaced after a call fails with RemoteException.
 */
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

import psdi.iface.action.MAXActionServiceHome;
import psdi.iface.mic.MicUtil;
import psdi.iface.util.WebUtil;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.webclient.system.websession.WebAppEnv;

public class ActionServiceServlet extends HttpServlet
{

	/**
	 * Handle from WebUtil.loadEJBHandle; set in init, set again in invokeEJB after a
	 * RemoteException, and read by every POST.
	 */
	private Object ejbObject = null;

	private static final MXLogger integrationLogger =  MicUtil.INTEGRATIONLOGGER;

	public ActionServiceServlet()
	{
	}

	/**
	 * Throwing ServletException here keeps the container from putting the servlet into service
	 * when the handle cannot be loaded.
	 */
	public void init() throws ServletException
	{
		try {
			loadEJBHandle();
		}
		catch (Exception e) {
			if (integrationLogger.isErrorEnabled())
				integrationLogger.error("Unable to load EJB handle", e);
			throw new ServletException(e);
		}
		integrationLogger.debug("Successfully initialized MEAServlet for EJB");
	}

	public void doPost(HttpServletRequest request, HttpServletResponse resp)
	    throws ServletException, IOException
	{
		integrationLogger.debug("Entering doPost() of MEAServlet");
		byte responseMsg[] = null;
		try {
				String contentType = request.getContentType();
				String requestURI = request.getRequestURI(); // e.g. <context>/ss/service
				
                String resourceReq = requestURI;
                String contextPath = request.getContextPath();
                if(contextPath != null && !contextPath.equals (""))
                {
                    // With an empty context path resourceReq stays the whole request URI.
                    resourceReq = requestURI.substring (contextPath.length());
                }

				integrationLogger.debug("resourceReq="+resourceReq);
				integrationLogger.debug("Content-Type:" + contentType);
				integrationLogger.debug("RequestURI:" + requestURI);

				// The first four characters are dropped without checking that they are "/ss/", so
				// "/ss/MYSVC" gives "MYSVC" and "/ss/a/b" gives "a/b"; a path shorter than four
				// characters throws and ends as a 500.
				String appServiceName = resourceReq.substring("/ss/".length());
				
				// get the username/password if any
				String maxAuth= request.getHeader("MAXAUTH");
				String maxuser = null;
				String maxpass = null;
				// MAXAUTH is read only when the application server is not doing authentication.
				// The header is Base64 of "user:password", split at the first colon; a decoded
				// value without a colon throws and becomes a 500.
				if( !WebAppEnv.useAppServerSecurity() && maxAuth != null && maxAuth.trim().length()>0  )
				{
					String authToken = new String(Base64.decode(maxAuth),"UTF-8");
					int sep = authToken.indexOf(':');
					maxuser = authToken.substring(0, sep);
					// Everything after the first colon is the password, so "user:pa:ss" yields
					// user "user" and password "pa:ss"; both stay null when the header is absent
					// or blank.
					maxpass = authToken.substring(sep + 1);
				}

				byte xmlData[] = handleBinaryData(request);

				responseMsg = invokeEJB(maxuser,maxpass,appServiceName,xmlData);
				// With a null reply this servlet writes no body and sets no status itself.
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

	protected byte[] invokeEJB(String maxuser, String maxpass, String appServiceName,byte xmlData[])
	    throws RemoteException, MXException
	{
		byte response[] = null;
		try {

			response = WebUtil.invokeActionEJB(maxuser, maxpass, ejbObject, appServiceName,
			                                   xmlData, getServletConfig());
		}
		catch (RemoteException re) {
			// Only later requests use the fresh handle; this one still fails because the
			// RemoteException is rethrown, unless the reload throws MXException, which then
			// propagates instead.
			loadEJBHandle(); //reload the ejb
			throw re;
		}
		return response;
	}

	protected void loadEJBHandle()
	    throws MXException
	{
		ejbObject = WebUtil.loadEJBHandle(MAXActionServiceHome.class,
		                                  "ejb/maximo/remote/actionservice",
		                                  "ejb/maximo/local/actionservice");
	}

	protected void sendResponse(HttpServletResponse response, String message)
	    throws IOException
	{
		// The charset has to be set before getWriter is called for the writer to encode in UTF-8;
		// println also appends a line separator to the message.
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
			// Copies in chunks of up to 2048 bytes until end of stream, so an empty body gives a
			// zero-length array; closing the buffered wrapper also closes the request stream.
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
