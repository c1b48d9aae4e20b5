<%-- The report list portlet: a page of its reports, each a button that opens the report (event openreport, value name$app$number), and the page buttons (event scroll, value previous or next). --%>
<%@ page import="java.util.*,psdi.webclient.system.controller.*,psdi.webclient.controls.*" %><%! static String esc(Object s) { return s == null ? "" : s.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
static String button(String action, Object uisessionid, String event, String targetid, String value, String label, String cssclass) {
	return "<form method=\"post\" action=\"" + action + "\" style=\"display:inline\"><input type=\"hidden\" name=\"uisessionid\" value=\"" + uisessionid + "\"><input type=\"hidden\" name=\"event\" value=\"" + event + "\"><input type=\"hidden\" name=\"targetid\" value=\"" + esc(targetid) + "\"><input type=\"hidden\" name=\"value\" value=\"" + esc(value) + "\"><button type=\"submit\" class=\"" + cssclass + "\">" + esc(label) + "</button></form>";
} %><% try {
ReportListPortlet control = (ReportListPortlet) session.getAttribute("currentcontrol");
String action = request.getContextPath() + "/ui/maximo.jsp";
Object uisessionid = control.getWebClientSession().getUISessionID();
SortedMap<Integer, Map<String, String>> reports = control.getReports();
int start = Integer.parseInt(control.getProperty("start"));
int total = control.getNoOfReports();
%><div class="reportlist" id="<%= control.getRenderId() %>"><ul><%
for (Map<String, String> report : reports.values()) {
%><li><%= button(action, uisessionid, "openreport", control.getId(), report.get("reportname") + "$" + report.get("appname") + "$" + report.get("reportnum"), report.get("description"), "link") %></li><%
} %></ul><%
if (start > 0) { %><%= button(action, uisessionid, "scroll", control.getId(), "previous", "<", "previous") %><% }
if (reports.isEmpty() ? false : reports.lastKey().intValue() < total) { %><%= button(action, uisessionid, "scroll", control.getId(), "next", ">", "next") %><% }
%> <span class="rowcount"><%= reports.isEmpty() ? 0 : reports.firstKey() %> - <%= reports.isEmpty() ? 0 : reports.lastKey() %> / <%= total %></span></div>
<% } catch (Exception e) { throw new ServletException(e); } %>
