<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="java.util.List, tech.jalratra.example.User" %>
<!DOCTYPE html>
<html>
<head><title>${title}</title></head>
<body>
<h1>${title}</h1>
<ul>
<% for (User user : (List<User>) request.getAttribute("users")) { %>
    <li><%= user.getId() %>: <%= user.getName() %></li>
<% } %>
</ul>
</body>
</html>
