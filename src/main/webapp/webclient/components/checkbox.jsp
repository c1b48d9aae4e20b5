<%-- A check box for a yes/no attribute: clicking it posts event toggle to the component, which turns the value round. --%>
<%@ page import="psdi.webclient.system.controller.*" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
BoundComponentInstance component = (BoundComponentInstance) session.getAttribute("currentcomponent");
String action = request.getContextPath() + "/ui/maximo.jsp";
Object uisessionid = component.getWebClientSession().getUISessionID();
boolean readonly = component.getProperty("inputmode").toLowerCase().indexOf("readonly") >= 0;
%><form method="post" action="<%= action %>" class="checkbox"><input type="hidden" name="uisessionid" value="<%= uisessionid %>"><input type="hidden" name="event" value="toggle"><input type="hidden" name="targetid" value="<%= component.getRenderId() %>"><input type="hidden" name="value" value=""><label><input type="checkbox"<%= component.getBoolean() ? " checked" : "" %><%= readonly ? " disabled" : "" %> onclick="this.form.submit()"> <%= esc(component.getControl().getProperty("label")) %></label></form>
<% } catch (Exception e) { throw new ServletException(e); } %>
