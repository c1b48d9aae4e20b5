<%-- A drop-down list of the values of its attribute: choosing one posts event setvalue to the component with the value. --%>
<%@ page import="java.util.Map,psdi.webclient.system.controller.*,psdi.webclient.controls.Combobox" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
BoundComponentInstance component = (BoundComponentInstance) session.getAttribute("currentcomponent");
Combobox control = (Combobox) component.getControl();
String action = request.getContextPath() + "/ui/maximo.jsp";
Object uisessionid = component.getWebClientSession().getUISessionID();
String value = control.getDataBean().getString(control.getProperty("dataattribute"));
boolean readonly = component.getProperty("inputmode").toLowerCase().indexOf("readonly") >= 0;
Map values = control.getDisplayValues();
%><form method="post" action="<%= action %>" class="combobox"><input type="hidden" name="uisessionid" value="<%= uisessionid %>"><input type="hidden" name="event" value="setvalue"><input type="hidden" name="targetid" value="<%= component.getRenderId() %>"><label><%= esc(control.getProperty("label")) %> <select name="value"<%= readonly ? " disabled" : "" %> onchange="this.form.submit()"><option value=""></option><%
for (Object key : values.keySet()) {
%><option value="<%= esc((String) key) %>"<%= key.equals(value) ? " selected" : "" %>><%= esc((String) values.get(key)) %></option><%
} %></select></label></form>
<% } catch (Exception e) { throw new ServletException(e); } %>
