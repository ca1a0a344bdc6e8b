/*
 * All three values are set once by the constructor and there are no setters. companyId is stored
 * but has no getter here.
 */
package com.sylelin.ffs.basicdata.company.model;

import com.sylelin.framework.AbstractRecordBean;

/**
 * One tcompanytype row: company id, type id (getCompanyTypeId()) and description (getDescription()).
 */
public class CompanyRef extends AbstractRecordBean {
	private String companyId;
	private String companyTypeId;
	private String description;

	public CompanyRef(String companyId, String companyTypeId, String description) {
		this.companyId = companyId;
		this.companyTypeId = companyTypeId;
		this.description = description;
	}

	public String getCompanyTypeId() { return companyTypeId; }
	public String getDescription() { return description; }
}
