-- Attachments (psdi.webclient.beans.doclinks) and the KPI application (psdi.webclient.beans.kpi):
-- the attachments of a record (DOCLINKS) and the document library (DOCINFO), the values that
-- KPIs had when run (KPIHISTORY) and their trend graph settings (KPITRENDCFG).

-- Attachments: the record they belong to (OWNERTABLE, OWNERID), the document and where it is
CREATE TABLE IF NOT EXISTS DOCINFO (
    DOCINFOID BIGINT NOT NULL PRIMARY KEY,
    DOCUMENT VARCHAR(20) NOT NULL,
    DESCRIPTION VARCHAR(100),
    DOCTYPE VARCHAR(16),
    URLTYPE VARCHAR(20),
    URLNAME VARCHAR(254)
);
CREATE TABLE IF NOT EXISTS DOCLINKS (
    DOCLINKSID BIGINT NOT NULL PRIMARY KEY,
    OWNERTABLE VARCHAR(30) NOT NULL,
    OWNERID BIGINT NOT NULL,
    DOCUMENT VARCHAR(20),
    DESCRIPTION VARCHAR(100),
    DOCTYPE VARCHAR(16),
    URLTYPE VARCHAR(20),
    URLNAME VARCHAR(254),
    DOCINFOID BIGINT,
    ADDINFO INTEGER DEFAULT 0
);
CREATE TABLE IF NOT EXISTS DOCTYPES (
    DOCTYPE VARCHAR(16) NOT NULL PRIMARY KEY,
    DESCRIPTION VARCHAR(100)
);
MERGE INTO DOCTYPES (DOCTYPE, DESCRIPTION) KEY (DOCTYPE) VALUES
    ('Attachments', 'Attachments'),
    ('Diagrams', 'Diagrams');
MERGE INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME) KEY (OBJECTNAME) VALUES
    ('DOCINFO', 'psdi.mbo.PlainMboSet', 'DOCINFO', NULL),
    ('DOCLINKS', 'psdi.mbo.PlainMboSet', 'DOCLINKS', NULL),
    ('DOCTYPES', 'psdi.mbo.PlainMboSet', 'DOCTYPES', NULL);
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, PERSISTENT, DEFAULTVALUE, DOMAINID) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('DOCINFO', 'DOCINFOID', 1, 'BIGINT', 0, 1, 1, NULL, NULL),
    ('DOCINFO', 'DOCUMENT', 2, 'UPPER', 20, 1, 1, NULL, NULL),
    ('DOCINFO', 'DESCRIPTION', 3, 'ALN', 100, 0, 1, NULL, NULL),
    ('DOCINFO', 'DOCTYPE', 4, 'ALN', 16, 0, 1, NULL, NULL),
    ('DOCINFO', 'URLTYPE', 5, 'UPPER', 20, 0, 1, NULL, NULL),
    ('DOCINFO', 'URLNAME', 6, 'ALN', 254, 0, 1, NULL, NULL),
    ('DOCLINKS', 'DOCLINKSID', 1, 'BIGINT', 0, 1, 1, NULL, NULL),
    ('DOCLINKS', 'OWNERTABLE', 2, 'UPPER', 30, 1, 1, NULL, NULL),
    ('DOCLINKS', 'OWNERID', 3, 'BIGINT', 0, 1, 1, NULL, NULL),
    ('DOCLINKS', 'DOCUMENT', 4, 'UPPER', 20, 0, 1, NULL, NULL),
    ('DOCLINKS', 'DESCRIPTION', 5, 'ALN', 100, 1, 1, NULL, NULL),
    ('DOCLINKS', 'DOCTYPE', 6, 'ALN', 16, 0, 1, 'Attachments', NULL),
    ('DOCLINKS', 'URLTYPE', 7, 'UPPER', 20, 0, 1, 'FILE', NULL),
    ('DOCLINKS', 'URLNAME', 8, 'ALN', 254, 0, 1, NULL, NULL),
    ('DOCLINKS', 'DOCINFOID', 9, 'BIGINT', 0, 0, 1, NULL, NULL),
    ('DOCLINKS', 'ADDINFO', 10, 'YORN', 0, 0, 1, '0', NULL),
    ('DOCTYPES', 'DOCTYPE', 1, 'ALN', 16, 1, 1, NULL, NULL),
    ('DOCTYPES', 'DESCRIPTION', 2, 'ALN', 100, 0, 1, NULL, NULL);
MERGE INTO MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) KEY (PARENT, NAME) VALUES
    ('DOCINFO', 'DOCLINKS', 'DOCINFO', 'docinfoid = :docinfoid'),
    ('DOCLINKS', 'KPIMAIN', 'DOCLINKS', 'ownertable = ''KPIMAIN'' and ownerid = :kpimainid'),
    ('KPIHISTORY', 'KPIMAIN', 'KPIHISTORY', 'kpimainid = :kpimainid'),
    ('KPI_TREND', 'KPIMAIN', 'KPITRENDCFG', 'kpiname = :kpiname');

-- The values of KPIs, one each time a KPI is run
CREATE TABLE IF NOT EXISTS KPIHISTORY (
    KPIHISTORYID BIGINT NOT NULL PRIMARY KEY,
    KPIMAINID BIGINT NOT NULL,
    KPINAME VARCHAR(18),
    KPIVALUE DOUBLE,
    RECORDEDON TIMESTAMP NOT NULL
);
-- The trend graph of a KPI: its range (WEEK ... 5YEARS back from the latest value, or a custom
-- range in DAYS, WEEKS, MONTHS or YEARS between FROMDATE and TODATE) and the KPIs drawn with it
CREATE TABLE IF NOT EXISTS KPITRENDCFG (
    KPITRENDCFGID BIGINT NOT NULL PRIMARY KEY,
    KPINAME VARCHAR(18) NOT NULL,
    TRENDRANGE VARCHAR(10),
    FROMDATE TIMESTAMP,
    TODATE TIMESTAMP,
    COMPKPIS VARCHAR(200)
);
MERGE INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME) KEY (OBJECTNAME) VALUES
    ('KPIHISTORY', 'psdi.app.kpi.KPIHistorySet', 'KPIHISTORY', NULL),
    ('KPITRENDCFG', 'psdi.app.kpi.KPITrendCfgSet', 'KPITRENDCFG', NULL);
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, PERSISTENT, DEFAULTVALUE, DOMAINID) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('KPIHISTORY', 'KPIHISTORYID', 1, 'BIGINT', 0, 1, 1, NULL, NULL),
    ('KPIHISTORY', 'KPIMAINID', 2, 'BIGINT', 0, 1, 1, NULL, NULL),
    ('KPIHISTORY', 'KPINAME', 3, 'UPPER', 18, 0, 1, NULL, NULL),
    ('KPIHISTORY', 'KPIVALUE', 4, 'FLOAT', 0, 0, 1, NULL, NULL),
    ('KPIHISTORY', 'RECORDEDON', 5, 'DATETIME', 0, 1, 1, NULL, NULL),
    ('KPITRENDCFG', 'KPITRENDCFGID', 1, 'BIGINT', 0, 1, 1, NULL, NULL),
    ('KPITRENDCFG', 'KPINAME', 2, 'UPPER', 18, 1, 1, NULL, NULL),
    ('KPITRENDCFG', 'TRENDRANGE', 3, 'UPPER', 10, 0, 1, NULL, NULL),
    ('KPITRENDCFG', 'FROMDATE', 4, 'DATE', 0, 0, 1, NULL, NULL),
    ('KPITRENDCFG', 'TODATE', 5, 'DATE', 0, 0, 1, NULL, NULL),
    ('KPITRENDCFG', 'COMPKPIS', 6, 'ALN', 200, 0, 1, NULL, NULL);

-- KPIs: two with values of the past weeks, the first compared with the second
MERGE INTO KPIMAIN (KPIMAINID, KPINAME, DESCRIPTION, SELECTSTMT, KPIVALUE, TARGET, CAUTIONMIN, CAUTIONMAX) KEY (KPINAME) VALUES
    (NEXT VALUE FOR MAXSEQ, 'ASSETCOUNT', 'Assets in service', 'select count(*) from asset', 4, 10, 2, 20),
    (NEXT VALUE FOR MAXSEQ, 'DOCCOUNT', 'Attachments', 'select count(*) from doclinks', 1, 5, 0, 10),
    (NEXT VALUE FOR MAXSEQ, 'KPICOUNT', 'KPIs', 'select count(*) from kpimain', NULL, 3, 0, 10);
INSERT INTO KPIHISTORY (KPIHISTORYID, KPIMAINID, KPINAME, KPIVALUE, RECORDEDON)
    SELECT NEXT VALUE FOR MAXSEQ, K.KPIMAINID, K.KPINAME, V.X, DATEADD('DAY', -V.D, CURRENT_TIMESTAMP)
    FROM KPIMAIN K, (VALUES (21, 2), (14, 3), (7, 3), (1, 4)) V(D, X) WHERE K.KPINAME = 'ASSETCOUNT';
INSERT INTO KPIHISTORY (KPIHISTORYID, KPIMAINID, KPINAME, KPIVALUE, RECORDEDON)
    SELECT NEXT VALUE FOR MAXSEQ, K.KPIMAINID, K.KPINAME, V.X, DATEADD('DAY', -V.D, CURRENT_TIMESTAMP)
    FROM KPIMAIN K, (VALUES (14, 0), (7, 1)) V(D, X) WHERE K.KPINAME = 'DOCCOUNT';
MERGE INTO KPITRENDCFG (KPITRENDCFGID, KPINAME, TRENDRANGE, COMPKPIS) KEY (KPINAME) VALUES
    (NEXT VALUE FOR MAXSEQ, 'ASSETCOUNT', '3MONTHS', 'DOCCOUNT'),
    (NEXT VALUE FOR MAXSEQ, 'DOCCOUNT', 'MONTH', NULL);

-- The KPI application, granted to the administrators
MERGE INTO MAXAPPS (APP, MAINTBNAME, DESCRIPTION) KEY (APP) VALUES ('KPI', 'KPIMAIN', 'KPI Manager');
MERGE INTO SIGOPTION (APP, OPTIONNAME, DESCRIPTION) KEY (APP, OPTIONNAME) VALUES
    ('KPI', 'READ', 'Access to KPI Manager'),
    ('KPI', 'INSERT', 'New KPI'),
    ('KPI', 'SAVE', 'Save KPI');
MERGE INTO APPLICATIONAUTH (GROUPNAME, APP, OPTIONNAME) KEY (GROUPNAME, APP, OPTIONNAME) VALUES
    ('MAXADMIN', 'KPI', 'READ'),
    ('MAXADMIN', 'KPI', 'INSERT'),
    ('MAXADMIN', 'KPI', 'SAVE');

MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE, MSGID) KEY (MSGGROUP, MSGKEY) VALUES
    ('doclink', 'nourlname', 'Name the file or URL of the document.', 'DOC0105E'),
    ('doclink', 'nodoclinkpath', 'No attachments folder is set (mxe.doclink.path01).', 'DOC0106E'),
    ('doclink', 'attachmentsLabel', 'Attachments', 'DOC0107I'),
    ('doclink', 'attachmentDelete', 'Delete the attachment?', 'DOC0108Y'),
    ('kpi', 'numberofkpis', 'At most eight KPIs can be compared.', 'KPI0101E'),
    ('kpi', 'invalidcustomrange', 'A custom range needs a start date before its end date.', 'KPI0102E'),
    ('kpi', 'atleast2days', 'The custom range must span at least two days.', 'KPI0103E'),
    ('kpi', 'atleast2weeks', 'The custom range must span at least two weeks.', 'KPI0104E'),
    ('kpi', 'atleast2months', 'The custom range must span at least two months.', 'KPI0105E'),
    ('kpi', 'atleast2years', 'The custom range must span at least two years.', 'KPI0106E'),
    ('kpi', 'nocomparision', 'KPI {0} has no values to compare.', 'KPI0107E'),
    ('kpi', 'noselectstmt', 'KPI {0} has no select statement.', 'KPI0109E'),
    ('kpi', 'selectfailed', 'The select statement of KPI {0} failed: {1}', 'KPI0110E'),
    ('kpi', 'kpiConcurrentSave', 'Another user saved the KPI; open it again.', 'KPI0108E');
