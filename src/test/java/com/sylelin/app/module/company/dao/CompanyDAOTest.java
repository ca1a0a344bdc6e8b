/*
 * Exercises CompanyDAO against a live database: main's import of billcarr rows, the insert, read,
 * modify and delete cycle, searchCompany's optional filters, and the group and parent lookups. The
 * helpers sql and column open a fresh JdbcConnectionManager per statement, bind positional
 * arguments and close the connection in finally. Every company created through insert is recorded
 * in ids. After each test, cleanUp deletes those companies, the DTCARR companies created by main,
 * their user links and the billcarr source rows.
 */
package com.sylelin.app.module.company.dao;

import static org.junit.Assert.*;

import com.sylelin.OOOooo00oOo00OO0OO0oo.database.JdbcConnectionManager;
import com.sylelin.app.order.model.detail.OrderDetailRecord;
import com.sylelin.ffs.basicdata.company.model.CompanyInfo;
import com.sylelin.ffs.basicdata.company.model.CompanyRef;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Runs against the database db/start.sh prepares; every row used here is named DT... and removed afterwards. */
public class CompanyDAOTest {
	/**
	 * Filled by insert and emptied only by the JUnit instance being replaced; cleanUp deletes each
	 * ID in it after every test.
	 */
	private final List<String> ids = new ArrayList<String>();

	/**
	 * Binds args in order to placeholders 1..n and runs one update; the connection closes even
	 * when executeUpdate throws.
	 */
	public static void sql(String sql, Object... args) throws Exception {
		JdbcConnectionManager m = new JdbcConnectionManager();
		try {
			PreparedStatement ps = m.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			ps.executeUpdate();
			ps.close();
		} finally {
			m.closeConnection();
		}
	}

	/**
	 * Returns column 1 of every row as a string, in result order; a query with no rows gives an
	 * empty list.
	 */
	static List<String> column(String sql, Object... args) throws Exception {
		JdbcConnectionManager m = new JdbcConnectionManager();
		try {
			PreparedStatement ps = m.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			ResultSet rs = ps.executeQuery();
			List<String> l = new ArrayList<String>();
			while (rs.next()) l.add(rs.getString(1));
			ps.close();
			return l;
		} finally {
			m.closeConnection();
		}
	}

	@After
	public void cleanUp() throws Exception {
		// Companies created by main get generated IDs the test never sees, so they are found by
		// name instead.
		ids.addAll(column("select COMPANY_ID from tcompany where COMPANY_NAME like 'DTCARR%'"));
		for (String id : ids) {
			new CompanyDAO().deleteCompany(id);
			// Removes the user links that groupParentChainAndAccess inserts for its companies.
			sql("delete from tusercompany where COMPANY_ID=?", id);
		}
		// Removes the source rows inserted by mainLoadsEveryCarrier.
		sql("delete from billcarr where Carrier like 'DTCARR%'");
	}

	/**
	 * The empty first argument leaves the ID to insertCompany, which returns it. The fixed
	 * telephone, currency, amount 12.5 and display flag 1 are what companyLifecycle reads back.
	 * The single company type has the given type ID, and the CN name is CN plus the name, so
	 * DTLIFE gives CNDTLIFE.
	 */
	private String insert(String name, String billTo, String docParty, String term, String parent, String type) {
		CompanyInfo c = new CompanyInfo("", name, "T1-" + name, "T2", "F", "E", billTo, docParty, term, "USD",
			12.5, "remark", 1, new ArrayList(Arrays.asList(new CompanyRef("", type, type + " desc"))), null, parent, "CN" + name);
		String id = new CompanyDAO().insertCompany(c);
		ids.add(id);
		return id;
	}

	private static List<String> idsOf(Collection companies) {
		List<String> l = new ArrayList<String>();
		for (Object o : companies) l.add(((CompanyInfo) o).getCompanyId());
		return l;
	}

	/** The program: each billcarr row becomes a company with one address and the type CARRIER. */
	@Test
	public void mainLoadsEveryCarrier() throws Exception {
		// One multi-row insert with 22 values bound in order. The first carrier has a null Addr5.
		// The second has a blank Addr2 and Addr5 "8".
		sql("insert into billcarr (Carrier,FullName,Addr1,Addr2,Addr3,Addr4,Addr5,VoicePhone,FaxPhone,EmailAddress,AttentionTo)"
			+ " values (?,?,?,?,?,?,?,?,?,?,?),(?,?,?,?,?,?,?,?,?,?,?)",
			"DTCARR1", "One Lines", "1 Quay", "Dock", "Port", "B", null, "111", "112", "a@x", "Ann",
			"DTCARR2", "Two Lines", "2 Quay", "", "Port", "C", "8", "221", "222", "b@x", "Bob");
		CompanyDAO.main(new String[0]);
		CompanyDAO dao = new CompanyDAO();
		List<String> found = column("select COMPANY_ID from tcompany where COMPANY_NAME like 'DTCARR%' order by COMPANY_NAME");
		assertEquals(2, found.size());
		// found is ordered by name, so index 1 is DTCARR2.
		CompanyInfo c = dao.getCompany(found.get(1));
		assertTrue(c.getCompanyId().startsWith("C"));
		assertEquals("DTCARR2", c.getCompanyName());
		// main stores the carrier's FullName as the company remark.
		assertEquals("Two Lines", c.getRemark());
		OrderDetailRecord a = (OrderDetailRecord) c.getAddresses().iterator().next();
		assertEquals(1, c.getAddresses().size());
		assertEquals("2 Quay", a.getStreet1());
		// Street4 joins Addr4 and Addr5, so "C" and "8" give "C8".
		assertEquals("C8", a.getStreet4());
		assertEquals("Bob", a.getContactPerson());
		assertEquals("CARRIER", ((CompanyRef) c.getCompanyTypes().iterator().next()).getCompanyTypeId());
		assertEquals("a missing Addr5 adds nothing", "B", ((OrderDetailRecord) dao.getCompanyAddress(found.get(0)).iterator().next()).getStreet4());
	}

	/** Insert, read, write back unchanged, change the types, list, delete. */
	@Test
	public void companyLifecycle() throws Exception {
		String id = insert("DTLIFE", "BT", "DP", "PT30", "", "SHIPPER");
		// The address goes in by plain SQL with tel1 shown on the bill and fax not, so
		// getCompanyAddress can be checked on its own.
		sql("insert into tcompanyaddress (COMPANY_ID,ADDRESS_ID,ADDRESS_NAME,STREET1,TEL1_DISPLAY_IN_BILL,FAX_DISPLAY_IN_BILL) values (?,?,?,?,?,?)",
			id, "DTADDR1", "Head office", "9 Road", 1, 0);
		CompanyDAO dao = new CompanyDAO();
		CompanyInfo c = dao.getCompany(id);
		assertEquals("DTLIFE", c.getCompanyName());
		assertEquals("T1-DTLIFE", c.getTel1());
		assertEquals("BT", c.getBillToParty());
		assertEquals("PT30", c.getPaymentTermId());
		assertEquals(12.5, c.getPaymentTermAmount(), 0);
		assertEquals(1, c.getIfDisplay());
		assertEquals("an empty parent makes the company its own parent", id, c.getParentCompany());
		assertEquals("CNDTLIFE", c.getCnCompanyName());
		OrderDetailRecord a = (OrderDetailRecord) dao.getCompanyAddress(id).iterator().next();
		assertEquals("Head office", a.getAddressName());
		assertEquals(1, a.getTel1DisplayInBill());

		// Writing back the object unchanged must leave every column as inserted. concat_ws joins
		// the columns with | so one string comparison covers them all, including PARENT_COMPANY
		// now holding the company's own ID.
		dao.modifyCompany(c);
		List<String> row = column("select concat_ws('|',COMPANY_NAME,TEL1,TEL2,FAX,EMAIL,BILL_TO_PARTY,DOC_PARTY,PAYMENT_TERM_ID,"
			+ "PAYMENT_TERM_CURRENCY,PAYMENT_TERM_AMOUNT,REMARK,IF_DISPLAY,PARENT_COMPANY,CN_COMPANY_NAME) from tcompany where COMPANY_ID=?", id);
		assertEquals("DTLIFE|T1-DTLIFE|T2|F|E|BT|DP|PT30|USD|12.5|remark|1|" + id + "|CNDTLIFE", row.get(0));

		c.setCompanyName("DTLIFE2");
		// Replacing the type list must replace the stored types; getCompanyType returns them in
		// the order given.
		c.setCompanyTypes(Arrays.asList(new CompanyRef("", "CONSIGNEE", "c"), new CompanyRef("", "CARRIER", "k")));
		dao.modifyCompany(c);
		assertEquals("DTLIFE2", dao.getCompany(id).getCompanyName());
		List<String> types = new ArrayList<String>();
		for (Object o : dao.getCompanyType(id)) types.add(((CompanyRef) o).getCompanyTypeId());
		assertEquals(Arrays.asList("CONSIGNEE", "CARRIER"), types);
		assertTrue(idsOf(dao.getAllCompany()).contains(id));

		// Deleting the company also clears its addresses and types, as the next three checks show.
		dao.deleteCompany(id);
		assertNull(dao.getCompany(id));
		assertTrue(dao.getCompanyAddress(id).isEmpty());
		assertTrue(dao.getCompanyType(id).isEmpty());
	}

	/** Each filter alone, and combinations that leave earlier filters out, so later placeholders get their own values. */
	@Test
	public void searchBindsOnlyTheGivenFilters() throws Exception {
		// Both companies share the doc party DTDPA and differ in every other filter, so each
		// filter can pick out one of them. searchCompany takes ID, name, payment term, type,
		// bill-to party and doc party, in that order.
		String a = insert("DTSRCH-A", "DTBTA", "DTDPA", "DTPT1", "", "DTTYPEA");
		String b = insert("DTSRCH-B", "DTBTB", "DTDPA", "DTPT2", "", "DTTYPEB");
		CompanyDAO dao = new CompanyDAO();
		assertEquals(Arrays.asList(a), idsOf(dao.searchCompany(a, null, null, null, null, null)));
		// null, an empty string and a blank string all count as no filter, and the name "DTSRCH-"
		// matches both companies by prefix.
		assertEquals(Arrays.asList(a, b), idsOf(dao.searchCompany(null, "DTSRCH-", "", " ", null, null)));
		// The name filter also matches the CN name.
		assertEquals(Arrays.asList(b), idsOf(dao.searchCompany("", "CNDTSRCH-B", null, null, null, null)));
		assertEquals(Arrays.asList(b), idsOf(dao.searchCompany(null, null, "DTPT2", null, null, null)));
		assertEquals(Arrays.asList(a), idsOf(dao.searchCompany(null, null, null, "DTTYPEA", null, null)));
		assertEquals(Arrays.asList(b), idsOf(dao.searchCompany(null, null, null, null, "DTBTB", null)));
		assertEquals(Arrays.asList(a, b), idsOf(dao.searchCompany(null, null, null, null, null, "DTDPA")));
		// The filters skipped here sit before the ones given, so each given value must reach its
		// own placeholder.
		assertEquals(Arrays.asList(b), idsOf(dao.searchCompany(null, "DTSRCH", null, "DTTYPEB", null, "DTDPA")));
		assertEquals(Arrays.asList(a), idsOf(dao.searchCompany(null, null, "DTPT1", null, "DTBTA", "DTDPA")));
		// Filters combine: company a has no type DTTYPEB, so nothing matches.
		assertTrue(dao.searchCompany(a, null, null, "DTTYPEB", null, null).isEmpty());
	}

	/** A group is every company whose parent is the given company's parent; the user's flag comes from tusercompany. */
	@Test
	public void groupParentChainAndAccess() throws Exception {
		// root has an empty parent and so is its own parent. c1 and c2 are its children, and grand
		// is a child of c1.
		String root = insert("DTGRP-ROOT", "", "", "", "", "T");
		String c1 = insert("DTGRP-C1", "", "", "", root, "T");
		String c2 = insert("DTGRP-C2", "", "", "", root, "T");
		String grand = insert("DTGRP-G", "", "", "", c1, "T");
		sql("insert into tusercompany (USER_ID, COMPANY_ID) values (?,?)", "DTUSER", c1);
		CompanyDAO dao = new CompanyDAO();

		assertTrue(dao.isAccessable("DTUSER", c1));
		assertFalse(dao.isAccessable("DTUSER", c2));
		// c2's parent is root, so the group is every company whose parent is root: root itself, c1
		// and c2, in that order.
		List<CompanyInfo> group = new ArrayList<CompanyInfo>(dao.getGroupCompany("DTUSER", c2));
		assertEquals(Arrays.asList(root, c1, c2), idsOf(group));
		// Only c1 is linked to DTUSER in tusercompany, so only c1 is accessible.
		assertFalse(group.get(0).isAccessible());
		assertTrue(group.get(1).isAccessible());
		assertFalse(group.get(2).isAccessible());
		assertEquals(1, group.get(1).getCompanyTypes().size());
		// The one-argument form takes no user, and every company in the group comes back not
		// accessible.
		for (Object o : dao.getGroupCompany(root)) assertFalse(((CompanyInfo) o).isAccessible());
		// grand is the only company whose parent is c1, so its group is grand alone.
		assertEquals(Arrays.asList(grand), idsOf(dao.getGroupCompany(grand)));

		// getFatherCompany climbs the parent chain grand, c1, root and stops at root because root
		// is its own parent.
		assertEquals(root, dao.getFatherCompany(grand));
		assertEquals(root, dao.getFatherCompany(root));
	}
}
