<%-- A button (with its image, if it has one): posts a click to the component, which sends its mxevent on to its target. --%>
<%@ page import="psdi.webclient.system.controller.*,psdi.webclient.system.runtime.WebClientRuntime" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
ComponentInstance component = (ComponentInstance) session.getAttribute("currentcomponent");
ControlInstance control = component.getControl();
String action = request.getContextPath() + "/ui/maximo.jsp";
Object uisessionid = component.getWebClientSession().getUISessionID();
String image = control.getProperty("image");
%><form method="post" action="<%= action %>" style="display:inline"><input type="hidden" name="uisessionid" value="<%= uisessionid %>"><input type="hidden" name="event" value="click"><input type="hidden" name="targetid" value="<%= component.getRenderId() %>"><input type="hidden" name="value" value=""><button type="submit"><% if (image != null && image.length() > 0) { %><img src="<%= request.getContextPath() %>/webclient/images/<%= esc(image) %>" alt=""><% } %><%= esc(control.getProperty("label")) %></button></form>
<% } catch (Exception e) { throw new ServletException(e); } %>
