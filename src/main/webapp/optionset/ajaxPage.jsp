<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>基本设置</title></head>
<body>
<h2>基本设置</h2>
<form id="optionForm" method="post" action="${pageContext.request.contextPath}/option/saveOptions">
    <p>资源池路径: <input type="text" name="options.defaultResPath" value="<c:out value='${options.defaultResPath}'/>" size="50">
        <a href="${pageContext.request.contextPath}/option/setSystemFilePath">选择目录</a></p>
    <p>个人空间: <input type="text" name="options.defaultUserSpace" value="${options.defaultUserSpace}">
        <select name="defaultUserSpace">
            <option value="G" ${options.userSpaceUnit == 'G' ? 'selected' : ''}>G</option>
            <option value="M" ${options.userSpaceUnit == 'M' ? 'selected' : ''}>M</option>
        </select></p>
    <p>团队空间: <input type="text" name="options.defaultTeamSpace" value="${options.defaultTeamSpace}">
        <select name="defaultTeamSpace">
            <option value="G" ${options.teamSpaceUnit == 'G' ? 'selected' : ''}>G</option>
            <option value="M" ${options.teamSpaceUnit == 'M' ? 'selected' : ''}>M</option>
        </select></p>
    <p>资源池空间: <input type="text" name="options.defaultResSpace" value="${options.defaultResSpace}">
        <select name="defaultResSpace">
            <option value="G" ${options.resSpaceUnit == 'G' ? 'selected' : ''}>G</option>
            <option value="M" ${options.resSpaceUnit == 'M' ? 'selected' : ''}>M</option>
        </select></p>
    <p>默认盘符: <input type="text" name="defaultPanfu" value="<c:out value='${options.diskChar}'/>"></p>
    <p><label><input type="checkbox" name="options.loginStat" value="1" ${options.loginStat == 1 ? 'checked' : ''}> 允许所有用户登录</label></p>
    <p><button type="submit">保存</button></p>
</form>
</body>
</html>
