<%-- A button: posts the control's event (mxevent) to its target (targetid, else the control) with its eventvalue as value. --%>
<%@ page import="psdi.webclient.system.controller.*,psdi.webclient.system.runtime.WebClientRuntime" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
ComponentInstance component = (ComponentInstance) session.getAttribute("currentcomponent");
ControlInstance control = component.getControl();
String action = request.getContextPath() + "/ui/maximo.jsp";
Object uisessionid = request.getAttribute("uisessionid");
String event = control.getProperty("mxevent");
String target = control.getProperty("targetid");
if (WebClientRuntime.isNull(target)) target = control.getId();
%><form method="post" action="<%= action %>" style="display:inline"><input type="hidden" name="uisessionid" value="<%= uisessionid %>"><input type="hidden" name="event" value="<%= event %>"><input type="hidden" name="targetid" value="<%= target %>"><input type="hidden" name="value" value="<%= esc(control.getProperty("eventvalue")) %>"><button type="submit"><%= esc(control.getProperty("label")) %></button></form>
<% } catch (Exception e) { throw new ServletException(e); } %>
