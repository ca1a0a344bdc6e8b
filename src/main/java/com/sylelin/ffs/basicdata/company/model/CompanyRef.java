package com.sylelin.ffs.basicdata.company.model;

import com.sylelin.framework.AbstractRecordBean;

/**
 * One tcompanytype row: company id, type id (getName2()) and description (getCode()).
 */
public class CompanyRef extends AbstractRecordBean {
	private String companyId;
	private String name2;
	private String code;

	public CompanyRef(String companyId, String name2, String code) {
		this.companyId = companyId;
		this.name2 = name2;
		this.code = code;
	}

	public String getName2() { return name2; }
	public String getCode() { return code; }
}
