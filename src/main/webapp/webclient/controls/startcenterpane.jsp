<%-- A portlet's frame: its title with the button that opens or closes it (event toggleportlet to the portlet), the button that opens its setup (event editportlet), then the portlet while it is open. --%>
<%@ page import="psdi.webclient.system.controller.*,psdi.webclient.controls.*" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
StartCenterPane control = (StartCenterPane) session.getAttribute("currentcontrol");
PortletDataInstance portlet = null;
for (BaseInstance child : control.getChildren())
	if (child instanceof PortletDataInstance) portlet = (PortletDataInstance) child;
if (!control.isPortletDeleted() && portlet != null) {
	boolean open = "true".equals(portlet.isMaximised());
%><div class="portlet" id="<%= control.getRenderId() %>"><div class="portlettitle"><h3><%= esc(control.getProperty("label")) %></h3><form method="post" action="<%= request.getContextPath() %>/ui/maximo.jsp" style="display:inline"><input type="hidden" name="uisessionid" value="<%= control.getWebClientSession().getUISessionID() %>"><input type="hidden" name="event" value="toggleportlet"><input type="hidden" name="targetid" value="<%= portlet.getId() %>"><input type="hidden" name="value" value=""><button type="submit" class="toggle"><%= open ? "Close" : "Open" %></button></form><form method="post" action="<%= request.getContextPath() %>/ui/maximo.jsp" style="display:inline"><input type="hidden" name="uisessionid" value="<%= control.getWebClientSession().getUISessionID() %>"><input type="hidden" name="event" value="editportlet"><input type="hidden" name="targetid" value="<%= portlet.getId() %>"><input type="hidden" name="value" value=""><button type="submit" class="edit">Edit</button></form></div><%
	if (open) {
		out.flush();
		portlet.render();
	}
%></div><%
} %>
<% } catch (Exception e) { throw new ServletException(e); } %>
