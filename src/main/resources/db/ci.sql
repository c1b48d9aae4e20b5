-- Tables and seed metadata of psdi.app.ci and the folders beside it.

-- Shared synonym domains: MERGE, so that another part seeding the same value does not clash.
MERGE INTO SYNONYMDOMAIN (DOMAINID, MAXVALUE, VALUE, DEFAULTS) KEY (DOMAINID, VALUE) VALUES
    ('SFWLICENSED', 'NOTLICENSED', 'NOTLICENSED', 1),
    ('SFWLICENSED', 'BELOWCAPACITY', 'BELOWCAPACITY', 1),
    ('SFWLICENSED', 'ATCAPACITY', 'ATCAPACITY', 1),
    ('SFWLICENSED', 'ABOVECAPACITY', 'ABOVECAPACITY', 1),
    ('CONTRACTSTATUS', 'DRAFT', 'DRAFT', 1),
    ('CONTRACTSTATUS', 'APPR', 'APPR', 1),
    ('CONTRACTSTATUS', 'CLOSE', 'CLOSE', 1),
    ('CONTRACTSTATUS', 'CAN', 'CAN', 1),
    ('CONTRACTSTATUS', 'REVISD', 'REVISD', 1);

-- Software suites and their components (psdi.app.dpamsws)
CREATE TABLE DPAMSWSUITE (
    DPAMSWSUITEID BIGINT NOT NULL PRIMARY KEY,
    SUITEID INTEGER NOT NULL,
    SUITENAME VARCHAR(100)
);
CREATE TABLE DPAMSWSUITECOMP (
    DPAMSWSUITECOMPID BIGINT NOT NULL PRIMARY KEY,
    SUITEID INTEGER,
    SOFTWARENAME VARCHAR(100) NOT NULL,
    REQUIREDVERSIONLOW VARCHAR(30),
    REQUIREDVERSIONHI VARCHAR(30)
);
INSERT INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME) VALUES
    ('DPAMSWSUITE', 'psdi.app.dpamsws.DPAMSWSuiteSet', 'DPAMSWSUITE', NULL),
    ('DPAMSWSUITECOMP', 'psdi.app.dpamsws.DPAMSWSuiteCompSet', 'DPAMSWSUITECOMP', NULL);
INSERT INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED) VALUES
    ('DPAMSWSUITE', 'DPAMSWSUITEID', 1, 'BIGINT', 0, 1),
    ('DPAMSWSUITE', 'SUITEID', 2, 'INTEGER', 0, 1),
    ('DPAMSWSUITE', 'SUITENAME', 3, 'ALN', 100, 0),
    ('DPAMSWSUITECOMP', 'DPAMSWSUITECOMPID', 1, 'BIGINT', 0, 1),
    ('DPAMSWSUITECOMP', 'SUITEID', 2, 'INTEGER', 0, 0),
    ('DPAMSWSUITECOMP', 'SOFTWARENAME', 3, 'ALN', 100, 1),
    ('DPAMSWSUITECOMP', 'REQUIREDVERSIONLOW', 4, 'ALN', 30, 0),
    ('DPAMSWSUITECOMP', 'REQUIREDVERSIONHI', 5, 'ALN', 30, 0);
INSERT INTO MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) VALUES
    ('DPAMSWSUITECOMP', 'DPAMSWSUITE', 'DPAMSWSUITECOMP', 'suiteid = :suiteid');

-- Manufacturer variants and the names they are converted into (psdi.app.dpammanu)
CREATE TABLE DPAMMANUVARIANT (
    DPAMMANUVARIANTID BIGINT NOT NULL PRIMARY KEY,
    VARIANTNAME VARCHAR(100) NOT NULL,
    MANUFACTURERNAME VARCHAR(100)
);
INSERT INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME) VALUES
    ('DPAMMANUVARIANT', 'psdi.app.dpammanu.DPAMManuVariantSet', 'DPAMMANUVARIANT', NULL);
INSERT INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, CLASSNAME) VALUES
    ('DPAMMANUVARIANT', 'DPAMMANUVARIANTID', 1, 'BIGINT', 0, 1, NULL),
    ('DPAMMANUVARIANT', 'VARIANTNAME', 2, 'ALN', 100, 1, NULL),
    ('DPAMMANUVARIANT', 'MANUFACTURERNAME', 3, 'ALN', 100, 0, 'psdi.app.dpammanu.FldManufacturerName');

-- Software licenses and their links to software contract lines (psdi.app.sfwlicview,
-- psdi.app.contract.software)
CREATE TABLE SFWVIEW (
    SFWVIEWID BIGINT NOT NULL PRIMARY KEY,
    CONTRACTID BIGINT NOT NULL,
    CONTRACTNUM VARCHAR(20),
    STATUS VARCHAR(20),
    FULLYLIC VARCHAR(20)
);
CREATE TABLE SFWVIEWLINE (
    SFWVIEWLINEID BIGINT NOT NULL PRIMARY KEY,
    CONTRACTLINEID BIGINT NOT NULL,
    CONTRACTID BIGINT NOT NULL,
    CONTRACTLINENUM INTEGER,
    ORDERQTY INTEGER,
    SFWLICENSED VARCHAR(20)
);
CREATE TABLE SFWLICENSE (
    SFWLICENSEID BIGINT NOT NULL PRIMARY KEY,
    LICENSENUM VARCHAR(30),
    CAPACITY VARCHAR(10),
    ASSOCIATED INTEGER DEFAULT 0 NOT NULL,
    STARTDATE DATE,
    EXPDATE DATE
);
CREATE TABLE CONTSFWLIC (
    CONTSFWLICID BIGINT NOT NULL PRIMARY KEY,
    CONTRACTID BIGINT,
    CONTRACTLINEID BIGINT,
    SFWLICENSEID BIGINT NOT NULL
);
INSERT INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME) VALUES
    ('SFWVIEW', 'psdi.app.contract.software.SFWViewSet', 'SFWVIEW', NULL),
    ('SFWVIEWLINE', 'psdi.app.contract.software.SFWViewLineSet', 'SFWVIEWLINE', NULL),
    ('SFWLICENSE', 'psdi.app.sfwlicview.SfwLicenseSet', 'SFWLICENSE', NULL),
    ('CONTSFWLIC', 'psdi.app.sfwlicview.ContSfwLicSet', 'CONTSFWLIC', NULL);
INSERT INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENO, ATTRIBUTENAME, MAXTYPE, LENGTH, REQUIRED, DEFAULTVALUE, CLASSNAME) VALUES
    ('SFWVIEW', 1, 'SFWVIEWID', 'BIGINT', 0, 1, NULL, NULL),
    ('SFWVIEW', 2, 'CONTRACTID', 'BIGINT', 0, 1, NULL, NULL),
    ('SFWVIEW', 3, 'CONTRACTNUM', 'UPPER', 20, 0, NULL, NULL),
    ('SFWVIEW', 4, 'STATUS', 'UPPER', 20, 0, 'DRAFT', NULL),
    ('SFWVIEW', 5, 'FULLYLIC', 'ALN', 20, 0, 'NOTLICENSED', NULL),
    ('SFWVIEWLINE', 1, 'SFWVIEWLINEID', 'BIGINT', 0, 1, NULL, NULL),
    ('SFWVIEWLINE', 2, 'CONTRACTLINEID', 'BIGINT', 0, 1, NULL, NULL),
    ('SFWVIEWLINE', 3, 'CONTRACTID', 'BIGINT', 0, 1, NULL, NULL),
    ('SFWVIEWLINE', 4, 'CONTRACTLINENUM', 'INTEGER', 0, 0, NULL, NULL),
    ('SFWVIEWLINE', 5, 'ORDERQTY', 'INTEGER', 0, 0, NULL, NULL),
    ('SFWVIEWLINE', 6, 'SFWLICENSED', 'ALN', 20, 0, 'NOTLICENSED', NULL),
    ('SFWLICENSE', 1, 'SFWLICENSEID', 'BIGINT', 0, 1, NULL, NULL),
    ('SFWLICENSE', 2, 'LICENSENUM', 'UPPER', 30, 0, NULL, NULL),
    ('SFWLICENSE', 3, 'CAPACITY', 'ALN', 10, 0, NULL, NULL),
    ('SFWLICENSE', 4, 'ASSOCIATED', 'YORN', 0, 1, '0', NULL),
    ('SFWLICENSE', 5, 'STARTDATE', 'DATE', 0, 0, NULL, NULL),
    ('SFWLICENSE', 6, 'EXPDATE', 'DATE', 0, 0, NULL, NULL),
    ('CONTSFWLIC', 1, 'CONTSFWLICID', 'BIGINT', 0, 1, NULL, NULL),
    ('CONTSFWLIC', 2, 'CONTRACTID', 'BIGINT', 0, 0, NULL, NULL),
    ('CONTSFWLIC', 3, 'CONTRACTLINEID', 'BIGINT', 0, 0, NULL, NULL),
    ('CONTSFWLIC', 4, 'SFWLICENSEID', 'BIGINT', 0, 1, NULL, 'psdi.app.sfwlicview.FldSfwlicenseid');
INSERT INTO MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) VALUES
    ('SFWVIEWLINE', 'SFWVIEW', 'SFWVIEWLINE', 'contractid = :contractid'),
    ('CONTSFWLIC', 'SFWVIEWLINE', 'CONTSFWLIC', 'contractlineid = :contractlineid'),
    ('SFWLICENSE', 'CONTSFWLIC', 'SFWLICENSE', 'sfwlicenseid = :sfwlicenseid'),
    ('CONTSFWLIC_SFWLICID', 'CONTSFWLIC', 'CONTSFWLIC', 'sfwlicenseid = :sfwlicenseid'),
    ('CONTSFWLIC', 'SFWLICENSE', 'CONTSFWLIC', 'sfwlicenseid = :sfwlicenseid');

-- Parts picked in the illustrated parts catalog: in memory only (psdi.app.ipc.virtual)
INSERT INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME) VALUES
    ('IPCSELECTEDPARTS', 'psdi.app.ipc.virtual.IpcSelectedPartsSet', NULL, NULL);
INSERT INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, PERSISTENT) VALUES
    ('IPCSELECTEDPARTS', 'ITEMNUM', 1, 'UPPER', 30, 0, 0),
    ('IPCSELECTEDPARTS', 'QUANTITY', 2, 'DECIMAL', 0, 0, 0);

-- Configuration items (psdi.app.ci) and the location service that their location lookup asks
MERGE INTO SYNONYMDOMAIN (DOMAINID, MAXVALUE, VALUE, DEFAULTS) KEY (DOMAINID, VALUE) VALUES
    ('LOCASSETSTATUS', 'DECOMMISSIONED', 'DECOMMISSIONED', 1),
    ('LOCASSETSTATUS', 'OPERATING', 'OPERATING', 1),
    ('LOCTYPE', 'OPERATING', 'OPERATING', 1),
    ('LOCTYPE', 'STOREROOM', 'STOREROOM', 1),
    ('SERVICETYPE', 'BOTH', 'BOTH', 1),
    ('SERVICETYPE', 'PROVIDE', 'PROVIDE', 1);
MERGE INTO MAXSERVICE (SERVICENAME, CLASSNAME) KEY (SERVICENAME) VALUES
    ('LOCATION', 'psdi.app.location.LocationService');
CREATE TABLE CI (
    CIID BIGINT NOT NULL PRIMARY KEY,
    CINUM VARCHAR(150) NOT NULL,
    ASSETNUM VARCHAR(12),
    LOCATION VARCHAR(12),
    CILOCATION VARCHAR(12),
    ITEMNUM VARCHAR(30),
    ITEMSETID VARCHAR(8),
    SERVICE VARCHAR(8),
    SERVICEGROUP VARCHAR(8),
    ASSETLOCSITEID VARCHAR(8),
    ASSETLOCORGID VARCHAR(8),
    PERSONID VARCHAR(30)
);
INSERT INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME) VALUES
    ('CI', 'psdi.app.ci.CISet', 'CI', NULL);
INSERT INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, CLASSNAME) VALUES
    ('CI', 'CIID', 1, 'BIGINT', 0, 1, NULL),
    ('CI', 'CINUM', 2, 'UPPER', 150, 1, NULL),
    ('CI', 'ASSETNUM', 3, 'UPPER', 12, 0, 'psdi.app.ci.FldCIAssetNum'),
    ('CI', 'LOCATION', 4, 'UPPER', 12, 0, 'psdi.app.ci.FldCILocation'),
    ('CI', 'CILOCATION', 5, 'UPPER', 12, 0, NULL),
    ('CI', 'ITEMNUM', 6, 'UPPER', 30, 0, NULL),
    ('CI', 'ITEMSETID', 7, 'UPPER', 8, 0, NULL),
    ('CI', 'SERVICE', 8, 'UPPER', 8, 0, 'psdi.app.ci.FldCIService'),
    ('CI', 'SERVICEGROUP', 9, 'UPPER', 8, 0, NULL),
    ('CI', 'ASSETLOCSITEID', 10, 'UPPER', 8, 0, NULL),
    ('CI', 'ASSETLOCORGID', 11, 'UPPER', 8, 0, NULL),
    ('CI', 'PERSONID', 12, 'UPPER', 30, 0, NULL);
-- The asset's primary user, whom a CI set to the asset takes as its person.
MERGE INTO MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) KEY (PARENT, NAME) VALUES
    ('PRIMARYASSETUSERCUST', 'ASSET', 'ASSETLOCUSERCUST', 'assetnum = :assetnum and siteid = :siteid and isprimary = 1');

-- Messages of software contract licenses, conversion targets, software suites, the promotion
-- of deployed assets and the delete from the CI list
MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) KEY (MSGGROUP, MSGKEY) VALUES
    ('contsfw', 'cannotDeleteAssociation', 'Contract {0} is {1}: its software license links cannot be changed.'),
    ('contsfw', 'dupsfwlicenseid', 'Software license {0} is already linked to contract line {1}.'),
    ('dpamadpt', 'blankConversionTarget', 'The {1} cannot be blank.'),
    ('dpamadpt', 'targetIsOwnVariant', 'The {1} {0} is the variant name of this record: a name cannot be converted to itself.'),
    ('dpamadpt', 'targetIsVariant', 'The {1} {0} is a variant name that another record converts: choose a name that is not converted again.'),
    ('dpamsws', 'duplSWSComp', 'Software {0} is already a component of this suite, or of another suite with an overlapping version range.'),
    ('dpldasset', 'suiteVersionNValid', 'The lowest required version cannot be higher than the highest required version.'),
    ('tloampromote', 'actionMboClass', 'Action {0} promotes only {1} records, not {2} records.'),
    ('tloampromote', 'unableToPromote', 'Node {0} ({1}, domain {2}, GUID {3}) cannot be promoted.'),
    ('tloampromote', 'rootMaxvarMissing', 'No IT classification can be associated: the root of the IT classifications is not set.'),
    ('system', 'deleterecords', 'The records were deleted.');
