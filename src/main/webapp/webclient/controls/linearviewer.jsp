<%-- The linear viewer control, while the current record is a linear asset on a tab that it is shown on: where the viewer is loaded,
     with the address of the linear view's servlet (/lnr) and the page's UI session, and a link to the asset's work orders there. --%>
<%@ page import="psdi.webclient.system.session.WebClientSession, psdi.webclient.controls.LinearViewer" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
LinearViewer control = (LinearViewer) session.getAttribute("currentcontrol");
if (control.isVisibleOnCurrentTab()) {
  WebClientSession wcs = control.getWebClientSession();
  String lnr = wcs.getMaximoRequestContextURL() + "/lnr";
%><object class="linearviewer" id="<%= control.getRenderId() %>" data-viewer="<%= esc(control.buildUrl(wcs, request.getContextPath(), "/lnr", "/webclient/linear/LinearViewer.swf")) %>"><a href="<%= esc(lnr + "/workorders?uisessionid=" + wcs.getUISessionID()) %>"><%= esc(control.getProperty("label")) %></a></object><%
}
%>
<% } catch (Exception e) { throw new ServletException(e); } %>
