<%@ page contentType="text/html;charset=UTF-8" import="java.sql.Statement,com.sylelin.dataset.ReportBean,com.sylelin.OOOooo00oOo00OO0OO0oo.database.JdbcConnectionManager" %>
<%@ taglib uri="http://sylelin.com/report" prefix="report" %>
<%
	// the engine registers itself in the request; the viewer tag below prints its viewer
	ReportBean bean = new ReportBean(pageContext);
	JdbcConnectionManager db = new JdbcConnectionManager();
	try {
		Statement st = db.getOrOpenConnection().createStatement();
		bean.addDataSet("company", st.executeQuery("SELECT COMPANY_ID, COMPANY_NAME, TEL1, EMAIL FROM tcompany ORDER BY COMPANY_ID"));
		st.close();
	} finally {
		db.closeConnection();
	}
	bean.addReport("report/company.mrf");
%>
<html>
<head><title>Companies</title></head>
<body>
<report:viewer id="companyViewer" width="100%" height="600" shownow="true" postbackurl="/report/export.jsp"/>
</body>
</html>
