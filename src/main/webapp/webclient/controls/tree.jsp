<%-- A tree: its label, then its root node, which lists the records that have no parent. --%>
<%@ page import="psdi.webclient.system.controller.*" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
ControlInstance control = (ControlInstance) session.getAttribute("currentcontrol");
%><div class="tree" id="<%= control.getRenderId() %>"><%
String label = control.getProperty("label");
if (label != null && label.length() > 0) { %><h3><%= esc(label) %></h3><% }
out.flush();
control.renderChildren();
%></div>
<% } catch (Exception e) { throw new ServletException(e); } %>
