<%-- A message box: its title, the message (the title of its message component) and its buttons. --%>
<%@ page import="psdi.webclient.system.controller.*" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
ControlInstance control = (ControlInstance) session.getAttribute("currentcontrol");
ComponentInstance message = control.getComponent("msgbox-messagebox_message");
%><div class="messagebox" id="<%= control.getRenderId() %>"><h2><%= esc(control.getProperty("label")) %></h2>
<p class="message"><%= esc(message == null ? "" : message.getProperty("title")) %></p><%
out.flush();
control.renderChildren();
%></div>
<% } catch (Exception e) { throw new ServletException(e); } %>
