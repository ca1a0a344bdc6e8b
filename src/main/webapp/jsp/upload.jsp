<%@ page contentType="text/html; charset=UTF-8" %><h2>Send a file</h2>
<form method="post" action="main?actionID=upload.send" enctype="multipart/form-data">
  <p>Title: <input type="text" name="title"></p>
  <p>File: <input type="file" name="document"></p>
  <p><input type="submit" value="Send"></p>
</form>
