<%-- A tab: shows its contents only while it is the current tab of its group. --%>
<%@ page import="psdi.webclient.system.controller.*,psdi.webclient.controls.*" %><% try {
Tab control = (Tab) session.getAttribute("currentcontrol");
if (control.isCurrent()) {
%><div class="tab" id="<%= control.getRenderId() %>"><%
out.flush();
for (Object c : control.getComponents()) ((ComponentInstance) c).render();
out.flush();
control.renderChildren();
%></div><% } %>
<% } catch (Exception e) { throw new ServletException(e); } %>
