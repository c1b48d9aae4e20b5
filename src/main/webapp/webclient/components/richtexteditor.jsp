<%-- A formatted text field: its label and a text area; changing it posts event setvalue to the component with the new text as value. --%>
<%@ page import="psdi.webclient.system.controller.*" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
BoundComponentInstance component = (BoundComponentInstance) session.getAttribute("currentcomponent");
String action = request.getContextPath() + "/ui/maximo.jsp";
Object uisessionid = component.getWebClientSession().getUISessionID();
String value = component.getString();
boolean readonly = component.getProperty("inputmode").toLowerCase().indexOf("readonly") >= 0;
%><form method="post" action="<%= action %>" class="richtexteditor"><input type="hidden" name="uisessionid" value="<%= uisessionid %>"><input type="hidden" name="event" value="setvalue"><input type="hidden" name="targetid" value="<%= component.getRenderId() %>"><label><%= esc(component.getControl().getProperty("label")) %> <textarea name="value"<%= readonly ? " readonly" : "" %> onchange="this.form.submit()"><%= esc(value == null ? "" : value) %></textarea></label></form>
<% } catch (Exception e) { throw new ServletException(e); } %>
