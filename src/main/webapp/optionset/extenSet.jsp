<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>扩展设置</title></head>
<body>
<h2>扩展设置</h2>
<form id="extenForm" method="post" action="${pageContext.request.contextPath}/option/saveExtenSet">
    <p><label><input type="checkbox" name="options.ifRecycled" value="1" ${options.ifRecycled == 1 ? 'checked' : ''}> 启用回收站</label></p>
    <p>自动清理用户回收站(天): <input type="text" name="autoClearUser" value="${options.autoClearUser}"></p>
    <p>自动清理二级回收站(天): <input type="text" name="autoClearRecycled" value="${options.autoClearRecycled}"></p>
    <p><label><input type="checkbox" name="options.ifHistoryVer" value="1" ${options.ifHistoryVer > 0 ? 'checked' : ''}> 保留历史版本</label>
        版本数: <input type="text" name="ifHistoryVer_" value="${options.ifHistoryVer}"></p>
    <p>日志保留(月): <input type="text" name="logKeepBack" value="${options.logKeepBack}"></p>
    <p><label><input type="checkbox" name="options.startLink" value="1" ${options.startLink == 1 ? 'checked' : ''}> 启用外链</label>
        外链域名: <input type="text" name="options.ipOrDomain" value="<c:out value='${options.ipOrDomain}'/>" size="40"></p>
    <h3>LDAP</h3>
    <p><label><input type="checkbox" name="options.ifLDAP" value="1" ${options.ifLDAP == 1 ? 'checked' : ''}> 启用LDAP</label>
        <label><input type="radio" name="options.isOpenLdap" value="0" ${options.isOpenLdap != 1 ? 'checked' : ''}> AD</label>
        <label><input type="radio" name="options.isOpenLdap" value="1" ${options.isOpenLdap == 1 ? 'checked' : ''}> OpenLDAP</label></p>
    <p>服务器地址: <input type="text" name="options.ip" value="<c:out value='${options.ip}'/>">
        端口: <input type="text" name="options.port" value="${options.port}"></p>
    <p>域名: <input type="text" name="options.domainName" value="<c:out value='${options.domainName}'/>"></p>
    <p>账户: <input type="text" name="options.ldapAccounts" value="<c:out value='${options.ldapAccounts}'/>">
        密码: <input type="password" name="options.ldapPassword" value="<c:out value='${options.ldapPassword}'/>"></p>
    <p>组织单位(OU, 如 Sales|East, 多个用逗号分隔): <input type="text" name="options.ou" value="<c:out value='${options.ou}'/>" size="40"></p>
    <p><button type="button" onclick="linkTest()">测试连接</button> <span id="linkResult"></span></p>
    <p><button type="submit">保存</button></p>
</form>
<script>
function linkTest() {
    var f = document.getElementById('extenForm'), data = new URLSearchParams();
    ['ip', 'port', 'domainName', 'ldapAccounts', 'ldapPassword'].forEach(function (n) {
        data.append(n, f.elements['options.' + n].value);
    });
    fetch('${pageContext.request.contextPath}/option/linkTest', {method: 'POST', body: data, credentials: 'same-origin'})
        .then(function (r) { return r.text(); })
        .then(function (t) { document.getElementById('linkResult').textContent = t == '1' ? '连接成功' : t == '2' ? '请填写完整' : '连接失败'; });
}
</script>
</body>
</html>
