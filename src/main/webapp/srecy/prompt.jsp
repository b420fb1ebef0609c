<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>回收站</title></head>
<body>
<h2>回收站</h2>
<p>回收站未开启。</p>
</body>
</html>
