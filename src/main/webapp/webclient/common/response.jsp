<%--
  The answer to a request made from a hidden frame (XHR): the id of the web client session.
--%><?xml version="1.0" encoding="UTF-8"?>
<server_response uisessionid="<%= request.getAttribute("uisessionid") %>"></server_response>
