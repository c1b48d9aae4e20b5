<%-- A dynamic toolbar: its buttons only; its other children are the items of the menu that a button opens. --%>
<%@ page import="psdi.webclient.system.controller.*,psdi.webclient.controls.*" %><% try {
ControlInstance control = (ControlInstance) session.getAttribute("currentcontrol");
%><div class="toolbar" id="<%= control.getRenderId() %>"><%
out.flush();
for (BaseInstance child : control.getChildren())
	if (child instanceof ToolbarButton) ((ToolbarButton) child).render();
%></div>
<% } catch (Exception e) { throw new ServletException(e); } %>
