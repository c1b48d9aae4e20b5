<%-- A file field: the chosen file is posted as multipart/form-data, the event (the control's mxevent) and its target in the query of the address, as the filters read them before the body. --%>
<%@ page import="psdi.webclient.system.controller.*" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
ControlInstance control = (ControlInstance) session.getAttribute("currentcontrol");
String action = request.getContextPath() + "/ui/maximo.jsp?uisessionid=" + control.getWebClientSession().getUISessionID()
	+ "&event=" + java.net.URLEncoder.encode(control.getProperty("mxevent"), "UTF-8") + "&targetid=" + java.net.URLEncoder.encode(control.getRenderId(), "UTF-8");
%><form method="post" action="<%= esc(action) %>" enctype="multipart/form-data" class="uploadfile" id="<%= control.getRenderId() %>"><label><%= esc(control.getProperty("label")) %> <input type="file" name="value"></label> <button type="submit">OK</button></form>
<% } catch (Exception e) { throw new ServletException(e); } %>
