<%-- The menus control: the pages show their menus as buttons, so the shared menu template is empty; rendering it while the template is built stores it, so it is built once. --%>
<%@ page import="psdi.webclient.controls.Menus" %><% try {
Menus control = (Menus) session.getAttribute("currentcontrol");
if (control.isBuildingTemplate()) control.setTemplateHTML(new StringBuffer());
} catch (Exception e) { throw new ServletException(e); } %>
