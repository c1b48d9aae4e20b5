<%-- A table cell: the controls in it. --%>
<%@ page import="psdi.webclient.system.controller.*" %><% try {
ComponentInstance component = (ComponentInstance) session.getAttribute("currentcomponent");
out.flush();
component.getControl().renderChildren();
} catch (Exception e) { throw new ServletException(e); } %>
