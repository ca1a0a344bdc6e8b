<% response.sendRedirect("main?actionID=echo.show"); %>
