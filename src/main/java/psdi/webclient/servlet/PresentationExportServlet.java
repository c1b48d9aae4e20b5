/*
 * Serves an application's presentation XML as a download. The request path and event are checked
 * first. Next come the signed-in user of the HTTP session and that user's grant to the
 * application. Only then is the XML built by PresentationLoader and written as an attachment.
 */
package psdi.webclient.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.webclient.system.controller.PresentationLoader;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * Exports an application's presentation XML: /ui/&lt;APP&gt;.xml?event=exportxml&amp;targetid=&lt;APP&gt;,
 * the URL that the export of the application designer opens. The user is the one signed in to
 * the HTTP session, and only an application the user's profile grants is exported.
 */
public class PresentationExportServlet extends HttpServlet {

	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		String path = request.getServletPath();
		if (!"exportxml".equals(request.getParameter("event")) || !path.startsWith("/ui/")) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// Keeps the text between "/ui/" and the last four characters, so /ui/wotrack.xml gives
		// wotrack.
		String app = path.substring("/ui/".length(), path.length() - ".xml".length());
		String target = request.getParameter("targetid");
		// An empty name, a name with a slash, or a targetid that differs from the name other than
		// by case is answered as not found; a missing targetid is let through.
		if (app.length() == 0 || app.indexOf('/') >= 0 || (target != null && !target.equalsIgnoreCase(app))) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// With false, a request that has no session gets no new one, so it ends as forbidden.
		HttpSession session = request.getSession(false);
		MXSession mxs = session == null ? null : (MXSession) session.getAttribute(WebClientRuntime.MXSESSION_ATTRIBUTE);
		String xml;
		try {
			if (mxs == null || !mxs.isConnected() || !mxs.getProfile().getAppAuth(app.toUpperCase())) {
				response.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			xml = new PresentationLoader().exportXML(null, app);
		} catch (MXException e) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		response.setContentType("text/xml; charset=UTF-8");
		response.setHeader("Content-Disposition", "attachment; filename=" + app.toUpperCase() + ".xml");
		response.getWriter().write(xml);
	}
}
