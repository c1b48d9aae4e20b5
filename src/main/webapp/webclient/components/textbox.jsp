<%-- A text field bound to a bean attribute: its label and an input; changing it posts event setvalue to the component with the new text as value.
     A value that was refused stays in the field, followed by the message of its error, until a value is taken. --%>
<%@ page import="psdi.webclient.system.controller.*,psdi.webclient.system.runtime.WebClientRuntime" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
BoundComponentInstance component = (BoundComponentInstance) session.getAttribute("currentcomponent");
String action = request.getContextPath() + "/ui/maximo.jsp";
Object uisessionid = component.getWebClientSession().getUISessionID();
String value = component.getString();
boolean readonly = component.getProperty("inputmode").toLowerCase().indexOf("readonly") >= 0;
String label = component.getControl().getProperty("label");
SetValueError error = component.getExceptionType() == -1 ? null : component.getCurrentError();
psdi.util.MXException refused = error == null ? null : error.getException();
if (refused != null && error.getEnteredValue() != null) value = error.getEnteredValue();
%><form method="post" action="<%= action %>" class="textbox"><input type="hidden" name="uisessionid" value="<%= uisessionid %>"><input type="hidden" name="event" value="setvalue"><input type="hidden" name="targetid" value="<%= component.getRenderId() %>"><label><%= esc(label) %> <input type="text" name="value" value="<%= esc(value == null ? "" : value) %>"<%= readonly ? " readonly" : "" %> onchange="this.form.submit()"></label><% if (refused != null) { %> <span class="fielderror"><%= esc(component.getWebClientSession().getMessage(refused)) %></span><% } %></form>
<% } catch (Exception e) { throw new ServletException(e); } %>
