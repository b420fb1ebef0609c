<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="pg" uri="/WEB-INF/tld/pagination.tld" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>回收站</title></head>
<body>
<h2>回收站</h2>
<form id="searchForm" method="get" action="${pageContext.request.contextPath}/srecy/ajaxList">
    删除时间: <input type="date" name="startTm" value="<c:out value='${param.startTm}'/>">
    至 <input type="date" name="endTm" value="<c:out value='${param.endTm}'/>">
    用户: <input type="text" name="userName" value="<c:out value='${param.userName}'/>">
    路径: <input type="text" name="filePath" value="<c:out value='${param.filePath}'/>">
    <input type="hidden" name="pageSize" value="${pagination.pageSize}">
    <button type="submit">查询</button>
</form>
<p>
    <button type="button" onclick="act('restore')">还原</button>
    <button type="button" onclick="act('download')">下载</button>
    <button type="button" onclick="act('completelyDelete')">彻底删除</button>
    <button type="button" onclick="act('clean')">清空回收站</button>
    <span id="result"></span>
</p>
<table border="1" cellspacing="0" cellpadding="4">
    <tr><th></th><th>文件路径</th><th>用户</th><th>大小</th><th>删除时间</th></tr>
    <c:forEach items="${SRModel}" var="item">
        <tr>
            <td><input type="checkbox" name="ids" value="${item.id}"></td>
            <td><c:out value="${item.path}"/></td>
            <td><c:out value="${item.userName}"/></td>
            <td>${item.sizeStr}</td>
            <td><fmt:formatDate value="${item.modifyTM}" pattern="yyyy-MM-dd HH:mm:ss"/></td>
        </tr>
    </c:forEach>
</table>
<pg:pagination pagination="${pagination}" requestURI="${pageContext.request.contextPath}/srecy/ajaxList" styleClass="pagination"/>
<script>
var base = '${pageContext.request.contextPath}/srecy/';
function act(name) {
    var ids = [].map.call(document.querySelectorAll('input[name=ids]:checked'), function (c) { return c.value; }).join(',');
    if (name != 'clean' && !ids) { return; }
    fetch(base + name, {method: 'POST', credentials: 'same-origin', body: new URLSearchParams({ids: ids})})
        .then(function (r) { return r.text(); }).then(function (code) {
            if (name == 'download' && code.indexOf('1,') == 0) {
                location.href = base + 'xiazai?filePath=' + encodeURIComponent(code.substring(2));
            } else if (code == '1') {
                location.reload();
            } else {
                document.getElementById('result').textContent = '结果: ' + code;
            }
        });
}
</script>
</body>
</html>
