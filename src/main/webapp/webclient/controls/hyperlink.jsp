<%-- A link: its label, posting event click to its label component, which sends the link's mxevent on to its target; a link with a url opens it. --%>
<%@ page import="psdi.webclient.system.controller.*,psdi.webclient.system.runtime.WebClientRuntime" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
ControlInstance control = (ControlInstance) session.getAttribute("currentcontrol");
String action = request.getContextPath() + "/ui/maximo.jsp";
Object uisessionid = control.getWebClientSession().getUISessionID();
String url = control.getProperty("url");
if (!WebClientRuntime.isNull(url)) {
%><a class="hyperlink" id="<%= control.getRenderId() %>" href="<%= esc(url) %>"><%= esc(control.getProperty("label")) %></a>
<% } else for (Object c : control.getComponents()) { ComponentInstance component = (ComponentInstance) c;
%><form method="post" action="<%= action %>" class="hyperlink" style="display:inline"><input type="hidden" name="uisessionid" value="<%= uisessionid %>"><input type="hidden" name="event" value="click"><input type="hidden" name="targetid" value="<%= component.getRenderId() %>"><input type="hidden" name="value" value=""><button type="submit" class="link"><%= esc(control.getProperty("label")) %></button></form>
<% } %>
<% } catch (Exception e) { throw new ServletException(e); } %>
