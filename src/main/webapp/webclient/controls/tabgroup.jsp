<%-- A tab group: a row of tab buttons (event changetab to the application, value the tab id), then the current tab. --%>
<%@ page import="psdi.webclient.system.controller.*,psdi.webclient.controls.*,psdi.webclient.system.runtime.WebClientRuntime" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
TabGroup control = (TabGroup) session.getAttribute("currentcontrol");
String action = request.getContextPath() + "/ui/maximo.jsp";
Object uisessionid = control.getWebClientSession().getUISessionID();
String appId = control.getWebClientSession().getCurrentAppId();
%><div class="tabgroup" id="<%= control.getRenderId() %>"><div class="tabs"><%
for (BaseInstance child : control.getChildren()) {
	if (!(child instanceof Tab) || !child.isVisible()) continue;
	Tab tab = (Tab) child;
%><form method="post" action="<%= action %>" style="display:inline"><input type="hidden" name="uisessionid" value="<%= uisessionid %>"><input type="hidden" name="event" value="changetab"><input type="hidden" name="targetid" value="<%= appId %>"><input type="hidden" name="value" value="<%= tab.getId() %>"><button type="submit" class="<%= tab.isCurrent() ? "tab current" : "tab" %>"<%= tab.isCurrent() ? " disabled" : "" %>><%= esc(tab.getProperty("label")) %></button></form><%
} %></div><%
out.flush();
control.renderChildren();
%></div>
<% } catch (Exception e) { throw new ServletException(e); } %>
