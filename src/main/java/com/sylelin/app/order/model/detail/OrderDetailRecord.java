/*
 * Holds one address record. All 21 values are set once by the constructor and there are no
 * setters, so a record cannot change after construction. Every field except companyId and
 * addressId has a getter. The three int fields sit beside the phone and fax texts they follow.
 */
package com.sylelin.app.order.model.detail;

import com.sylelin.framework.AbstractRecordBean;

/**
 * One tcompanyaddress row; the constructor takes the values in the table's column order.
 */
public class OrderDetailRecord extends AbstractRecordBean {
	/**
	 * No method in this class reads companyId or addressId.
	 */
	private String companyId;
	private String addressId;
	private String addressName;
	private String street1;
	private String street2;
	private String street3;
	private String street4;
	private String city;
	private String country;
	private String state;
	private String officeDescription;
	private String tel1;
	private int tel1DisplayInBill;
	private String tel2;
	private int tel2DisplayInBill;
	private String fax;
	private int faxDisplayInBill;
	private String postalCode;
	private String email;
	private String contactPerson;
	private String status;

	/**
	 * The arguments are positional, and most neighbours share the type String, so two swapped
	 * values still compile and land silently in the wrong fields. The three ints come right after
	 * tel1, tel2 and fax.
	 */
	public OrderDetailRecord(String companyId, String addressId, String addressName,
		String street1, String street2, String street3, String street4, String city,
		String country, String state, String officeDescription, String tel1,
		int tel1DisplayInBill, String tel2, int tel2DisplayInBill, String fax,
		int faxDisplayInBill, String postalCode, String email, String contactPerson, String status) {
		this.companyId = companyId;
		this.addressId = addressId;
		this.addressName = addressName;
		this.street1 = street1;
		this.street2 = street2;
		this.street3 = street3;
		this.street4 = street4;
		this.city = city;
		this.country = country;
		this.state = state;
		this.officeDescription = officeDescription;
		this.tel1 = tel1;
		this.tel1DisplayInBill = tel1DisplayInBill;
		this.tel2 = tel2;
		this.tel2DisplayInBill = tel2DisplayInBill;
		this.fax = fax;
		this.faxDisplayInBill = faxDisplayInBill;
		this.postalCode = postalCode;
		this.email = email;
		this.contactPerson = contactPerson;
		this.status = status;
	}

	/**
	 * Each getter returns the stored value as is, including null if null was passed in.
	 */
	public String getAddressName() { return addressName; }
	public String getStreet1() { return street1; }
	public String getStreet2() { return street2; }
	public String getStreet3() { return street3; }
	public String getStreet4() { return street4; }
	public String getCity() { return city; }
	public String getCountry() { return country; }
	public String getState() { return state; }
	public String getOfficeDescription() { return officeDescription; }
	public String getTel1() { return tel1; }
	public int getTel1DisplayInBill() { return tel1DisplayInBill; }
	public String getTel2() { return tel2; }
	public int getTel2DisplayInBill() { return tel2DisplayInBill; }
	public String getFax() { return fax; }
	public int getFaxDisplayInBill() { return faxDisplayInBill; }
	public String getPostalCode() { return postalCode; }
	public String getEmail() { return email; }
	public String getContactPerson() { return contactPerson; }
	public String getStatus() { return status; }
}
