<%@ page contentType="text/html; charset=UTF-8" import="com.sylelin.framework.DataRecord" %><%@ include file="/jsp/escape.jspf" %><%!
	private static String show(Object v) throws java.io.UnsupportedEncodingException {
		if (v == null) {
			return "";
		} else if (v instanceof byte[]) {
			byte[] b = (byte[]) v;
			return "(" + b.length + " bytes) " + h(new String(b, "UTF-8"));
		} else if (v instanceof DataRecord[]) {
			DataRecord[] rows = (DataRecord[]) v;
			StringBuilder sb = new StringBuilder("<ol class=\"rows\">");
			for (int r = 0; r < rows.length; r++) {
				sb.append("<li>");
				for (int i = 0; i < rows[r].size(); i++) {
					sb.append(i > 0 ? "; " : "").append(h(rows[r].getFieldName(i))).append("=").append(h(rows[r].getString(i)));
				}
				sb.append("</li>");
			}
			return sb.append("</ol>").toString();
		} else if (v instanceof Object[]) {
			return h(java.util.Arrays.toString((Object[]) v));
		}
		return h(v);
	}
%><h2>Returned by the business facade</h2>
<% String[] names = (String[]) request.getAttribute("fieldNames");
   if (names == null) { %>
<p>The action sent nothing to the business facade.</p>
<% } else { %>
<p>Action code: <span id="actionCode"><%= request.getAttribute("actionCode") %></span></p>
<table border="1">
<%	for (int i = 0; i < names.length; i++) { %>
  <tr><th><%= h(names[i]) %></th><td><%= show(request.getAttribute(names[i])) %></td></tr>
<%	} %>
</table>
<% } %>
