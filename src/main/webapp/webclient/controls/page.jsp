<%-- The page control: a block holding its components and child controls. The application's page
     is the whole document: after its own contents come the dialogs opened over it. --%>
<%@ page import="java.util.List,psdi.webclient.system.controller.*" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
PageInstance control = (PageInstance) session.getAttribute("currentcontrol");
AppInstance app = control.getAppInstance();
boolean appPage = app != null && app.getApplicationPage() == control;
String label = control.getProperty("label");
if (appPage) { %><!DOCTYPE html>
<html><head><title><%= esc(app.getProperty("label")) %></title><link rel="stylesheet" href="<%= request.getContextPath() %>/webclient/skins/maximo.css"></head><body>
<% } %><div class="page" id="<%= control.getRenderId() %>"><%
if (label != null && label.length() > 0) { %><h3><%= esc(label) %></h3><% }
out.flush();
for (Object c : control.getComponents()) ((ComponentInstance) c).render();
out.flush();
control.renderChildren();
%></div>
<% if (appPage) {
	out.flush();
	List<PageInstance> pages = app.getPageStack();
	for (int i = 1; i < pages.size(); i++)
		pages.get(i).render();
	// The URLs that the application asked to open (AppInstance.openURL), opened once.
	List<java.util.Hashtable> urls = (List<java.util.Hashtable>) app.get("openMultipleUrls");
	app.remove("openMultipleUrls");
	if (urls != null) for (java.util.Hashtable u : urls) {
		String url = (String) u.get("openUrl"); %><a class="openurl" href="<%= esc(url) %>" target="<%= esc((String) u.get("openWindowId")) %>"><%= esc(url) %></a><script>window.open("<%= esc(url) %>", "<%= esc((String) u.get("openWindowId")) %>");</script>
<%	}
%></body></html>
<% } %>
<% } catch (Exception e) { throw new ServletException(e); } %>
