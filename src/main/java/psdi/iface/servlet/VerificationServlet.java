/*
 * Acts as a connectivity check with no state: a GET always gets status 200 and a fixed plain-text
 * "ready" message, and a POST always gets 405.
 */
package psdi.iface.servlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import psdi.iface.mic.MicUtil;
import psdi.util.logging.MXLogger;

public class VerificationServlet extends HttpServlet 
{
	 /** logger for the integration module */
	 protected final static MXLogger integrationLogger = MicUtil.INTEGRATIONLOGGER; 
	 
	 public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException , IOException
	 {
		 String reqURI = req.getRequestURI();
		 
		 integrationLogger.debug("VerificationServlet, requestURI="+reqURI);
		 // The message is the same for every request; the request URI is used only in the debug
		 // log.
		 String returnData = "This Webapp is ready to receive request";
		 
		 resp.setStatus(HttpServletResponse.SC_OK);
		 resp.setContentType("text/plain");
		 PrintWriter pw = resp.getWriter();
		 pw.write(returnData);
		 pw.flush();
	 }
	 
	 public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException , IOException
	 {
		// A POST carries no payload handling here and is refused with status 405.
		resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);		
	 }
	 
	 public String getServletInfo() {
				  return "Integration Servlet for verifying connectivity";
	 }
	 
}
