<%@ page contentType="text/html;charset=UTF-8" isErrorPage="true" %>
<!DOCTYPE html>
<html>
<head><title>500</title></head>
<body><h1>500 - server error</h1><p>${msg}</p><p>${data}</p></body>
</html>
