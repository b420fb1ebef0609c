<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择目录</title></head>
<body>
<h2>选择目录</h2>
<p>已选: <span id="chosen"></span></p>
<ul id="tree"></ul>
<script>
var base = '${pageContext.request.contextPath}/option/getDirNodes';
function load(ul, node) {
    var url = node ? base + '?filePath=' + encodeURIComponent(node.filePath) + '&id=' + node.id : base;
    fetch(url, {credentials: 'same-origin'}).then(function (r) { return r.json(); }).then(function (nodes) {
        ul.innerHTML = '';
        nodes.forEach(function (n) {
            var li = document.createElement('li');
            var a = document.createElement('a');
            a.href = '#';
            a.textContent = n.name;
            var sub = document.createElement('ul');
            a.onclick = function () {
                document.getElementById('chosen').textContent = n.filePath;
                load(sub, n);
                return false;
            };
            li.appendChild(a);
            li.appendChild(sub);
            ul.appendChild(li);
        });
    });
}
load(document.getElementById('tree'), null);
</script>
</body>
</html>
