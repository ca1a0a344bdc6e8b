package com.sylelin.app.module.company.dao;

import com.sylelin.framework.exception.DataServiceException;
import com.sylelin.OOOooo00oOo00OO0OO0oo.database.JdbcConnectionManager;
import com.sylelin.framework.util.DebugLog;
import com.sylelin.registry.lookup.IdGenerator;
import com.sylelin.app.order.model.detail.OrderDetailRecord;
import com.sylelin.ffs.basicdata.company.model.CompanyRef;
import com.sylelin.ffs.basicdata.company.model.CompanyInfo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

public class CompanyDAO{
	JdbcConnectionManager connectionManager;
	public CompanyDAO() throws DataServiceException {
		connectionManager = new JdbcConnectionManager();
	}
	public String insertCompany(CompanyInfo companyInfo) throws DataServiceException {
//Insert Company
		String strCompanyId = insertCompanyRow(companyInfo);
		// The new id must be stored on companyInfo before the type rows are inserted, because
		// insertCompanyType writes getCompanyId() as the foreign key. Addresses are not inserted
		// by this method.
		companyInfo.setCompanyId(strCompanyId);
		insertCompanyType(companyInfo);
		return strCompanyId;
	}
	private String insertCompanyRow(CompanyInfo companyInfo) throws DataServiceException {
		PreparedStatement pstmt = null;
		//SQL String
		String sqlString;
//Insert Company
		sqlString = "insert into tcompany ("
		+ "COMPANY_ID, COMPANY_NAME, TEL1, TEL2, FAX"
		+ ",EMAIL,BILL_TO_PARTY,DOC_PARTY,PAYMENT_TERM_ID,PAYMENT_TERM_CURRENCY,PAYMENT_TERM_AMOUNT"
		+ ",REMARK,IF_DISPLAY,PARENT_COMPANY,CN_COMPANY_NAME"
		+ ") values ("
		+ "?,?,?,?,?,"
		+ "?,?,?,?,?,"
		+ "?,?,?,?,?)";
		//Begin Test
		DebugLog.printLineDebug("CompanyDAO.insertCompany(): sqlString is: " + sqlString);
		//End Test
		try {
			// Each helper closes the shared connection in its finally block, so the steps of one
			// logical operation run as separate units with no common transaction. A failure
			// partway leaves the earlier rows in place.
			pstmt = connectionManager.prepareStatement(sqlString);
//Insert Company
//Generate New code
			String strCompanyId = IdGenerator.generateId("COMPANYID", 1);
				
			// The bind order must follow the column list in the SQL above, since values are bound
			// by position and not by the getter's name. There are 15 placeholders, and index runs
			// from 1 to 15.
			int index = 1;
			//Column number
			pstmt.setString(index++, strCompanyId);
			//Column number
			pstmt.setString(index++, companyInfo.getCompanyName());
			//Column number
			pstmt.setString(index++, companyInfo.getTel1());
			//Column number
			pstmt.setString(index++, companyInfo.getTel2());
			//Column number
			pstmt.setString(index++, companyInfo.getFax());
			//Column number
			pstmt.setString(index++, companyInfo.getEmail());
			//Column number
			pstmt.setString(index++, companyInfo.getBillToParty());
			//Column number
			pstmt.setString(index++, companyInfo.getDocParty());
			//Column number
			pstmt.setString(index++, companyInfo.getPaymentTermId());
			//Column number
			pstmt.setString(index++, companyInfo.getPaymentTermCurrency());
			//Column number
			pstmt.setDouble(index++, companyInfo.getPaymentTermAmount());
			//Column number
			pstmt.setString(index++, companyInfo.getRemark());
			//Column number
			pstmt.setInt(index++, companyInfo.getIfDisplay());
			// An empty parent company is replaced by the company's own id. getFatherCompany relies on
			// this to stop, since a company whose stored parent code equals its own id is treated
			// as the root. A null parent company is not replaced and is stored as null.
			String parentCompany = companyInfo.getParentCompany() ;
			//Column number
			pstmt.setString(index++, "".equals(parentCompany)?strCompanyId:parentCompany);
			//Column number
			pstmt.setString(index++, companyInfo.getCnCompanyName());
			//Execute SQL
			connectionManager.executeUpdatePrepared(pstmt);
			return strCompanyId;
		}
		catch (SQLException e) {
			e.printStackTrace();
			throw new DataServiceException("SQLException in " + "insertCompany:\n" + e);
		}
		finally{
			closeStatement(pstmt);
			connectionManager.closeConnection();
		}
	}
	private void insertCompanyAddress(CompanyInfo companyInfo) throws DataServiceException {
		PreparedStatement pstmt = null;
				//SQL String
		String sqlString;
		//Insert address of the company
		sqlString = "insert into tcompanyaddress ("
		+ "COMPANY_ID,ADDRESS_ID,ADDRESS_NAME,STREET1,STREET2,STREET3,STREET4,CITY,COUNTRY,STATE,OFFICE_DESCRIPTION"
		+ ",TEL1,TEL2,TEL1_DISPLAY_IN_BILL,TEL2_DISPLAY_IN_BILL"
		+ ",FAX,FAX_DISPLAY_IN_BILL,POSTAL_CODE,EMAIL,CONTACT_PERSON,STATUS"
		+ ") values ("
		+ "?,?,?,?,?,"
		+ "?,?,?,?,?,"
		+ "?,?,?,?,?,"
		+ "?,?,?,?,?,?)";	
			//Begin Test
		DebugLog.printLineDebug("CompanyDAO.insertCompanyAddress(): sqlString is: " + sqlString);
		//End Test
		try {
//Insert address
			if (companyInfo.getAddresses() != null) {
				Iterator iter = companyInfo.getAddresses().iterator();
				while (iter.hasNext()) {
					OrderDetailRecord contactInfo = (OrderDetailRecord)iter.next();
					// A new statement is prepared for every contact, and only the last one is
					// closed in finally. A null addresses collection inserts nothing.
					pstmt = connectionManager.prepareStatement(sqlString);
//Generate New ID
					String strAddressId = IdGenerator.generateId("COMPANYADDRESSID", 1);
					int index = 1;
					//Column number
					pstmt.setString(index++, companyInfo.getCompanyId());
					//Column number
					pstmt.setString(index++, strAddressId);
					//Column number
					pstmt.setString(index++, contactInfo.getAddressName());
					//Column number
					pstmt.setString(index++, contactInfo.getStreet1());
					//Column number
					pstmt.setString(index++, contactInfo.getStreet2());
					//Column number
					pstmt.setString(index++, contactInfo.getStreet3());
					//Column number
					pstmt.setString(index++, contactInfo.getStreet4());
					//Column number
					pstmt.setString(index++, contactInfo.getCity());
					//Column number
					pstmt.setString(index++, contactInfo.getCountry());
					//Column number
					pstmt.setString(index++, contactInfo.getState());
					//Column number
					pstmt.setString(index++, contactInfo.getOfficeDescription());
					//Column number
					pstmt.setString(index++, contactInfo.getTel1());
					//Column number
					pstmt.setString(index++, contactInfo.getTel2());
					//Column number
					pstmt.setInt(index++, contactInfo.getTel1DisplayInBill());
					//Column number
					pstmt.setInt(index++, contactInfo.getTel2DisplayInBill());
					//Column number
					pstmt.setString(index++, contactInfo.getFax());
					//Column number
					pstmt.setInt(index++, contactInfo.getFaxDisplayInBill());
					//Column number
					pstmt.setString(index++, contactInfo.getPostalCode());
					//Column number
					pstmt.setString(index++, contactInfo.getEmail());
					//Column number
					pstmt.setString(index++, contactInfo.getContactPerson());
					//Column number
					pstmt.setString(index++, contactInfo.getStatus());
					//Execute SQL
					connectionManager.executeUpdatePrepared(pstmt);
				}//end of while
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
			throw new DataServiceException("SQLException in " + "insertCompanyAddress:\n" + e);
		}
		finally{
			closeStatement(pstmt);
			connectionManager.closeConnection();
		}
	}
	private void insertCompanyType(CompanyInfo companyInfo) throws DataServiceException {
		PreparedStatement pstmt = null;
		//SQL String
		String sqlString;
		//Insert company type
		sqlString = "insert into tcompanytype ("
		+ "COMPANY_ID,COMPANY_TYPE_ID,DESCRIPTION"
		+ ") values ("
		+ "?,?,?)";
		//Begin Test
		DebugLog.printLineDebug("CompanyDAO.insertCompanyType(): sqlString is: " + sqlString);
		//End Test
		try {
			// A null company types collection inserts no type rows. For each type, the CompanyRef's
			// getCompanyTypeId() is stored as COMPANY_TYPE_ID and getDescription() as DESCRIPTION.
			if (companyInfo.getCompanyTypes() != null) {
				Iterator iter = companyInfo.getCompanyTypes().iterator();
				CompanyRef companyRef;
				while (iter.hasNext()) {
					companyRef = (CompanyRef)iter.next();
					closeStatement(pstmt);
					pstmt = connectionManager.prepareStatement(sqlString);
					int index = 1;
					//Column number
					pstmt.setString(index++, companyInfo.getCompanyId());
					//Column number
					pstmt.setString(index++, companyRef.getCompanyTypeId());
					//Column number
					pstmt.setString(index++, companyRef.getDescription());
				
					//Execute SQL
					connectionManager.executeUpdatePrepared(pstmt);
				}//end of while
			}
		}
		catch (SQLException e) {
			throw new DataServiceException("SQLException in " + "insertCompanyType:\n" + e);
		}
		finally{
			closeStatement(pstmt);
			connectionManager.closeConnection();
		}
	}
	/**
	 * The three deletes run as separate statements with no transaction around them. If one fails,
	 * the tables that were already deleted stay deleted.
	 */
	public void deleteCompany(String companyId) throws DataServiceException {
		PreparedStatement pstmt = null;
		try {
//Delete company from tcompany
			String sqlString = "delete from tcompany where COMPANY_ID=?";
			//Delete company address from tcompanyaddress
			String addressSqlString = "delete from tcompanyaddress where COMPANY_ID=?";
			//Delete company type from tcompanytype
			String typeSqlString = "delete from tcompanytype where COMPANY_ID=?";
			//Begin Test
			DebugLog.printLineDebug("CompanyDAO.deleteCompany(): sqlString is:\n " + sqlString + addressSqlString + typeSqlString);
			//End Test
			pstmt = connectionManager.prepareStatement(sqlString);
			//Column type String
			pstmt.setString(1, companyId);
			// The statement is reassigned after each execute, and only the last one reaches
			// closeStatement in finally.
			connectionManager.executeUpdatePrepared(pstmt);
			pstmt = connectionManager.prepareStatement(addressSqlString);
			//Column type String
			pstmt.setString(1, companyId);
			connectionManager.executeUpdatePrepared(pstmt);
			pstmt = connectionManager.prepareStatement(typeSqlString);
			//Column type String
			pstmt.setString(1, companyId);
			connectionManager.executeUpdatePrepared(pstmt);
	
		}
		catch (SQLException e) {
			throw new DataServiceException("SQLException in " + "deleteCompany:\n" + e);
		}
		finally{
			closeStatement(pstmt);
			connectionManager.closeConnection();
		}
	}
	public Collection getAllCompany() throws DataServiceException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		CompanyInfo companyInfo = null;
		ArrayList companyList = new ArrayList();
		//SQL String
		String sqlString;
		//Get company
		sqlString = "select * from tcompany";
		//Begin Test
		DebugLog.printLineDebug("CompanyDAO.getAllCompany(): sqlString is: " + sqlString);
		//End Test
		try {
			pstmt = connectionManager.prepareStatement(sqlString);
			//Execute SQL
			connectionManager.executeQueryPrepared(pstmt);
			rs = connectionManager.getResultSet();
			if (rs != null) {
				while (rs.next()) {
					// Each row triggers two more queries, for the types and the addresses. Each of
					// those closes the shared connection while this result set is still open, so
					// the loop depends on the manager keeping rs usable.
					companyInfo = new CompanyInfo(
//COMPANY_ID, COMPANY_NAME, TEL1, TEL2, FAX
					rs.getString("COMPANY_ID")
					,rs.getString("COMPANY_NAME")
					,rs.getString("TEL1")
					,rs.getString("TEL2")
					,rs.getString("FAX")
					,rs.getString("EMAIL")
					,rs.getString("BILL_TO_PARTY")
					,rs.getString("DOC_PARTY")
					,rs.getString("PAYMENT_TERM_ID")
					,rs.getString("PAYMENT_TERM_CURRENCY")
					,rs.getDouble("PAYMENT_TERM_AMOUNT")
					,rs.getString("REMARK")
					,rs.getInt("IF_DISPLAY")
					,this.getCompanyType(rs.getString("COMPANY_ID"))
					,this.getCompanyAddress(rs.getString("COMPANY_ID"))
					,rs.getString("PARENT_COMPANY")
					,rs.getString("CN_COMPANY_NAME")
					);					
					companyList.add(companyInfo);
				}//end of while
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
			throw new DataServiceException("SQLException in " + "getAllCompany:\n" + e);
		}
		finally{
			closeStatement(pstmt);
			connectionManager.closeConnection();
		}
		return companyList;
	}
	
	
	public Collection searchCompany(String companyId, String companyName, String paymentTermId,String companyTypeId,String billToParty,String docParty) throws DataServiceException{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		CompanyInfo companyInfo = null;
		ArrayList companyList = new ArrayList();
		//SQL String
		String sqlString;
		String companyIdFilter = "";
		String companyNameFilter = "";
		String paymentTermFilter = "";
		String companyTypeFilter = "";
		String billToPartyFilter = "";
		String docPartyFilter = "";
		// Every filter is added only when its argument is non-null and not blank. The binding
		// block below repeats exactly the same tests in the same order, so that each ? gets the
		// right value. Adding or reordering a filter means changing both places.
		if (companyId != null && companyId.trim().length() != 0){
			companyIdFilter = " and COMPANY_ID=?";
		}	
		if (companyName != null && companyName.trim().length() != 0){
			companyNameFilter = " and (COMPANY_NAME like ? "
			+ "or CN_COMPANY_NAME like ?) ";
		}	
		if (paymentTermId != null && paymentTermId.trim().length() != 0){
			paymentTermFilter = " and PAYMENT_TERM_ID =?";
		}		
		if (companyTypeId != null && companyTypeId.trim().length() != 0){
			companyTypeFilter = " and COMPANY_ID IN ( SELECT COMPANY_ID FROM tcompanytype WHERE COMPANY_TYPE_ID = ?) ";
		}		
		if (billToParty != null && billToParty.trim().length() != 0){
			billToPartyFilter = " and BILL_TO_PARTY = ?";
		}	
		if (docParty != null && docParty.trim().length() != 0){
			docPartyFilter = " and DOC_PARTY = ?";
		}
		
		//Get company		
		sqlString = "select tcompany.*  from " + "tcompany";		
		// The where clause is always true, so each optional filter can start with " and" no matter
		// which filters come before it.
		sqlString += " where 1<2";
		sqlString += companyIdFilter+companyNameFilter+paymentTermFilter+companyTypeFilter+billToPartyFilter+docPartyFilter;
		sqlString += " order by COMPANY_NAME";
		//Begin Test
		DebugLog.printLineDebug("CompanyDAO.searchCompany(): sqlString is: " + sqlString);
		//End Test
		try {
			pstmt = connectionManager.prepareStatement(sqlString);
			int index = 1;
			if (companyId != null && companyId.trim().length() != 0){
				pstmt.setString(index ++, companyId);
			}	
			if (companyName != null && companyName.trim().length() != 0){
				// The name is bound twice, once for COMPANY_NAME and once for CN_COMPANY_NAME, to
				// match the two placeholders in companyNameFilter. It is wrapped in % signs for a substring
				// match. Any % or _ in the input still acts as a wildcard.
				pstmt.setString(index ++, "%" + companyName + "%");
				pstmt.setString(index ++, "%" + companyName + "%");
			}	
			if (paymentTermId != null && paymentTermId.trim().length() != 0){
				pstmt.setString(index ++, paymentTermId);
			}		
			if (companyTypeId != null && companyTypeId.trim().length() != 0){
				pstmt.setString(index ++, companyTypeId);
			}		
			if (billToParty != null && billToParty.trim().length() != 0){
				pstmt.setString(index ++, billToParty);
			}	
			if (docParty != null && docParty.trim().length() != 0){
				pstmt.setString(index ++, docParty);
			}	
			connectionManager.executeQueryPrepared(pstmt);
			rs = connectionManager.getResultSet();
			if (rs != null) {
				while (rs.next()) {
					companyInfo = new CompanyInfo(
//COMPANY_ID, COMPANY_NAME, TEL1, TEL2, FAX
					rs.getString("COMPANY_ID")
					,rs.getString("COMPANY_NAME")
					,rs.getString("TEL1")
					,rs.getString("TEL2")
					,rs.getString("FAX")
					,rs.getString("EMAIL")
					,rs.getString("BILL_TO_PARTY")
					,rs.getString("DOC_PARTY")
					,rs.getString("PAYMENT_TERM_ID")
					,rs.getString("PAYMENT_TERM_CURRENCY")
					,rs.getDouble("PAYMENT_TERM_AMOUNT")
					,rs.getString("REMARK")
					,rs.getInt("IF_DISPLAY")
					,this.getCompanyType(rs.getString("COMPANY_ID"))
					,this.getCompanyAddress(rs.getString("COMPANY_ID"))
					,rs.getString("PARENT_COMPANY")
					,rs.getString("CN_COMPANY_NAME")
					);					
					companyList.add(companyInfo);
				}//end of while
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
			throw new DataServiceException("SQLException in " + "getAllCompany:\n" + e);
		}
		finally{
			closeStatement(pstmt);
			connectionManager.closeConnection();
		}
		return companyList;
	}
	
	public CompanyInfo getCompany(String companyId) throws DataServiceException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		CompanyInfo companyInfo = null;
		//SQL String
		String sqlString;
		//Get company
		sqlString =
			" SELECT * from tcompany"	+ " WHERE COMPANY_ID = ?";
		//Begin Test
		DebugLog.printLineDebug("CompanyDAO.getCompany(): sqlString is: " + sqlString);
		//End Test
		try {
			pstmt = connectionManager.prepareStatement(sqlString);
			//Column 1
			pstmt.setString(1, companyId);
			//Execute SQL
			connectionManager.executeQueryPrepared(pstmt);
			rs = connectionManager.getResultSet();
			//Get Company information
			if (rs.next()) {
				// The id that was passed in is used rather than the column value, so the result
				// carries exactly the caller's string.
				companyInfo = new CompanyInfo(
					//Column type String
					companyId
				   ,rs.getString("COMPANY_NAME")
					,rs.getString("TEL1")
					,rs.getString("TEL2")
					,rs.getString("FAX")
					,rs.getString("EMAIL")
					,rs.getString("BILL_TO_PARTY")
					,rs.getString("DOC_PARTY")
					,rs.getString("PAYMENT_TERM_ID")
					,rs.getString("PAYMENT_TERM_CURRENCY")
					,rs.getDouble("PAYMENT_TERM_AMOUNT")
					,rs.getString("REMARK")
					,rs.getInt("IF_DISPLAY")
					,this.getCompanyType(companyId)
					,this.getCompanyAddress(companyId)
					,rs.getString("PARENT_COMPANY")
					,rs.getString("CN_COMPANY_NAME")
					
				);
			}
			return companyInfo;
		}
		catch (SQLException e) {
			throw new DataServiceException("SQLException in " + "getCompany:\n" + e);
		}
		finally{
			closeStatement(pstmt);
			connectionManager.closeConnection();
		}
	}
	public String modifyCompany(CompanyInfo companyInfo) throws DataServiceException {
		PreparedStatement pstmt = null;
		//SQL String
		String sqlString;
		//Update Company
		sqlString = "update tcompany set "
		+ "COMPANY_NAME=?,"
		+ "TEL1=?, "
		+ "TEL2=?, "
		+ "FAX=?,"
		+ "EMAIL=?,"
		+ "BILL_TO_PARTY=?,"
		+ "DOC_PARTY=?,"
		+ "PAYMENT_TERM_ID=?,"
		+ "PAYMENT_TERM_CURRENCY=?,"
		+ "PAYMENT_TERM_AMOUNT=?,"
		+ "REMARK=?,"
		+ "IF_DISPLAY=?,"
		+ "PARENT_COMPANY=? ,"
		+ "CN_COMPANY_NAME=? "
		+ "where COMPANY_ID=?";
		//Begin Test
		DebugLog.printLineDebug("CompanyDAO.ModifyCompany(): sqlString is: " + sqlString);
		//End Test
		try {
			pstmt = connectionManager.prepareStatement(sqlString);
			String strCompanyId = companyInfo.getCompanyId();
			int index = 1;
			//Column number
			pstmt.setString(index++, companyInfo.getCompanyName());
			//Column number
			pstmt.setString(index++, companyInfo.getTel1());
			//Column number
			pstmt.setString(index++, companyInfo.getTel2());
			//Column number
			pstmt.setString(index++, companyInfo.getFax());
			//Column number
			pstmt.setString(index++, companyInfo.getEmail());
			//Column number
			pstmt.setString(index++, companyInfo.getBillToParty());
			//Column number
			pstmt.setString(index++, companyInfo.getDocParty());
			//Column number
			pstmt.setString(index++, companyInfo.getPaymentTermId());
			//Column number
			pstmt.setString(index++, companyInfo.getPaymentTermCurrency());
			//Column number
			pstmt.setDouble(index++, companyInfo.getPaymentTermAmount());
			//Column number
			pstmt.setString(index++, companyInfo.getRemark());
			//Column number
			pstmt.setInt(index++, companyInfo.getIfDisplay());
			//Column number
			String parentCompany = companyInfo.getParentCompany() ;
			// This uses the same fallback as the insert: an empty parent company makes the company its
			// own parent, so the ancestor walk still ends at this row.
			pstmt.setString(index++, "".equals(parentCompany)?strCompanyId:parentCompany);
			//Column number
			pstmt.setString(index++, companyInfo.getCnCompanyName());
			//Column type String
			pstmt.setString(index++, strCompanyId);
			// The types are replaced by deleting them all and inserting the current company types
			// again. Addresses are not touched by a modify.
			connectionManager.executeUpdatePrepared(pstmt);
//========Update type of company=======================================
			   //Delete from tcompanytype
				String typeSqlString = "delete from tcompanytype where COMPANY_ID=?";
				closeStatement(pstmt);
				pstmt = connectionManager.prepareStatement(typeSqlString);
				//Column 1
				pstmt.setString(1, strCompanyId);
				//Execute SQL
				connectionManager.executeUpdatePrepared(pstmt);
				// insertCompanyType closes the shared connection itself, and the finally below
				// then closes it a second time.
				insertCompanyType(companyInfo);
//=====================================================================
			return companyInfo.getCompanyId();
		}
		catch (SQLException e) {
			e.printStackTrace();
			throw new DataServiceException("SQLException in " + "ModifyCompany:\n" + e);
		}
		finally{
			closeStatement(pstmt);
			connectionManager.closeConnection();
		}
	}
	public Collection getCompanyAddress(String companyId) throws DataServiceException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		OrderDetailRecord companyAddress = null;
		ArrayList addressList = new ArrayList();
		//SQL String
		String sqlString;
		//Get company address
		sqlString =
			" SELECT * FROM tcompanyaddress"	+ "\tWHERE COMPANY_ID = ?";
		//Begin Test
		DebugLog.printLineDebug("CompanyDAO.getCompanyAddress(): sqlString is: " + sqlString);
		//End Test
		try {
			pstmt = connectionManager.prepareStatement(sqlString);
			//Column 1
			pstmt.setString(1, companyId);
			//Execute SQL
			connectionManager.executeQueryPrepared(pstmt);
			rs = connectionManager.getResultSet();
			//Get company addresses
			while (rs.next()) {
				companyAddress = new OrderDetailRecord(
					  rs.getString("COMPANY_ID")
					,rs.getString("ADDRESS_ID")
					,rs.getString("ADDRESS_NAME")
					,rs.getString("STREET1")
					,rs.getString("STREET2")
					,rs.getString("STREET3")
					,rs.getString("STREET4")
					,rs.getString("CITY")
					,rs.getString("COUNTRY")
					,rs.getString("STATE")
					,rs.getString("OFFICE_DESCRIPTION")
					,rs.getString("TEL1")
					,rs.getInt("TEL1_DISPLAY_IN_BILL")
					,rs.getString("TEL2")
					,rs.getInt("TEL2_DISPLAY_IN_BILL")
					,rs.getString("FAX")
					,rs.getInt("FAX_DISPLAY_IN_BILL")
					,rs.getString("POSTAL_CODE")
					,rs.getString("EMAIL")
					,rs.getString("CONTACT_PERSON")
					,rs.getString("STATUS")
				);
				addressList.add(companyAddress);
			}
			return addressList;
		}
		catch (SQLException e) {
			throw new DataServiceException("SQLException in " + "getCompanyAddress:\n" + e);
		}
		finally{
			closeStatement(pstmt);
			connectionManager.closeConnection();
		}
	}
	public Collection getCompanyType(String companyId) throws DataServiceException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		CompanyRef companyType = null;
		ArrayList typeList = new ArrayList();
		//SQL String
		String sqlString;
		//Get company type
		sqlString =
			" SELECT * FROM tcompanytype"	+ "\tWHERE COMPANY_ID =?";
		//Begin Test
		DebugLog.printLineDebug("CompanyDAO.getCompanyType(): sqlString is: " + sqlString);
		//End Test
		try {
			pstmt = connectionManager.prepareStatement(sqlString);
			//Column 1
			pstmt.setString(1, companyId);
			//Execute SQL
			connectionManager.executeQueryPrepared(pstmt);
			rs = connectionManager.getResultSet();
			//Get company types
			while (rs.next()) {
				companyType = new CompanyRef(
					 rs.getString("COMPANY_ID")
					,rs.getString("COMPANY_TYPE_ID")
					,rs.getString("DESCRIPTION")
				);
				typeList.add(companyType);
			}
			return typeList;
		}
		catch (SQLException e) {
			throw new DataServiceException("SQLException in " + "getCompanyType:\n" + e);
		}
		finally{
			closeStatement(pstmt);
			connectionManager.closeConnection();
		}
	}
	public Collection getGroupCompany(String companyId) throws DataServiceException {				
		// Passing an empty userId turns off the per-company access check in the two-argument
		// overload.
		return getGroupCompany("",companyId);
	}
	
	public Collection getGroupCompany(String userId,String companyId) throws DataServiceException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList companyArray = new ArrayList();
		Collection returnList = null;
		//SQL String
		String sqlString;
		//Get group company
		sqlString = " select * from" +" tcompany where PARENT_COMPANY=? order by COMPANY_ID";
		//Begin Test
		DebugLog.printLineDebug("CompanyDAO.getGroupCompany(): sqlString is: " + sqlString);
		//End Test
		CompanyInfo company = this.getCompany(companyId);
		String strParentCompanyCode = company == null ? null : company.getParentCompany();
		try {
			pstmt = connectionManager.prepareStatement(sqlString);
			//Column No.1
			pstmt.setString(1, strParentCompanyCode);
			//execute SQL
			connectionManager.executeQueryPrepared(pstmt);
			rs = connectionManager.getResultSet();
			CompanyInfo companyInfo;
			if (rs != null) {
				while (rs.next()) {
						companyInfo = new CompanyInfo(
							rs.getString("COMPANY_ID")
							,rs.getString("COMPANY_NAME")
							,rs.getString("TEL1")
							,rs.getString("TEL2")
							,rs.getString("FAX")
							,rs.getString("EMAIL")
							,rs.getString("BILL_TO_PARTY")
							,rs.getString("DOC_PARTY")
							,rs.getString("PAYMENT_TERM_ID")
							,rs.getString("PAYMENT_TERM_CURRENCY")
							,rs.getDouble("PAYMENT_TERM_AMOUNT")
							,rs.getString("REMARK")
							,rs.getInt("IF_DISPLAY")
							,this.getCompanyType(rs.getString("COMPANY_ID"))
							,this.getCompanyAddress(rs.getString("COMPANY_ID"))
							,rs.getString("PARENT_COMPANY")
							,rs.getString("CN_COMPANY_NAME")
						);	
						// An empty userId means no access check is done, and the accessible flag
						// keeps its default. Any other id runs one extra query per child company.
						if (!"".equals(userId)) { 
							// isAccessable closes the shared connection in its finally block while
							// this result set is still being read. The loop depends on the
							// connection manager still serving rs after that close.
							if(isAccessable(userId, rs.getString("COMPANY_ID"))){companyInfo.setAccessible(true);}
							else {companyInfo.setAccessible(false);}
							
						}
						companyArray.add(companyInfo);
				}//end of while
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
			throw new DataServiceException("SQLException in " + "getGroupCompany:\n" + e);
		}
		finally{
			closeStatement(pstmt);
			connectionManager.closeConnection();
		}
		return companyArray;
	}
	
	/**
	 * This walks up the parent chain recursively through getParentCompany() until it reaches a company
	 * whose code equals its own id, then returns that id. For example, with A→B and B→B, the call
	 * returns "B". A cycle without a self-reference, or a missing company, ends in an exception,
	 * which is wrapped and rethrown.
	 */
	public String getFatherCompany(String companyId) throws DataServiceException {
		try{
			String strParentCompanyCode = this.getCompany(companyId).getParentCompany();
			// Stop the recursion when the company is its own parent
			if(!companyId.equals(strParentCompanyCode)){				
				strParentCompanyCode = this.getFatherCompany(strParentCompanyCode);
				}
			return strParentCompanyCode;
		}
		catch(Exception e){
			throw new DataServiceException("Exception in " + "getFatherCompany:\n" + e);
		}
	}
	public boolean isAccessable(String userId, String companyCd) throws DataServiceException{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean accessable = false;
		//SQL String
		String sqlString;
		//Check the user's access to the company
		sqlString = "select * from" +" tusercompany where USER_ID=? and COMPANY_ID=?";
		//Begin Test
		DebugLog.printLineDebug("CompanyDAO.isAccessable(): sqlString is: " + sqlString);
		//End Test
		try {
			pstmt = connectionManager.prepareStatement(sqlString);
			//Column No.1
			pstmt.setString(1,userId );
			//Column No.2
			pstmt.setString(2,companyCd);
			//execute SQL
			connectionManager.executeQueryPrepared(pstmt);
			rs = connectionManager.getResultSet();
			// Any matching row in tusercompany grants access, and the number of matches does not
			// matter.
			if (rs.next()) {
					accessable = true;
			}
			return accessable;
		
		}
		catch (SQLException e) {
			throw new DataServiceException("SQLException in " + "isAccessable:\n" + e);
		}
		finally{
			closeStatement(pstmt);
			connectionManager.closeConnection();
		}
	}

	/**
	 * A null statement is ignored. A failure while closing is rethrown as a DataServiceException,
	 * and when that happens inside a finally block it replaces any exception already in flight.
	 */
	private void closeStatement(PreparedStatement pstmt) throws DataServiceException {
		try {
			if (pstmt != null) {
				pstmt.close();
			}
		}
		catch (SQLException se) {
			throw new DataServiceException("SQL Exception while closing " + "Statement : \n" + se);
		}
	}
	
	public void loadCarriers() throws DataServiceException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		ArrayList companyList = new ArrayList();
		//SQL String
		String sqlString;
		//Get carriers
		sqlString =
			" SELECT * FROM billcarr order by carrier";
		//Begin Test
		DebugLog.printLineDebug("CompanyDAO.getCompanyType(): sqlString is: " + sqlString);
		//End Test
		try {
			pstmt = connectionManager.prepareStatement(sqlString);
			//Execute SQL; rs is kept out of the manager, whose closeConnection() in each insert closes its result set
			rs = pstmt.executeQuery();
			//Store each carrier as a company
			while (rs.next()) {
				// Every carrier row starts from blank strings and zero numbers, and only the
				// fields read from billcarr are overwritten. The sixteen-element null fields for
				// types and addresses are replaced before any insert runs.
				CompanyInfo carr = new CompanyInfo("","","","","","","","","","",0,"",0,null,null,"","");
				OrderDetailRecord address = null;
				CompanyRef companyRef = null;
				carr.setCompanyName(rs.getString("Carrier"));
				carr.setRemark(rs.getString("FullName"));
				// Addr4 and Addr5 are joined into one street value; a null column adds nothing.
				address = new OrderDetailRecord("","","",rs.getString("Addr1"),
				rs.getString("Addr2"),rs.getString("Addr3"),Objects.toString(rs.getString("Addr4"),"")+Objects.toString(rs.getString("Addr5"),""),"","","",
				"",rs.getString("VoicePhone"),0,"",0,rs.getString("FaxPhone"),0,"",rs.getString("EmailAddress"),rs.getString("AttentionTo"),"");
				ArrayList addressList = new ArrayList();
				ArrayList refList = new ArrayList();
				addressList.add(address);
				carr.setAddresses(addressList);
				// Each carrier gets exactly one type row whose type id is "CARRIER". The empty
				// first argument does not matter, because insertCompanyType writes the owning
				// company's id and not this one.
				companyRef = new CompanyRef("","CARRIER","");
				refList.add(companyRef);
				carr.setCompanyTypes(refList);
				// The order is fixed: the row insert creates the id, and the id must be set on
				// carr before the address and type inserts, which both write
				// companyInfo.getCompanyId() as the foreign key.
				carr.setCompanyId(this.insertCompanyRow(carr));
				this.insertCompanyAddress(carr);
				this.insertCompanyType(carr);
			}
		}
		catch (SQLException e) {
			throw new DataServiceException("SQLException in " + "getCompanyType:\n" + e);
		}
		finally{
			closeStatement(pstmt);
			connectionManager.closeConnection();
		}
	}
	public static void main(String[] args){
		CompanyDAO dao = new CompanyDAO();
		dao.loadCarriers();
	}

}
