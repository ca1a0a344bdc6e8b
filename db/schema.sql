-- Tables read and written by CompanyDAO and IdGenerator. Names are unquoted, so any case matches.

CREATE TABLE tcompany (
	COMPANY_ID            VARCHAR(50) PRIMARY KEY,
	COMPANY_NAME          VARCHAR(200),
	TEL1                  VARCHAR(50),
	TEL2                  VARCHAR(50),
	FAX                   VARCHAR(50),
	EMAIL                 VARCHAR(200),
	BILL_TO_PARTY         VARCHAR(50),
	DOC_PARTY             VARCHAR(50),
	PAYMENT_TERM_ID       VARCHAR(50),
	PAYMENT_TERM_CURRENCY VARCHAR(10),
	PAYMENT_TERM_AMOUNT   DOUBLE PRECISION,
	REMARK                VARCHAR(500),
	IF_DISPLAY            INTEGER,
	PARENT_COMPANY        VARCHAR(50),
	CN_COMPANY_NAME       VARCHAR(200)
);

CREATE TABLE tcompanyaddress (
	COMPANY_ID           VARCHAR(50),
	ADDRESS_ID           VARCHAR(50) PRIMARY KEY,
	ADDRESS_NAME         VARCHAR(200),
	STREET1              VARCHAR(200),
	STREET2              VARCHAR(200),
	STREET3              VARCHAR(200),
	STREET4              VARCHAR(400),
	CITY                 VARCHAR(100),
	COUNTRY              VARCHAR(100),
	STATE                VARCHAR(100),
	OFFICE_DESCRIPTION   VARCHAR(200),
	TEL1                 VARCHAR(50),
	TEL1_DISPLAY_IN_BILL INTEGER,
	TEL2                 VARCHAR(50),
	TEL2_DISPLAY_IN_BILL INTEGER,
	FAX                  VARCHAR(50),
	FAX_DISPLAY_IN_BILL  INTEGER,
	POSTAL_CODE          VARCHAR(20),
	EMAIL                VARCHAR(200),
	CONTACT_PERSON       VARCHAR(100),
	STATUS               VARCHAR(20)
);

CREATE TABLE tcompanytype (
	COMPANY_ID      VARCHAR(50),
	COMPANY_TYPE_ID VARCHAR(50),
	DESCRIPTION     VARCHAR(200)
);

CREATE TABLE tusercompany (
	USER_ID    VARCHAR(50),
	COMPANY_ID VARCHAR(50)
);

-- Carriers that CompanyDAO.loadCarriers copies into the company tables.
CREATE TABLE billcarr (
	Carrier      VARCHAR(200),
	FullName     VARCHAR(200),
	Addr1        VARCHAR(200),
	Addr2        VARCHAR(200),
	Addr3        VARCHAR(200),
	Addr4        VARCHAR(200),
	Addr5        VARCHAR(200),
	VoicePhone   VARCHAR(50),
	FaxPhone     VARCHAR(50),
	EmailAddress VARCHAR(200),
	AttentionTo  VARCHAR(100)
);

-- Id rules of IdGenerator: prefix + sequence (formatted by FORMAT_STRING; '' means the plain value) + suffix.
CREATE TABLE tidfactory (
	ID_NAME       VARCHAR(50) PRIMARY KEY,
	ID_PREFIX     VARCHAR(20) NOT NULL DEFAULT '',
	ID_VALUE      INTEGER NOT NULL DEFAULT 0,
	ID_SUFFIX     VARCHAR(20) NOT NULL DEFAULT '',
	FORMAT_STRING VARCHAR(50) NOT NULL DEFAULT ''
);

INSERT INTO tidfactory (ID_NAME, ID_PREFIX, ID_VALUE, ID_SUFFIX, FORMAT_STRING) VALUES
	('COMPANYID',        'C',   0, '', '6'),
	('COMPANYADDRESSID', 'A',   0, '', '6'),
	('SUBTASKID',        'S',   0, '', ''),
	('CAVID',            'CAV', 0, '', 'yM4'),
	('BILLOFLADINGNO',   'BL',  0, '', 'YM5'),
	('CHARGEID',         'CH',  0, '', ''),
	('JOBNO',            'J',   0, '', '');
