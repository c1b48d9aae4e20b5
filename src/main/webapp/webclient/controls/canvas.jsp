<%-- The application designer's canvas: the page of its design-mode session (the same UI session id with designmode=true) in a frame, and the
     control picked on it, posted as event selectcontrol to the canvas with the control's id as value. --%>
<%@ page import="psdi.webclient.system.controller.*" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
ControlInstance control = (ControlInstance) session.getAttribute("currentcontrol");
String action = request.getContextPath() + "/ui/maximo.jsp";
Object uisessionid = control.getWebClientSession().getUISessionID();
%><div class="canvas" id="<%= control.getRenderId() %>"><iframe class="canvas" src="<%= action %>?designmode=true&amp;uisessionid=<%= uisessionid %>"></iframe>
<form method="post" action="<%= action %>" class="canvas"><input type="hidden" name="uisessionid" value="<%= uisessionid %>"><input type="hidden" name="event" value="selectcontrol"><input type="hidden" name="targetid" value="<%= control.getRenderId() %>"><label><%= esc(control.getProperty("label")) %> <input type="text" name="value" value=""></label> <button type="submit">Select</button></form></div>
<% } catch (Exception e) { throw new ServletException(e); } %>
