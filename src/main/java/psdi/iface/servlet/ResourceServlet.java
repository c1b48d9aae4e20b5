/*
 * Serves WSDL and schema documents to HTTP GET callers and rejects POST. Start-up fills the
 * deployed-service registry cache only when the "mxe.int.containerdeploy" property is set to
 * something other than "0". Each GET removes the context path, uses the "/wsdl" or "/schema"
 * prefix to choose the lookup, and writes the result as text/xml. Any MXException raised along the
 * way, including a bad path, becomes a 404.
 */
package psdi.iface.servlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import psdi.iface.mic.MicUtil;
import psdi.iface.webservices.WSRegistryCache;
import psdi.iface.webservices.WebServicesUtil;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

public class ResourceServlet extends HttpServlet 
{
	 /** logger for the integration module */
	 protected final static MXLogger integrationLogger = MicUtil.INTEGRATIONLOGGER; 
	 
	 public void init() throws ServletException 
	{
		try 
		{
			String useJaxws = MXServer.getMXServer().getProperty("mxe.int.containerdeploy");
			// When the property is missing or "0", init returns before loading the cache, so the
			// success debug message is not logged either.
			if(useJaxws == null || useJaxws.equals("0")) {
				return;
			}
			WSRegistryCache.getInstance().loadDeployedServices(
							getServletConfig());					
		}
		catch (Exception e) 
		{
			if (integrationLogger.isErrorEnabled()) 
			{
				integrationLogger.error("Unable to load EJB handle", e);
			}
			throw new ServletException(e);
		}

		integrationLogger.debug("Successfully initialized MEAStartupServlet for EJB");
	 }
	 
	 public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException , IOException
	 {
		 String reqURI = req.getRequestURI();
		 
		 integrationLogger.debug("ResourceServlet, requestURI="+reqURI);
		 String resourceReq = reqURI;
		 String contextPath = req.getContextPath();
		 if ( contextPath != null && !contextPath.equals("") )
		 {
			// With an empty context path the resource stays the whole request URI.
			resourceReq = reqURI.substring(contextPath.length());
		 }
		 
		 integrationLogger.debug("resourceReq="+resourceReq);
		 
		String returnData = "";
		String resourceName = "";
		 
		try {
			 
			 if ( resourceReq.startsWith("/wsdl") )
			 {
				 // "/wsdl" has five characters and index 6 also skips the one after it, so
				 // "/wsdl/Foo" yields "Foo"; anything of length 6 or less has no name and is
				 // rejected.
				 if (resourceReq.length() <= 6 )
					 throw new MXApplicationException("iface","invalid_resource",
					 new String[] { reqURI });
				 
				 resourceName = resourceReq.substring(6);
				 
				 returnData = WebServicesUtil.getWsdl(resourceName);
			 } 
			 else if ( resourceReq.startsWith("/schema") )
			 {
				 // Same rule as for WSDL: "/schema" has seven characters, so "/schema/Foo" gives
				 // substring(8) = "Foo".
				 if (resourceReq.length() <= 8 )
					 throw new MXApplicationException("iface","invalid_resource",
					 new String[] { reqURI });
				 
				 resourceName = resourceReq.substring(8);
				 
				 returnData = WebServicesUtil.getSchema(resourceName);
			 } 
			 else
			 {
				// Any path with neither prefix is answered as an invalid resource.
				throw new MXApplicationException("iface","invalid_resource", new String[] { reqURI });		
			 }
			 
			 // A lookup that returns null or an empty string is treated as a missing resource and
			 // ends up as a 404 in the catch below.
			 if ( returnData == null || returnData.equals("") )
				 throw new MXApplicationException("iface","error_obtain_resource", 
						 new String[] { reqURI });
			 
			 resp.setStatus(HttpServletResponse.SC_OK);
			 resp.setContentType("text/xml");
			 PrintWriter pw = resp.getWriter();
			 pw.write(returnData);
			 pw.flush();
			 
			} 
			catch (MXException mxe)
			{
				if ( integrationLogger.isErrorEnabled() )
					integrationLogger.error("Error obtaining resource:"+mxe.getMessage(), mxe);
					
				// Only MXException is caught here, so an unknown prefix, a missing name and an
				// empty lookup all get 404 with the exception message.
				resp.sendError(HttpServletResponse.SC_NOT_FOUND, mxe.getMessage());
			}
	 }
	 
	 public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException , IOException
	 {
		resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);		
	 }
	 
	 public String getServletInfo() {
				  return "MEA Servlet for returning webservice resources (wsdl, schema)";
	 }
	 
}
