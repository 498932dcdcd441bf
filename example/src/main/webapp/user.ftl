<!DOCTYPE html>
<html>
<head><title>${title!"Users"}</title></head>
<body>
<h1>${title!"Users"}</h1>
<ul>
<#list users as user>
    <li>${user.id}: ${user.name}</li>
</#list>
</ul>
<a href="${basePath}">home</a>
</body>
</html>
