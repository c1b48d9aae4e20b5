<%-- A message box: its title, the message (the title of its message component) and its buttons. The
     session has made the title and the message safe for the page already. --%>
<%@ page import="psdi.webclient.system.controller.*" %><% try {
ControlInstance control = (ControlInstance) session.getAttribute("currentcontrol");
ComponentInstance message = control.getComponent("msgbox-messagebox_message");
%><div class="messagebox" id="<%= control.getRenderId() %>"><h2><%= control.getProperty("label") %></h2>
<p class="message"><%= message == null ? "" : message.getProperty("title") %></p><%
out.flush();
control.renderChildren();
%></div>
<% } catch (Exception e) { throw new ServletException(e); } %>
