package com.sylelin.ffs.basicdata.company.model;

import com.sylelin.framework.AbstractRecordBean;

import java.util.Collection;

/**
 * One tcompany row with its types (CompanyRef) and addresses (OrderDetailRecord). The getters
 * return the constructor's values by position: getShortName() is TEL1, getAddress() is TEL2, and so on.
 */
public class CompanyInfo extends AbstractRecordBean {
	private String companyId;
	private String companyName;
	private String shortName;
	private String address;
	private String city;
	private String province;
	private String companyCode;
	private String parentCompanyCode;
	private String postalCode;
	private String phone;
	private double registeredCapital;
	private String legalPerson;
	private int employeeCount;
	private Collection branches;
	private Collection contacts;
	private String taxCode;
	private String note;
	private boolean accessible;

	public CompanyInfo(String companyId, String companyName, String shortName, String address,
		String city, String province, String companyCode, String parentCompanyCode,
		String postalCode, String phone, double registeredCapital, String legalPerson,
		int employeeCount, Collection branches, Collection contacts, String taxCode, String note) {
		this.companyId = companyId;
		this.companyName = companyName;
		this.shortName = shortName;
		this.address = address;
		this.city = city;
		this.province = province;
		this.companyCode = companyCode;
		this.parentCompanyCode = parentCompanyCode;
		this.postalCode = postalCode;
		this.phone = phone;
		this.registeredCapital = registeredCapital;
		this.legalPerson = legalPerson;
		this.employeeCount = employeeCount;
		this.branches = branches;
		this.contacts = contacts;
		this.taxCode = taxCode;
		this.note = note;
	}

	public String getCompanyId() { return companyId; }
	public void setCompanyId(String companyId) { this.companyId = companyId; }
	public String getCompanyName() { return companyName; }
	public void setCompanyName(String companyName) { this.companyName = companyName; }
	public String getShortName() { return shortName; }
	public String getAddress() { return address; }
	public String getCity() { return city; }
	public String getProvince() { return province; }
	public String getCompanyCode() { return companyCode; }
	public String getParentCompanyCode() { return parentCompanyCode; }
	public String getPostalCode() { return postalCode; }
	public String getPhone() { return phone; }
	public double getRegisteredCapital() { return registeredCapital; }
	public String getLegalPerson() { return legalPerson; }
	public void setLegalPerson(String legalPerson) { this.legalPerson = legalPerson; }
	public int getEmployeeCount() { return employeeCount; }
	public Collection getBranches() { return branches; }
	public void setBranches(Collection branches) { this.branches = branches; }
	public Collection getContacts() { return contacts; }
	public void setContacts(Collection contacts) { this.contacts = contacts; }
	public String getTaxCode() { return taxCode; }
	public String getNote() { return note; }
	public boolean isAccessible() { return accessible; }
	public void setAccessible(boolean accessible) { this.accessible = accessible; }
}
