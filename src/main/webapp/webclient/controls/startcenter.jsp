<%-- The start center: its columns side by side, as wide as the start center's page layout says. --%>
<%@ page import="psdi.webclient.system.controller.*,psdi.webclient.controls.*,psdi.webclient.beans.startcntr.StartCenterAppBean" %><% try {
StartCenter control = (StartCenter) session.getAttribute("currentcontrol");
StartCenterAppBean appBean = (StartCenterAppBean) control.getWebClientSession().getCurrentApp().getAppBean();
String[] widths = { appBean.getPageLeftLayoutPercent(), appBean.getPageRightLayoutPercent() };
int column = 0;
%><div class="startcenter" id="<%= control.getRenderId() %>"><table class="sccolumns"><tr><%
for (BaseInstance child : control.getChildren()) {
%><td class="sccolumn" style="width:<%= widths[Math.min(column++, 1)] %>;vertical-align:top"><%
	out.flush();
	((ControlInstance) child).render();
%></td><%
} %></tr></table></div>
<% } catch (Exception e) { throw new ServletException(e); } %>
