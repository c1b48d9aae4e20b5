<%--
  Shown to a hidden-frame request whose form-authenticated session timed out: the page
  reloads the web client, which sends the user to sign in again.
--%><%@ page contentType="text/html; charset=UTF-8" %>
<html><body>
<p><%= session.getAttribute("formauthtowarning") %></p>
<script>top.location.href = "<%= request.getContextPath() %>/ui/maximo.jsp";</script>
</body></html>
