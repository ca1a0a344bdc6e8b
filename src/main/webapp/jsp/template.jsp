<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,com.sylelin.framework.Module,com.sylelin.framework.ModuleFunction,com.sylelin.framework.web.request.RequestManager,com.sylelin.framework.web.request.Screen" %><%@ include file="/jsp/escape.jspf" %><%
	Screen screen = (Screen) request.getAttribute("screen");
	boolean error = "ERROR_PAGE".equals(request.getAttribute("current-screen"));
	RequestManager requestManager = (RequestManager) session.getAttribute("request-manager");
%><!DOCTYPE html>
<html>
<head><title><%= error || screen == null ? "Error" : h(screen.getParameter("title").getValue()) %></title></head>
<body>
<div id="menu">
<% if (requestManager != null && requestManager.getModules() != null) {
	for (Iterator m = requestManager.getModules().iterator(); m.hasNext();) {
		Module module = (Module) m.next(); %>
  <h3 class="module"><%= h(module.getName()) %></h3>
  <ul>
<%		for (Iterator f = module.getFunctions().iterator(); f.hasNext();) {
			ModuleFunction function = (ModuleFunction) f.next(); %>
    <li class="function"><a href="main?actionID=<%= h(function.getDefaultActionId()) %>"><%= h(function.getName()) %></a></li>
<%		} %>
  </ul>
<%	}
   } %>
</div>
<div id="content">
<% if (error || screen == null) { %>
  <p class="error">Error: <%= h(request.getAttribute("ErrorMassage")) %></p>
<% } else { %>
  <jsp:include page="<%= screen.getParameter(\"body\").getValue() %>"/>
<% } %>
</div>
</body>
</html>
