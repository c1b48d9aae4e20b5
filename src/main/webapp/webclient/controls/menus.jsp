<%-- The page's menus: the menu opened by this request (event showmenu), one button per item posting event click to the menus with the item's id.
     The first page drawn by the runtime gives the markup of an empty menu as the menu template. --%>
<%@ page import="java.util.*,psdi.webclient.system.controller.*,psdi.webclient.controls.Menus" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
Menus control = (Menus) session.getAttribute("currentcontrol");
String action = request.getContextPath() + "/ui/maximo.jsp";
Object uisessionid = control.getWebClientSession().getUISessionID();
if (control.isBuildingTemplate())
	control.setTemplateHTML(new StringBuffer("<ul class=\"menu\"></ul>"));
else if (control.getOriginalEvent() != null && control.getOriginalEvent() == control.getWebClientSession().getOriginalEvent()) {
	for (Object m : control.getMenus()) {
		MenuInstance menu = (MenuInstance) m;
%><ul class="menu" id="<%= control.getId() %>_<%= menu.getId() %>"><%
		for (Map<String, String> item : menu.getMenuItems()) {
%><li><form method="post" action="<%= action %>" style="display:inline"><input type="hidden" name="uisessionid" value="<%= uisessionid %>"><input type="hidden" name="event" value="click"><input type="hidden" name="targetid" value="<%= control.getId() %>"><input type="hidden" name="value" value="<%= esc(item.get("id")) %>"><button type="submit" class="menuitem"><%= esc(item.get("text")) %></button></form></li><%
		} %></ul><%
	}
} %>
<% } catch (Exception e) { throw new ServletException(e); } %>
