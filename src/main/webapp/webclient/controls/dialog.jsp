<%-- A dialog: a titled block over the page, closed with the close button (event dialogclose). --%>
<%@ page import="psdi.webclient.system.controller.*,psdi.webclient.system.runtime.WebClientRuntime" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
ControlInstance control = (ControlInstance) session.getAttribute("currentcontrol");
String action = request.getContextPath() + "/ui/maximo.jsp";
Object uisessionid = control.getWebClientSession().getUISessionID();
%><div class="dialog" id="<%= control.getRenderId() %>">
<form method="post" action="<%= action %>" style="display:inline"><input type="hidden" name="uisessionid" value="<%= uisessionid %>"><input type="hidden" name="event" value="dialogclose"><input type="hidden" name="targetid" value="<%= control.getId() %>"><input type="hidden" name="value" value=""><button type="submit">X</button></form>
<h2><%= esc(control.getProperty("label")) %></h2><%
out.flush();
for (Object c : control.getComponents()) ((ComponentInstance) c).render();
out.flush();
control.renderChildren();
%></div>
<% } catch (Exception e) { throw new ServletException(e); } %>
