package psdi.webclient.servlet;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import psdi.webclient.controls.ControlServletRequestHandler;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

/**
 * Runs the handleServletRequest method of a control on the caller's current app, found by the
 * "controlid" parameter. GET and POST are handled the same way.
 */
public class ControlInterfaceServlet extends HttpServlet {

	String messageGroup = "ui"; //$NON-NLS-1$
	
	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		handleRequest(request, response);
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		handleRequest(request, response);
	}
	
	/**
	 * Finds the requested control and lets it handle the servlet request.
	 */
	private void handleRequest(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {

		//Get the UI session id from the querystring
		String sessionId = request.getParameter("uisessionid");  //$NON-NLS-1$
		// The session is looked up before the uisessionid check so that every error below,
		// including "nosession", gets its message through it.
		WebClientSession wcs = WebClientRuntime.getWebClientRuntime().getWebClientSession(request);
		if (sessionId != null) {
        	
        	//Find the control by id
        	PageInstance currentPage = wcs.getCurrentApp().getCurrentPage();			
			String controlId = request.getParameter("controlid"); //$NON-NLS-1$
			if (controlId != null) {
				// The current page is searched first. On a miss, every page in the app's page
				// stack is tried and the first match wins.
				Object control = currentPage.getControlInstance(controlId);
				if (control == null) {
					PageInstance pi = null;
					//Look through the page stack to see if the control can be found
					for (Iterator<PageInstance> itr = wcs.getCurrentApp().getPageStack().iterator();
					itr.hasNext();) {
						pi = itr.next();
						control = pi.getControlInstance(controlId);
						if (control != null) break;  
					}
				}
				
				//Send the request to the control to handle it
				if (control instanceof ControlServletRequestHandler) {
					boolean requestHandled = ((ControlServletRequestHandler)control)
												.handleServletRequest(getServletContext(), request, response);
					// A false return from the control becomes a ServletException, not an empty
					// response.
					if (!requestHandled) {
						throw new ServletException(wcs.getMessage(messageGroup, "requestnothandled"));
					}
				}
				else {
					throw new ServletException(wcs.getMessage(messageGroup, "notControlServletRequestHandler")); 
				}
				
			}
			else {	
				//No control id, throw exception
				throw new ServletException(wcs.getMessage(messageGroup, "nocontrolid"));
			}
		}
		else {
			//No Session, throw exception
			throw new ServletException(wcs.getMessage(messageGroup, "nosession")); 
		}
	}

}
