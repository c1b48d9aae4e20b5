/*
 * Serves a scheduler viewer over HTTP by exchanging Java-serialized objects. GET requests strip
 * the context and servlet path from the URI and use what is left to choose a result. That result
 * is a project's Gantt model, UI info or the server's date, fetched from the "SCHEDULER" service
 * reached through the MXSession held in the HTTP session. POST requests read model changes, config
 * changes or an action object through a class-filtered object stream. They pass it to a
 * per-session service bean, which is looked up once and then kept as a session attribute. Action
 * results and action failures both go back serialized, while other POST failures get a 500 status.
 */
package com.ibm.tivoli.maximo.skd.servlet;

import com.ibm.tivoli.maximo.skd.model.AppletActionObject;
import com.ibm.tivoli.maximo.skd.model.GanttConfigChanges;
import com.ibm.tivoli.maximo.skd.model.GanttModelChanges;
import com.ibm.tivoli.maximo.skd.model.ISKDUIInfo;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceBeanRemote;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceRemote;

import ilog.views.gantt.IlvGanttModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import psdi.util.MXSession;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

public class SKDServlet extends HttpServlet {
	/**
	 * The classes that the viewer's posted objects carry: the scheduler's own, the Gantt
	 * library's, strings, boxed values, dates and collections. Any other class is refused.
	 */
	private static final ObjectInputFilter POSTED_CLASSES = ObjectInputFilter.Config.createFilter(
		"com.ibm.tivoli.maximo.skd.**;ilog.views.gantt.**;java.lang.Object;java.lang.String;java.lang.Boolean;"
		+ "java.lang.Character;java.lang.Number;java.lang.Byte;java.lang.Short;java.lang.Integer;java.lang.Long;"
		+ "java.lang.Float;java.lang.Double;java.util.Date;java.sql.Timestamp;java.util.ArrayList;java.util.HashMap;"
		+ "java.util.LinkedHashMap;java.util.HashSet;java.util.LinkedHashSet;java.util.Map$Entry;!*");

	public SKDServlet() {
		super();
	}

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException {
		/*
		 * URI is "{context-path}{servlet-path}/...."
		 */
		String requestURI  = request.getRequestURI();
		String contextPath = request.getContextPath();
		String servletPath = request.getServletPath();

        WebClientRuntime wcr = WebClientRuntime.getWebClientRuntime();
		WebClientSession wcs = wcr.getWebClientSession(request);

		if (wcs.getDebug()) {
			System.out.println("Request URI = " + requestURI);
			System.out.println("Context Path = " + contextPath);
			System.out.println("Servlet Path = " + servletPath);
		}
		String pathToRemove = contextPath + servletPath;
		// Example: context "/maximo", servlet "/skd" and URI "/maximo/skd/project/P1" leave
		// "/project/P1", which gives projectId "P1" below.
		String path = requestURI.substring(pathToRemove.length());
		// With nothing after the servlet path, the method returns without writing a body.
		if (path.length() <= 0)
			return;
		
		MXSession mxSession = (MXSession) request.getSession().getAttribute("MXSession");
		// Without a logged-in MXSession, the request also ends silently with an empty response.
		if (mxSession == null)
			return;
		try {
			// Matching is by prefix, so "/uiinfo/x" is treated like "/uiinfo". A path matching
			// none of the three prefixes gets no body.
			if (path.startsWith("/project/")) {
				String projectId = path.substring("/project/".length()); 
				if (wcs.getDebug()) {
					System.out.println("ProjectId = " + projectId);
				}
				SKDAppServiceRemote skdService = (SKDAppServiceRemote) mxSession.lookup("SCHEDULER");
				IlvGanttModel model = skdService.getModel(mxSession.getUserInfo(), projectId);
				writeObjectToResponseStream(model, response);
			} else if (path.startsWith("/uiinfo")) {
				SKDAppServiceRemote skdService = (SKDAppServiceRemote) mxSession.lookup("SCHEDULER");
				ISKDUIInfo skdUIInfo = skdService.getSKDUIInfo(mxSession.getUserInfo());
				writeObjectToResponseStream(skdUIInfo, response);
			} else if (path.startsWith("/servertime")) {
				SKDAppServiceRemote skdService = (SKDAppServiceRemote) mxSession.lookup("SCHEDULER");
				Date serverTime = skdService.getServerDate();
				writeObjectToResponseStream(serverTime, response);
			}
		} catch (Exception ex) {
			// Failures are only printed, so the client sees whatever response state exists at that
			// point, usually an empty body.
			ex.printStackTrace();
		}
	}

	protected void writeObjectToResponseStream(Object object, HttpServletResponse response) throws IOException {
		// The object is serialized fully into memory first, so its byte count is known before the
		// content length is set and anything is written to the client.
		ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
		DataOutputStream dos1 = new DataOutputStream(bos1);
		ObjectOutputStream oos = new ObjectOutputStream(dos1);
		oos.writeObject(object);
		oos.flush();
		dos1.flush();
		bos1.flush();
		bos1.size();
		byte[] responseData = bos1.toByteArray();
		response.setContentType("application/octet-stream");
		response.setContentLength(responseData.length);
		DataOutputStream respDos = new DataOutputStream(response.getOutputStream());
		respDos.write(responseData);
		respDos.flush();
	}

	/** A stream of the posted objects that reads only the classes of POSTED_CLASSES. */
	protected ObjectInputStream createObjectInputStream(InputStream is) throws IOException {
		// The filter is set before any readObject call, and it is checked for every class in the
		// object graph. A refused class makes readObject throw, and that exception reaches the
		// catch in doPost.
		ObjectInputStream ois = new ObjectInputStream(is);
		ois.setObjectInputFilter(POSTED_CLASSES);
		return ois;
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException {
		/*
		 * URI is "{context-path}{servlet-path}/...."
		 */
		String requestURI  = request.getRequestURI();
		String contextPath = request.getContextPath();
		String servletPath = request.getServletPath();
		String pathToRemove = contextPath + servletPath;
		String path = requestURI.substring(pathToRemove.length());
		if (path.length() <= 0)
			return;

		try {
			// Keep a local reference to the service bean for this request.
			SKDAppServiceBeanRemote serviceBean = getSKDAppServiceBean(request.getSession());
			if (serviceBean == null) {
				// This exception is caught below like any other. A "/skdaction" request therefore
				// gets it back serialized, and every other path gets a 500.
				throw new ServletException("Reference to SKDAppServiceBean is not available.");
			}
			InputStream is = request.getInputStream();
			if (path.startsWith("/modelchanges")) {
				// Model changes are deserialized straight from the request stream. The cast throws
				// if the posted object is of another type.
				ObjectInputStream ois = createObjectInputStream(is);
				GanttModelChanges modelChanges = (GanttModelChanges) ois.readObject();
				serviceBean.addModelChanges(modelChanges);
				return;
			} else if (path.startsWith("/configchanges")){
				// Config changes are first buffered whole, in 1024-byte reads until read returns
				// -1, and only then deserialized from memory.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				DataInputStream dis = new DataInputStream(is);
				while (true) {
					int bytesRead = dis.read(buf);
					if (bytesRead < 0) {
						break;
					}
					bos.write(buf, 0, bytesRead);
				}
				bos.flush();
				byte[] data = bos.toByteArray();
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				ObjectInputStream ois = createObjectInputStream(bis);
				GanttConfigChanges configChanges = (GanttConfigChanges) ois.readObject();
				serviceBean.setConfigChanges(configChanges);
				return;
			} else if (path.startsWith("/skdaction")) {
				// The action id is the text after "/skdaction/", so "/skdaction/save" gives
				// "save". A path of exactly "/skdaction" is shorter than that prefix, so substring
				// throws and the exception is returned serialized.
				String actionId = path.substring("/skdaction/".length());
				ObjectInputStream ois = createObjectInputStream(is);
				Object readObj = ois.readObject();
			    // A posted object that is not an AppletActionObject throws ClassCastException
			    // here, and that exception goes back to the client.
			    AppletActionObject v = (AppletActionObject) readObj;
			    Object actionObj = v.getActionObject();
			    String projectId = v.getProjectId();
			    boolean saveBeforeAction = v.isSaveNeededBeforeAction();
				MXSession mxSession = (MXSession) request.getSession().getAttribute("MXSession");
				// When the MXSession or project id is missing, nothing is written and the viewer
				// receives an empty response.
				if ((mxSession != null) && (projectId != null) && (actionId != null)) {
					SKDAppServiceRemote skdService = (SKDAppServiceRemote) mxSession.lookup("SCHEDULER");
					// The session's service bean is passed along, so the action can use the
					// changes posted earlier in this session.
					Object retObj = skdService.performSkdAction(projectId, mxSession.getUserInfo(), actionId, actionObj, saveBeforeAction, serviceBean);
					writeObjectToResponseStream(retObj, response);
				}
				return;
			}
		} catch (Exception ex) {
			// For actions, the exception itself is serialized as the response body so the viewer
			// can read the failure. Other paths get only the status code.
			if (path.startsWith("/skdaction")) {
				writeObjectToResponseStream(ex, response);
			} else {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			ex.printStackTrace();
		}
	}

	public SKDAppServiceBeanRemote getSKDAppServiceBean(HttpSession session) {
		// After the first successful lookup, later requests in the same HTTP session reuse the
		// stored bean.
		Object obj = session.getAttribute("com.ibm.tivoli.maximo.skd.service.SKDAppServiceBean");
		if (obj != null) {
			return (SKDAppServiceBeanRemote)obj;
		} else {
			MXSession mxSession = (MXSession) session.getAttribute("MXSession");
			if (mxSession == null)
				return null;
			try {
				SKDAppServiceRemote skdAppServiceRemote = (SKDAppServiceRemote) mxSession.lookup("SCHEDULER");
				SKDAppServiceBeanRemote skdAppServiceBeanRemote = skdAppServiceRemote.getSKDAppServiceBean(mxSession.getUserInfo());
				// The bean is stored under the same key read above, which makes the remote lookup
				// happen once per session.
				session.setAttribute("com.ibm.tivoli.maximo.skd.service.SKDAppServiceBean", skdAppServiceBeanRemote);
				return skdAppServiceBeanRemote;				
			} catch (Exception ex) {
				// A failed lookup is not stored, so the next request tries again. This one falls
				// through to return null.
				ex.printStackTrace();
			}
		}
		return null;
	}
}
