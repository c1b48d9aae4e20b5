<%-- A table: its title, the filter and page buttons (events filterrows, previouspage, nextpage to the table; toggleselectrecords to its body), the name of its current query, its body and details. --%>
<%@ page import="psdi.webclient.system.controller.*,psdi.webclient.controls.*,psdi.webclient.system.beans.DataBean,psdi.webclient.system.runtime.WebClientRuntime" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
Table control = (Table) session.getAttribute("currentcontrol");
DataBean bean = control.getDataBean();
String action = request.getContextPath() + "/ui/maximo.jsp";
Object uisessionid = control.getWebClientSession().getUISessionID();
String[][] buttons = { {"filterrows", "Filter"}, {"previouspage", "&lt;"}, {"nextpage", "&gt;"} };
%><div class="table" id="<%= control.getRenderId() %>"><h3><%= esc(control.getProperty("label")) %></h3><%
for (String[] b : buttons) {
%><form method="post" action="<%= action %>" style="display:inline"><input type="hidden" name="uisessionid" value="<%= uisessionid %>"><input type="hidden" name="event" value="<%= b[0] %>"><input type="hidden" name="targetid" value="<%= control.getId() %>"><input type="hidden" name="value" value=""><button type="submit"><%= b[1] %></button></form><%
}
if (bean != null && !WebClientRuntime.isNull(bean.getCurrentQueryName())) { %> <span class="query"><%= esc(bean.getCurrentQueryName()) %></span><% }
for (BaseInstance child : control.getChildren()) if (child instanceof TableBody && !control.getHideSelectRows()) {
%><form method="post" action="<%= action %>" style="display:inline"><input type="hidden" name="uisessionid" value="<%= uisessionid %>"><input type="hidden" name="event" value="toggleselectrecords"><input type="hidden" name="targetid" value="<%= child.getId() %>"><input type="hidden" name="value" value=""><button type="submit">Select Records</button></form><%
}
if (bean != null && bean.hasPageRows()) { %> <span class="rowcount"><%= bean.getPageStartIndex() + 1 %> - <%= bean.getEndRow() + 1 %> / <%= bean.count() %></span><% }
out.flush();
control.renderChildren();
%></div>
<% } catch (Exception e) { throw new ServletException(e); } %>
