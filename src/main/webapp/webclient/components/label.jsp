<%-- A label: the text of the component, or of its control. --%>
<%@ page import="psdi.webclient.system.controller.*,psdi.webclient.system.runtime.WebClientRuntime" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
ComponentInstance component = (ComponentInstance) session.getAttribute("currentcomponent");
String text = component.getProperty("label");
if (WebClientRuntime.isNull(text)) text = component.getControl().getProperty("label");
%><span class="label" id="<%= component.getRenderId() %>"><%= esc(text) %></span>
<% } catch (Exception e) { throw new ServletException(e); } %>
