<%-- The result set portlet: a page of the records of its saved query with its columns (each title a sort button, event sort; the first value opens the record, event openrecord; values meeting a colour condition in its colour) and the page buttons (event scroll); or, in the graph view (event changeview), a bar for the records of each value of its group-by attribute (event showrsdata opens them in their application). --%>
<%@ page import="java.util.*,psdi.mbo.*,psdi.webclient.system.controller.*,psdi.webclient.controls.*,psdi.webclient.beans.startcntr.ResultSetGraph" %><%! static String esc(Object s) { return s == null ? "" : s.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
static String button(String action, Object uisessionid, String event, String targetid, String value, String label, String attributes) {
	return "<form method=\"post\" action=\"" + action + "\" style=\"display:inline\"><input type=\"hidden\" name=\"uisessionid\" value=\"" + uisessionid + "\"><input type=\"hidden\" name=\"event\" value=\"" + event + "\"><input type=\"hidden\" name=\"targetid\" value=\"" + esc(targetid) + "\"><input type=\"hidden\" name=\"value\" value=\"" + esc(value) + "\"><button type=\"submit\" " + attributes + ">" + esc(label) + "</button></form>";
} %><% try {
ResultSetPortlet control = (ResultSetPortlet) session.getAttribute("currentcontrol");
String action = request.getContextPath() + "/ui/maximo.jsp";
Object uisessionid = control.getWebClientSession().getUISessionID();
boolean graph = session.getAttribute("precedegraph" + control.getProperty("layoutid")) != null;
%><div class="resultset" id="<%= control.getRenderId() %>"><%
if (!control.queryExists()) {
%><p class="message">The saved query of this portlet does not exist.</p><%
} else if (graph) {
	List data = control.generateGraphData();
	ResultSetGraph chart = new ResultSetGraph((ArrayList) data, control.getGraphDetails(), control.getWebClientSession());
	String error = control.getGraphError();
%><%= button(action, uisessionid, "changeview", control.getId(), "LIST", "List", "class=\"view\"") %><%
	if (data == null) { %><p class="message"><%= esc(error) %></p><% } else {
%><h4 class="charttitle"><%= esc(chart.getTitle()) %></h4><%
		for (int i = 0; i < data.size(); i++) {
			Hashtable point = (Hashtable) data.get(i);
%><div class="bar"><%= button(action, uisessionid, "showrsdata", control.getId(), Integer.toString(i + 1), point.get("value") + " (" + point.get("count") + ")", "style=\"background:#" + chart.getColor(i) + ";width:" + point.get("percent") + "%\"") %></div><%
		}
	}
} else {
	Vector columns = control.getResultSetAttributes();
	MboSetData rows = control.getResultSet();
	String error = control.errorInPortlet();
	String keyColumn = control.getKeyColumn();
	String app = control.getAppName();
	String conditionAttribute = control.getConditionAttribute();
	int start = Integer.parseInt(control.getProperty("start"));
	int total = control.getNoOfRecords();
%><%= button(action, uisessionid, "changeview", control.getId(), "GRAPH", "Graph", "class=\"view\"") %><%
	if (error != null) { %><p class="message"><%= esc(error) %></p><% } else {
%><table><tr><%
		for (Object column : columns) { %><th><%= button(action, uisessionid, "sort", control.getId(), column.toString(), column.toString(), "class=\"sort\"") %></th><% }
%></tr><%
		for (int r = 0; rows != null && r < rows.getMboDataCount(); r++) {
%><tr><%
			for (int c = 0; c < columns.size(); c++) {
				MboValueData value = rows.getMboValueData(r, columns.get(c).toString());
				String style = columns.get(c).toString().equalsIgnoreCase(conditionAttribute) ? control.compareValues(value) : "";
				if (c == 0) { %><td <%= style %>><%= button(action, uisessionid, "openrecord", control.getId(), app + "-" + rows.getMboValueData(r, keyColumn).getData(), value.getData(), "class=\"link\"") %></td><% }
				else { %><td <%= style %>><%= esc(value.getData()) %></td><% }
			}
%></tr><%
		}
%></table><%
		if (start > 0) { %><%= button(action, uisessionid, "scroll", control.getId(), "previous", "<", "class=\"previous\"") %><% }
		if (rows != null && start + rows.getMboDataCount() < total) { %><%= button(action, uisessionid, "scroll", control.getId(), "next", ">", "class=\"next\"") %><% }
%> <span class="rowcount"><%= rows == null || rows.getMboDataCount() == 0 ? 0 : start + 1 %> - <%= start + (rows == null ? 0 : rows.getMboDataCount()) %> / <%= total %></span><%
	}
} %></div>
<% } catch (Exception e) { throw new ServletException(e); } %>
