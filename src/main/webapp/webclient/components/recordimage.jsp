<%-- A record's image: an img on RecordImageServlet's URL for the record's IMGLIB image (with the page's uisessionid, by which the servlet finds the session), or nothing where the record has none. --%>
<%@ page import="psdi.webclient.components.RecordImage" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
RecordImage component = (RecordImage) session.getAttribute("currentcomponent");
String[] src = component.getImageSrc();
if (src[0] != null) {
%><img class="recordimage" id="<%= component.getRenderId() %>" src="<%= esc(request.getContextPath() + src[0] + "?uisessionid=" + component.getWebClientSession().getUISessionID()) %>" alt="<%= esc(src[1]) %>"/>
<% } } catch (Exception e) { throw new ServletException(e); } %>
