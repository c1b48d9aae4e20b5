<%-- A radio button of a group: choosing it posts event click to the component, which sets the group's attribute to the button's value. --%>
<%@ page import="psdi.webclient.system.controller.*" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
ComponentInstance component = (ComponentInstance) session.getAttribute("currentcomponent");
ControlInstance control = component.getControl();
String action = request.getContextPath() + "/ui/maximo.jsp";
Object uisessionid = component.getWebClientSession().getUISessionID();
boolean readonly = control.getProperty("inputmode").toLowerCase().indexOf("readonly") >= 0;
%><form method="post" action="<%= action %>" class="radiobutton" style="display:inline"><input type="hidden" name="uisessionid" value="<%= uisessionid %>"><input type="hidden" name="event" value="click"><input type="hidden" name="targetid" value="<%= component.getRenderId() %>"><input type="hidden" name="value" value="<%= esc(control.getProperty("value")) %>"><label><input type="radio" name="<%= control.getParentInstance().getId() %>"<%= "true".equals(control.getProperty("checked")) ? " checked" : "" %><%= readonly ? " disabled" : "" %> onclick="this.form.submit()"> <%= esc(control.getProperty("label")) %></label></form>
<% } catch (Exception e) { throw new ServletException(e); } %>
