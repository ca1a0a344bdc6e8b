/*
 * Holds one company record, including two collections of related records. The constructor sets
 * every field except accessible. Setters exist only for the id, name, remark, the two collections
 * and accessible, so the other values stay fixed after construction.
 */
package com.sylelin.ffs.basicdata.company.model;

import com.sylelin.framework.AbstractRecordBean;

import java.util.Collection;

/**
 * One tcompany row, each property named after its column, with its types (CompanyRef) and
 * addresses (OrderDetailRecord).
 */
public class CompanyInfo extends AbstractRecordBean {
	private String companyId;
	private String companyName;
	private String tel1;
	private String tel2;
	private String fax;
	private String email;
	private String billToParty;
	private String docParty;
	private String paymentTermId;
	private String paymentTermCurrency;
	/**
	 * A double, so amounts are binary floating point: 0.1 + 0.2 does not equal exactly 0.3.
	 */
	private double paymentTermAmount;
	private String remark;
	private int ifDisplay;
	/**
	 * Raw Collection types, so the elements are not checked by the compiler and readers must cast
	 * each one.
	 */
	private Collection companyTypes;
	private Collection addresses;
	private String parentCompany;
	private String cnCompanyName;
	/**
	 * Not a constructor argument, so it starts false until setAccessible is called.
	 */
	private boolean accessible;

	/**
	 * Seventeen positional arguments with long runs of Strings, such as tel1, tel2, fax and email.
	 * Two swapped values still compile.
	 */
	public CompanyInfo(String companyId, String companyName, String tel1, String tel2,
		String fax, String email, String billToParty, String docParty,
		String paymentTermId, String paymentTermCurrency, double paymentTermAmount, String remark,
		int ifDisplay, Collection companyTypes, Collection addresses, String parentCompany, String cnCompanyName) {
		this.companyId = companyId;
		this.companyName = companyName;
		this.tel1 = tel1;
		this.tel2 = tel2;
		this.fax = fax;
		this.email = email;
		this.billToParty = billToParty;
		this.docParty = docParty;
		this.paymentTermId = paymentTermId;
		this.paymentTermCurrency = paymentTermCurrency;
		this.paymentTermAmount = paymentTermAmount;
		this.remark = remark;
		this.ifDisplay = ifDisplay;
		// The collections are kept as passed, not copied. Later changes made through the caller's
		// reference show up in getCompanyTypes and getAddresses.
		this.companyTypes = companyTypes;
		this.addresses = addresses;
		this.parentCompany = parentCompany;
		this.cnCompanyName = cnCompanyName;
	}

	public String getCompanyId() { return companyId; }
	public void setCompanyId(String companyId) { this.companyId = companyId; }
	public String getCompanyName() { return companyName; }
	public void setCompanyName(String companyName) { this.companyName = companyName; }
	public String getTel1() { return tel1; }
	public String getTel2() { return tel2; }
	public String getFax() { return fax; }
	public String getEmail() { return email; }
	public String getBillToParty() { return billToParty; }
	public String getDocParty() { return docParty; }
	public String getPaymentTermId() { return paymentTermId; }
	public String getPaymentTermCurrency() { return paymentTermCurrency; }
	public double getPaymentTermAmount() { return paymentTermAmount; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public int getIfDisplay() { return ifDisplay; }
	public Collection getCompanyTypes() { return companyTypes; }
	public void setCompanyTypes(Collection companyTypes) { this.companyTypes = companyTypes; }
	public Collection getAddresses() { return addresses; }
	public void setAddresses(Collection addresses) { this.addresses = addresses; }
	public String getParentCompany() { return parentCompany; }
	public String getCnCompanyName() { return cnCompanyName; }
	public boolean isAccessible() { return accessible; }
	/**
	 * Only this setter changes accessible; nothing else in the class reads or derives it.
	 */
	public void setAccessible(boolean accessible) { this.accessible = accessible; }
}
