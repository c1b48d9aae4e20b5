<%-- The scheduler's viewer control: where the viewer of the Gantt chart is loaded, the addresses of
     the scheduler servlet that it reads the project's model, its user interface settings and the
     server's time from, with the page's UI session; the project's stored activity filter; and the
     error the viewer last reported. --%>
<%@ page import="psdi.webclient.system.controller.*, psdi.mbo.MboRemote, com.ibm.tivoli.maximo.skd.control.SKDViewerControl" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
SKDViewerControl control = (SKDViewerControl) session.getAttribute("currentcontrol");
AppInstance app = control.getWebClientSession().getCurrentApp();
app.put("skdviewerId", control.getId());
Object uisessionid = control.getWebClientSession().getUISessionID();
MboRemote project = control.getDataBean() == null ? null : control.getDataBean().getMbo();
String base = request.getContextPath() + "/skd";
String session_ = "?uisessionid=" + uisessionid;
%><div class="skdviewer" id="<%= control.getRenderId() %>" data-servlet="<%= esc(base) %>" data-uisessionid="<%= uisessionid %>" data-refresh="<%= control.needToRefreshProjectData() %>"><%
if (project != null) {
  String id = String.valueOf(project.getUniqueIDValue());
%><h3>Gantt View: <%= esc(project.getString("name")) %></h3>
<object class="skdviewer-applet" data-project="<%= id %>" data-filter="<%= esc(project.getString("skdactivityqbe")) %>" data-model="<%= esc(base + "/project/" + id + session_) %>" data-uiinfo="<%= esc(base + "/uiinfo" + session_) %>" data-servertime="<%= esc(base + "/servertime" + session_) %>" data-modelchanges="<%= esc(base + "/modelchanges") %>" data-configchanges="<%= esc(base + "/configchanges") %>" data-skdaction="<%= esc(base + "/skdaction") %>"><a href="<%= esc(base + "/project/" + id + session_) %>">Project model</a></object><%
}
if (control.getError() != null) { %><p class="error"><%= esc(control.getError()) %></p><% }
%></div>
<% } catch (Exception e) { throw new ServletException(e); } %>
