<%-- The page control: a block holding its components and child controls. The application's page
     is the whole document: after its own contents come the dialogs opened over it; where an
     application link is pending, the document sends the browser on to it. --%>
<%@ page import="java.util.List,psdi.webclient.system.controller.*" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
PageInstance control = (PageInstance) session.getAttribute("currentcontrol");
AppInstance app = control.getAppInstance();
boolean appPage = app != null && app.getApplicationPage() == control;
// An application link (gotoApplink) left for this request: the browser is sent on to it
String redirect = appPage ? app.getRedirectURL() : null;
if (redirect != null) {
	app.setRedirectURL(null); %><!DOCTYPE html>
<html><head><meta http-equiv="refresh" content="0; url=<%= esc(redirect) %>"></head><body><a class="applink" href="<%= esc(redirect) %>">Continue</a></body></html><%
	return;
}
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
	// the URLs that the application queued (openURL) open once, each in its window; a URL may
	// come with its query made safe already (makesafevalue)
	java.util.Vector<java.util.Hashtable> urls = (java.util.Vector<java.util.Hashtable>) app.remove("openMultipleUrls");
	if (urls != null) {
		for (java.util.Hashtable u : urls) { %><a class="openurl" href="<%= esc(psdi.webclient.system.runtime.WebClientRuntime.decodeSafevalue((String) u.get("openUrl"))) %>" target="<%= "true".equals(u.get("openNewWindow")) ? esc((String) u.get("openWindowId")) : "_self" %>"></a><% } %>
<script>document.querySelectorAll("a.openurl").forEach(function(a) { window.open(a.href, a.target); });</script>
<% }
	// a report that a bean asked to open (spawnreport: its URL in redir), once
	java.util.Hashtable spawn = (java.util.Hashtable) app.remove("spawnreport");
	if (spawn != null && spawn.get("redir") != null) { %><a class="openurl" href="<%= esc((String) spawn.get("redir")) %>" target="_blank"></a>
<script>window.open(document.querySelector("a.openurl:last-of-type").href, "_blank");</script><% }
%></body></html>
<% } %>
<% } catch (Exception e) { throw new ServletException(e); } %>
