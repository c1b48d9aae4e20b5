<%--
  The page that webclient.logoutpage names: the user has signed out or the session timed out.
  The HTTP session ends here, and with it the user's web client sessions and server connection.
--%><%@ page contentType="text/html; charset=UTF-8" import="psdi.webclient.system.runtime.WebClientRuntime" %><%
	String message = (String) session.getAttribute("signoutmessage");
	session.invalidate();
%><html>
<head><title>Signed Out</title></head>
<body>
<p id="signedout">You are signed out.</p>
<% if (message != null) { %><div id="logoutmessage"><%= WebClientRuntime.makesafevalue(message) %></div><% } %>
<p><a href="<%= request.getContextPath() %>/ui/maximo.jsp">Sign in again</a></p>
</body>
</html>
