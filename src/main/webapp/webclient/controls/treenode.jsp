<%-- A tree node: a button that opens or closes it (event togglechildren to the node) when it has children, its label,
     which selects its record (event selectrecord to the node), then its child nodes while it is open. The root node shows only its children. --%>
<%@ page import="psdi.webclient.system.controller.*,psdi.webclient.controls.*,psdi.webclient.system.runtime.WebClientRuntime" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
TreeNode control = (TreeNode) session.getAttribute("currentcontrol");
String action = request.getContextPath() + "/ui/maximo.jsp";
Object uisessionid = control.getWebClientSession().getUISessionID();
boolean root = WebClientRuntime.isNull(control.getProperty("keyvalue"));
if (!root) {
%><li class="treenode" id="<%= control.getRenderId() %>"><%
	if (control.hasChildNodes()) {
%><form method="post" action="<%= action %>" style="display:inline"><input type="hidden" name="uisessionid" value="<%= uisessionid %>"><input type="hidden" name="event" value="togglechildren"><input type="hidden" name="targetid" value="<%= control.getId() %>"><input type="hidden" name="value" value=""><button type="submit" class="toggle"><%= control.isExpanded() ? "-" : "+" %></button></form><%
	} %><form method="post" action="<%= action %>" style="display:inline"><input type="hidden" name="uisessionid" value="<%= uisessionid %>"><input type="hidden" name="event" value="selectrecord"><input type="hidden" name="targetid" value="<%= control.getId() %>"><input type="hidden" name="value" value=""><button type="submit" class="link"><%= esc(control.getNodeLabel()) %></button></form><%
}
if (control.isExpanded() && control.getChildren().size() > 0) {
%><ul><%
	out.flush();
	control.renderChildren();
%></ul><%
}
if (!root) { %></li><% } %>
<% } catch (Exception e) { throw new ServletException(e); } %>
