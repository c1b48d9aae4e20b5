<%--
  The web client's page: every request of the user interface goes through RequestManager,
  which signs the user in, hands the request's event to the web client session and renders
  the current application.
--%><%@ page contentType="text/html; charset=UTF-8" buffer="256kb" %><%
	request.setCharacterEncoding("UTF-8");
	new psdi.webclient.system.controller.RequestManager().manageRequest(request, response);
%>
