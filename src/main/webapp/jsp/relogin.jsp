<%@ page contentType="text/html; charset=UTF-8" %><h2 id="relogin">RELOGIN</h2>
<p>Your session has no such action. Please log in again.</p>
