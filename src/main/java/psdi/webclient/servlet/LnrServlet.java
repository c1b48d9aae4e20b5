/*
 * Hands each GET request to the RESTClientSession tied to the caller's WebClientSession, after
 * setting no-cache headers and a content type chosen by the session's debug level. Without a
 * session it answers 400 with a plain message, and any exception thrown while handling is sent
 * back as a 500 plain-text stack trace.
 */
package psdi.webclient.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import psdi.webclient.beans.linear.RESTClientSession;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

public class LnrServlet extends HttpServlet {

	@Override
	protected final void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		WebClientSession wcs = WebClientRuntime.getWebClientRuntime().getWebClientSession(request);
		if (wcs == null) {
			response.setStatus(400);
			response.getWriter().append("No WebClientSession available, unable to process request. Check the uisessionid.");
			return;
		}
		try {
			RESTClientSession restSession = RESTClientSession.getInstance(wcs);
			// Any debug level above zero switches the body to text/plain; zero or below gives
			// application/json.
			if (wcs.getDebugLevel() > 0) {
				response.setContentType("text/plain"); //$NON-NLS-1$
			} else {
				response.setContentType("application/json"); //$NON-NLS-1$
			}
			response.setHeader("Pragma", "No-cache"); //$NON-NLS-1$ //$NON-NLS-2$
			response.setDateHeader ("Expires", 0); //$NON-NLS-1$
			response.setHeader("Cache-Control", "no-cache"); //$NON-NLS-1$ //$NON-NLS-2$
			restSession.handleRequest(request, response);
		} catch (Exception ex) {
			ex.printStackTrace();
			// The status and content type only take effect if handleRequest has not already
			// committed the response.
			response.setStatus(500);
			response.setContentType("text/plain"); //$NON-NLS-1$
			ex.printStackTrace(response.getWriter());
			response.flushBuffer();
		}
		
	}
	
	

}
