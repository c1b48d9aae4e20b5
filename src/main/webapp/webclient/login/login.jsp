<%--
  The sign-in page that webclient.loginpage names. It keeps a stamp in the session as
  "allowlogin"; RequestManager signs the user in only when the form posts the same stamp.
  A failed sign-in comes back here with the message of the exception it left in the session.
--%><%@ page contentType="text/html; charset=UTF-8" import="psdi.util.MXException,psdi.util.MXSession,psdi.webclient.system.runtime.WebClientRuntime" %><%
	String stamp = Long.toString(System.nanoTime());
	session.setAttribute("allowlogin", stamp);
	String message = (String) session.getAttribute("signoutmessage");
	session.removeAttribute("signoutmessage");
	MXException error = (MXException) session.getAttribute("loginexception");
	session.removeAttribute("loginexception");
	if (error != null)
	{
		MXSession s = WebClientRuntime.getMXSession(session);
		try
		{
			message = s.getMessage(error.getErrorGroup(), error.getErrorKey());
		}
		catch (MXException e)
		{
			message = error.getMessage();
		}
	}
%><html>
<head><title>Sign In</title></head>
<body>
<% if (message != null) { %><div id="loginerror"><%= WebClientRuntime.makesafevalue(message) %></div><% } %>
<form id="loginform" method="post" action="<%= request.getContextPath() %>/ui/maximo.jsp">
<input type="hidden" name="login" value="jsp"/>
<input type="hidden" name="loginstamp" value="<%= stamp %>"/>
<label>User name <input type="text" name="username"/></label>
<label>Password <input type="password" name="password"/></label>
<input type="submit" value="Sign In"/>
</form>
<a id="forgotpassword" href="<%= request.getContextPath() %>/ui/maximo.jsp?login=selfreg&amp;event=loadapp&amp;value=forgotpswd">Forgot your password?</a>
</body>
</html>
