-- Reports (psdi.app.report, the report service BIRTREPORT): the reports (REPORT) with their
-- parameters (REPORTLOOKUP, a value given at a run in the in-memory PARAMVALUE), their imported
-- designs and libraries (REPORTDESIGN), the groups granted a report (REPORTAUTH) or the reports
-- of an application (REPORTAPPAUTH), the jobs in progress (REPORTJOB), the schedules of reports
-- (REPORTSCHED) and the cron task instances that run them (CRONTASKINSTANCE); the report
-- administration application (REPORT) and the messages of reports.
ALTER TABLE REPORT ADD COLUMN IF NOT EXISTS RUNTYPE VARCHAR(10) DEFAULT 'BIRT';
ALTER TABLE REPORT ADD COLUMN IF NOT EXISTS NOREQUESTPAGE INTEGER DEFAULT 0 NOT NULL;
ALTER TABLE REPORT ADD COLUMN IF NOT EXISTS REPORTFOLDER VARCHAR(20);
ALTER TABLE REPORT ADD COLUMN IF NOT EXISTS USERID VARCHAR(30);
ALTER TABLE REPORT ADD COLUMN IF NOT EXISTS DISPLAYORDER INTEGER;
CREATE TABLE IF NOT EXISTS REPORTLOOKUP (
    REPORTLOOKUPID BIGINT NOT NULL PRIMARY KEY,
    REPORTNAME VARCHAR(100) NOT NULL,
    APPNAME VARCHAR(10) NOT NULL,
    PARAMETERNAME VARCHAR(50) NOT NULL,
    ATTRIBUTENAME VARCHAR(50),
    DEFAULTVALUE VARCHAR(100),
    REQUIRED INTEGER DEFAULT 0 NOT NULL,
    HIDDEN INTEGER DEFAULT 0 NOT NULL
);
CREATE TABLE IF NOT EXISTS REPORTDESIGN (
    REPORTDESIGNID BIGINT NOT NULL PRIMARY KEY,
    REPORTNAME VARCHAR(100) NOT NULL,
    APPNAME VARCHAR(10),
    ISLIBRARY INTEGER DEFAULT 0 NOT NULL,
    DESIGN VARCHAR(1000000),
    RESOURCES VARCHAR(1000000)
);
CREATE TABLE IF NOT EXISTS REPORTAUTH (
    REPORTAUTHID BIGINT NOT NULL PRIMARY KEY,
    REPORTNUM INTEGER NOT NULL,
    GROUPNAME VARCHAR(30) NOT NULL
);
CREATE TABLE IF NOT EXISTS REPORTAPPAUTH (
    REPORTAPPAUTHID BIGINT NOT NULL PRIMARY KEY,
    APPNAME VARCHAR(10) NOT NULL,
    GROUPNAME VARCHAR(30) NOT NULL,
    RUNTYPE VARCHAR(10)
);
CREATE TABLE IF NOT EXISTS REPORTJOB (
    REPORTJOBID BIGINT NOT NULL PRIMARY KEY,
    REPORTNAME VARCHAR(100) NOT NULL,
    APPNAME VARCHAR(10) NOT NULL,
    USERID VARCHAR(30),
    STATUS VARCHAR(10),
    STARTTIME TIMESTAMP
);
CREATE TABLE IF NOT EXISTS REPORTSCHED (
    REPORTSCHEDID BIGINT NOT NULL PRIMARY KEY,
    CRONTASKNAME VARCHAR(40) NOT NULL,
    INSTANCENAME VARCHAR(60) NOT NULL,
    USERID VARCHAR(30),
    REPORTNAME VARCHAR(100) NOT NULL,
    APPNAME VARCHAR(10) NOT NULL,
    SCHEDULE VARCHAR(20),
    NEXTRUNTIME TIMESTAMP,
    EMAILUSERS VARCHAR(500),
    PARAMSTRING VARCHAR(2000)
);
CREATE TABLE IF NOT EXISTS CRONTASKINSTANCE (
    CRONTASKINSTANCEID BIGINT NOT NULL PRIMARY KEY,
    CRONTASKNAME VARCHAR(40) NOT NULL,
    INSTANCENAME VARCHAR(60) NOT NULL,
    SCHEDULE VARCHAR(20),
    RUNASUSERID VARCHAR(30),
    ACTIVE INTEGER DEFAULT 0 NOT NULL
);
-- The processing windows of a report: the times of a day (1 to 7, HH:MM) reserved for running it
-- (REPORTPROCRESERVE, with its time zone) and the times it may be scheduled that ReportUtil computes
-- from them (REPORTPROCSCHED)
CREATE TABLE IF NOT EXISTS REPORTPROCRESERVE (
    REPORTPROCRESERVEID BIGINT NOT NULL PRIMARY KEY,
    REPORTNAME VARCHAR(100) NOT NULL,
    APPNAME VARCHAR(10) NOT NULL,
    DAYNUM INTEGER NOT NULL,
    STARTRESERVE VARCHAR(5) NOT NULL,
    ENDRESERVE VARCHAR(5) NOT NULL,
    TIMEZONE VARCHAR(40)
);
CREATE TABLE IF NOT EXISTS REPORTPROCSCHED (
    REPORTPROCSCHEDID BIGINT NOT NULL PRIMARY KEY,
    REPORTNAME VARCHAR(100) NOT NULL,
    APPNAME VARCHAR(10) NOT NULL,
    DAY INTEGER NOT NULL,
    STARTSCHEDULABLE VARCHAR(5) NOT NULL,
    ENDSCHEDULABLE VARCHAR(5) NOT NULL
);
-- The presentations imported in place of the shipped ones (a report library with request pages)
CREATE TABLE IF NOT EXISTS MAXPRESENTATION (
    MAXPRESENTATIONID BIGINT NOT NULL PRIMARY KEY,
    APP VARCHAR(30) NOT NULL,
    PRESENTATION VARCHAR(1000000)
);
UPDATE MAXOBJECT SET CLASSNAME = 'psdi.app.report.ReportSet' WHERE OBJECTNAME = 'REPORT';
MERGE INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME, UNIQUECOLUMNNAME) KEY (OBJECTNAME) VALUES
    ('REPORTLOOKUP', 'psdi.app.report.ReportLookupSet', 'REPORTLOOKUP', 'REPORT', 'REPORTLOOKUPID'),
    ('REPORTDESIGN', 'psdi.mbo.PlainMboSet', 'REPORTDESIGN', 'REPORT', 'REPORTDESIGNID'),
    ('REPORTJOB', 'psdi.mbo.PlainMboSet', 'REPORTJOB', 'REPORT', 'REPORTJOBID'),
    ('REPORTSCHED', 'psdi.app.report.ReportSchedSet', 'REPORTSCHED', 'REPORT', 'REPORTSCHEDID'),
    ('CRONTASKINSTANCE', 'psdi.mbo.PlainMboSet', 'CRONTASKINSTANCE', NULL, 'CRONTASKINSTANCEID'),
    ('MAXPRESENTATION', 'psdi.mbo.PlainMboSet', 'MAXPRESENTATION', NULL, 'MAXPRESENTATIONID'),
    ('REPORTDIALOGIMPORTREP', 'psdi.app.report.virtual.ReportDialogImportRepSet', NULL, NULL, NULL),
    ('REPORTDIALOGIMPORTLIB', 'psdi.app.report.virtual.ReportDialogImportLibSet', NULL, NULL, NULL),
    ('REPORTPROCRESERVE', 'psdi.mbo.PlainMboSet', 'REPORTPROCRESERVE', 'REPORT', 'REPORTPROCRESERVEID'),
    ('REPORTPROCSCHED', 'psdi.mbo.PlainMboSet', 'REPORTPROCSCHED', 'REPORT', 'REPORTPROCSCHEDID');
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, PERSISTENT, DEFAULTVALUE, DOMAINID, CLASSNAME) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('REPORT', 'RUNTYPE', 6, 'UPPER', 10, 0, 1, 'BIRT', NULL, NULL),
    ('REPORT', 'NOREQUESTPAGE', 7, 'YORN', 0, 1, 1, '0', NULL, NULL),
    ('REPORT', 'REPORTFOLDER', 8, 'UPPER', 20, 0, 1, NULL, NULL, NULL),
    ('REPORT', 'USERID', 9, 'UPPER', 30, 0, 1, NULL, NULL, NULL),
    ('REPORT', 'DISPLAYORDER', 10, 'INTEGER', 0, 0, 1, NULL, NULL, NULL),
    ('REPORT', 'SCHEDULE', 11, 'ALN', 20, 0, 0, NULL, NULL, NULL),
    ('REPORT', 'FROMRUNREPORTS', 12, 'YORN', 0, 0, 0, '0', NULL, NULL),
    ('REPORTLOOKUP', 'REPORTLOOKUPID', 1, 'BIGINT', 0, 0, 1, NULL, NULL, NULL),
    ('REPORTLOOKUP', 'REPORTNAME', 2, 'ALN', 100, 1, 1, NULL, NULL, NULL),
    ('REPORTLOOKUP', 'APPNAME', 3, 'UPPER', 10, 1, 1, NULL, NULL, NULL),
    ('REPORTLOOKUP', 'PARAMETERNAME', 4, 'ALN', 50, 1, 1, NULL, NULL, NULL),
    ('REPORTLOOKUP', 'ATTRIBUTENAME', 5, 'UPPER', 50, 0, 1, NULL, NULL, NULL),
    ('REPORTLOOKUP', 'DEFAULTVALUE', 6, 'ALN', 100, 0, 1, NULL, NULL, NULL),
    ('REPORTLOOKUP', 'REQUIRED', 7, 'YORN', 0, 1, 1, '0', NULL, NULL),
    ('REPORTLOOKUP', 'HIDDEN', 8, 'YORN', 0, 1, 1, '0', NULL, NULL),
    ('REPORTLOOKUP', 'PARAMVALUE', 9, 'ALN', 100, 0, 0, NULL, NULL, NULL),
    ('REPORTDESIGN', 'REPORTDESIGNID', 1, 'BIGINT', 0, 0, 1, NULL, NULL, NULL),
    ('REPORTDESIGN', 'REPORTNAME', 2, 'ALN', 100, 1, 1, NULL, NULL, NULL),
    ('REPORTDESIGN', 'APPNAME', 3, 'UPPER', 10, 0, 1, NULL, NULL, NULL),
    ('REPORTDESIGN', 'ISLIBRARY', 4, 'YORN', 0, 1, 1, '0', NULL, NULL),
    ('REPORTDESIGN', 'DESIGN', 5, 'ALN', 1000000, 0, 1, NULL, NULL, NULL),
    ('REPORTDESIGN', 'RESOURCES', 6, 'ALN', 1000000, 0, 1, NULL, NULL, NULL),
    ('REPORTJOB', 'REPORTJOBID', 1, 'BIGINT', 0, 0, 1, NULL, NULL, NULL),
    ('REPORTJOB', 'REPORTNAME', 2, 'ALN', 100, 1, 1, NULL, NULL, NULL),
    ('REPORTJOB', 'APPNAME', 3, 'UPPER', 10, 1, 1, NULL, NULL, NULL),
    ('REPORTJOB', 'USERID', 4, 'UPPER', 30, 0, 1, NULL, NULL, NULL),
    ('REPORTJOB', 'STATUS', 5, 'UPPER', 10, 0, 1, NULL, NULL, NULL),
    ('REPORTJOB', 'STARTTIME', 6, 'DATETIME', 0, 0, 1, NULL, NULL, NULL),
    ('REPORTSCHED', 'REPORTSCHEDID', 1, 'BIGINT', 0, 0, 1, NULL, NULL, NULL),
    ('REPORTSCHED', 'CRONTASKNAME', 2, 'UPPER', 40, 1, 1, NULL, NULL, NULL),
    ('REPORTSCHED', 'INSTANCENAME', 3, 'ALN', 60, 1, 1, NULL, NULL, NULL),
    ('REPORTSCHED', 'USERID', 4, 'UPPER', 30, 0, 1, NULL, NULL, NULL),
    ('REPORTSCHED', 'REPORTNAME', 5, 'ALN', 100, 1, 1, NULL, NULL, NULL),
    ('REPORTSCHED', 'APPNAME', 6, 'UPPER', 10, 1, 1, NULL, NULL, NULL),
    ('REPORTSCHED', 'SCHEDULE', 7, 'ALN', 20, 0, 1, NULL, NULL, NULL),
    ('REPORTSCHED', 'NEXTRUNTIME', 8, 'DATETIME', 0, 0, 1, NULL, NULL, NULL),
    ('REPORTSCHED', 'EMAILUSERS', 9, 'ALN', 500, 0, 1, NULL, NULL, NULL),
    ('REPORTSCHED', 'PARAMSTRING', 10, 'ALN', 2000, 0, 1, NULL, NULL, NULL),
    ('CRONTASKINSTANCE', 'CRONTASKINSTANCEID', 1, 'BIGINT', 0, 0, 1, NULL, NULL, NULL),
    ('CRONTASKINSTANCE', 'CRONTASKNAME', 2, 'UPPER', 40, 1, 1, NULL, NULL, NULL),
    ('CRONTASKINSTANCE', 'INSTANCENAME', 3, 'ALN', 60, 1, 1, NULL, NULL, NULL),
    ('CRONTASKINSTANCE', 'SCHEDULE', 4, 'ALN', 20, 0, 1, NULL, NULL, NULL),
    ('CRONTASKINSTANCE', 'RUNASUSERID', 5, 'UPPER', 30, 0, 1, NULL, NULL, NULL),
    ('CRONTASKINSTANCE', 'ACTIVE', 6, 'YORN', 0, 1, 1, '0', NULL, NULL),
    ('MAXPRESENTATION', 'MAXPRESENTATIONID', 1, 'BIGINT', 0, 0, 1, NULL, NULL, NULL),
    ('MAXPRESENTATION', 'APP', 2, 'ALN', 30, 1, 1, NULL, NULL, NULL),
    ('MAXPRESENTATION', 'PRESENTATION', 3, 'ALN', 1000000, 0, 1, NULL, NULL, NULL),
    ('REPORTDIALOGIMPORTREP', 'REPORTNAME', 1, 'ALN', 100, 0, 0, NULL, NULL, NULL),
    ('REPORTDIALOGIMPORTREP', 'APPNAME', 2, 'UPPER', 10, 0, 0, NULL, NULL, NULL),
    ('REPORTDIALOGIMPORTREP', 'DESCRIPTION', 3, 'ALN', 100, 0, 0, NULL, NULL, NULL),
    ('REPORTDIALOGIMPORTREP', 'FILELOC', 4, 'ALN', 254, 0, 0, NULL, NULL, NULL),
    ('REPORTDIALOGIMPORTREP', 'REPORTDSTR', 5, 'ALN', 1000000, 0, 0, NULL, NULL, NULL),
    ('REPORTDIALOGIMPORTREP', 'REPRESLOC', 6, 'ALN', 254, 0, 0, NULL, NULL, NULL),
    ('REPORTDIALOGIMPORTREP', 'REPRESDSTR', 7, 'ALN', 1000000, 0, 0, NULL, NULL, NULL),
    ('REPORTDIALOGIMPORTLIB', 'REPORTNAME', 1, 'ALN', 100, 0, 0, NULL, NULL, NULL),
    ('REPORTDIALOGIMPORTLIB', 'DESCRIPTION', 2, 'ALN', 100, 0, 0, NULL, NULL, NULL),
    ('REPORTDIALOGIMPORTLIB', 'NEWLIBDESCR', 3, 'ALN', 100, 0, 0, NULL, NULL, NULL),
    ('REPORTDIALOGIMPORTLIB', 'FILELOC', 4, 'ALN', 254, 0, 0, NULL, NULL, NULL),
    ('REPORTDIALOGIMPORTLIB', 'REPORTDSTR', 5, 'ALN', 1000000, 0, 0, NULL, NULL, NULL),
    ('REPORTDIALOGIMPORTLIB', 'REPRESLOC', 6, 'ALN', 254, 0, 0, NULL, NULL, NULL),
    ('REPORTDIALOGIMPORTLIB', 'REPRESDSTR', 7, 'ALN', 1000000, 0, 0, NULL, NULL, NULL),
    ('REPORTPROCRESERVE', 'REPORTPROCRESERVEID', 1, 'BIGINT', 0, 0, 1, NULL, NULL, NULL),
    ('REPORTPROCRESERVE', 'REPORTNAME', 2, 'ALN', 100, 1, 1, NULL, NULL, NULL),
    ('REPORTPROCRESERVE', 'APPNAME', 3, 'UPPER', 10, 1, 1, NULL, NULL, NULL),
    ('REPORTPROCRESERVE', 'DAYNUM', 4, 'INTEGER', 0, 1, 1, NULL, NULL, NULL),
    ('REPORTPROCRESERVE', 'STARTRESERVE', 5, 'ALN', 5, 1, 1, NULL, NULL, NULL),
    ('REPORTPROCRESERVE', 'ENDRESERVE', 6, 'ALN', 5, 1, 1, NULL, NULL, NULL),
    ('REPORTPROCRESERVE', 'TIMEZONE', 7, 'ALN', 40, 0, 1, NULL, NULL, NULL),
    ('REPORTPROCSCHED', 'REPORTPROCSCHEDID', 1, 'BIGINT', 0, 0, 1, NULL, NULL, NULL),
    ('REPORTPROCSCHED', 'REPORTNAME', 2, 'ALN', 100, 1, 1, NULL, NULL, NULL),
    ('REPORTPROCSCHED', 'APPNAME', 3, 'UPPER', 10, 1, 1, NULL, NULL, NULL),
    ('REPORTPROCSCHED', 'DAY', 4, 'INTEGER', 0, 1, 1, NULL, NULL, NULL),
    ('REPORTPROCSCHED', 'STARTSCHEDULABLE', 5, 'ALN', 5, 1, 1, NULL, NULL, NULL),
    ('REPORTPROCSCHED', 'ENDSCHEDULABLE', 6, 'ALN', 5, 1, 1, NULL, NULL, NULL);
MERGE INTO MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) KEY (PARENT, NAME) VALUES
    ('REPORT_LOOKUP', 'REPORT', 'REPORTLOOKUP', 'reportname = :reportname and appname = :appname'),
    ('REPORT_PARAMS', 'REPORT', 'REPORTLOOKUP', 'reportname = :reportname and appname = :appname and hidden = 0'),
    ('REPORT_DESIGN', 'REPORT', 'REPORTDESIGN', 'reportname = :reportname and islibrary = 0'),
    ('REPORTSCHED', 'REPORT', 'REPORTSCHED', 'reportname = :reportname and appname = :appname'),
    ('REPORTAUTH', 'REPORT', 'REPORTAUTH', 'reportnum = :reportnum'),
    ('REPORT', 'REPORTJOB', 'REPORT', 'reportname = :reportname and appname = :appname'),
    ('REPORT', 'REPORTSCHED', 'REPORT', 'reportname = :reportname and appname = :appname'),
    ('CRONTASKINSTANCE', 'REPORTSCHED', 'CRONTASKINSTANCE', 'crontaskname = :crontaskname and instancename = :instancename'),
    ('REPORTPROCRESERVE', 'REPORT', 'REPORTPROCRESERVE', 'reportname = :reportname and appname = :appname');
MERGE INTO MAXSERVICE (SERVICENAME, CLASSNAME) KEY (SERVICENAME) VALUES
    ('BIRTREPORT', 'com.ibm.tivoli.maximo.report.birt.admin.ReportAdminService');

-- The report administration application, open to the administrators
MERGE INTO MAXAPPS (APP, MAINTBNAME, DESCRIPTION) KEY (APP) VALUES ('REPORT', 'REPORT', 'Report Administration');
MERGE INTO SIGOPTION (APP, OPTIONNAME, DESCRIPTION) KEY (APP, OPTIONNAME) VALUES
    ('REPORT', 'READ', 'Access to Report Administration'),
    ('REPORT', 'INSERT', 'New Report'),
    ('REPORT', 'SAVE', 'Save Report'),
    ('REPORT', 'DELETE', 'Delete Report');
MERGE INTO APPLICATIONAUTH (GROUPNAME, APP, OPTIONNAME) KEY (GROUPNAME, APP, OPTIONNAME) VALUES
    ('MAXADMIN', 'REPORT', 'READ'),
    ('MAXADMIN', 'REPORT', 'INSERT'),
    ('MAXADMIN', 'REPORT', 'SAVE'),
    ('MAXADMIN', 'REPORT', 'DELETE');

-- The asset list takes the asset wanted as a parameter; a report of spare parts that no report
-- list shows yet
INSERT INTO REPORT (REPORTID, REPORTNUM, REPORTNAME, APPNAME, DESCRIPTION) VALUES
    (9800, 4, 'asset_spares.rptdesign', 'ASSET', 'Asset spare parts');
-- A report list of a start center that no user holds, for the report list setup to change
INSERT INTO SCCONFIG (SCCONFIGID, USERID, GROUPNAME, DESCRIPTION, PAGELAYOUT, ISMOBILE, SCTEMPLATEID) VALUES
    (9808, NULL, 'REPORTLISTS', 'Report lists', 'NW', 0, NULL);
INSERT INTO LAYOUT (LAYOUTID, SCCONFIGID, PORTLETID, COLUMNNUM, ROWNUMBER, DESCRIPTION, MAXIMIZED, ROWSTODISPLAY, SHOWCHART) VALUES
    (9812, 9808, 'REPORTLIST', 0, 0, 'Asset reports', 1, 2, 0);
INSERT INTO REPORTLISTCFG (REPORTLISTCFGID, LAYOUTID, REPORTNUM) VALUES
    (9841, 9812, 1),
    (9842, 9812, 2),
    (9843, 9812, 3);
INSERT INTO REPORTLOOKUP (REPORTLOOKUPID, REPORTNAME, APPNAME, PARAMETERNAME, ATTRIBUTENAME, DEFAULTVALUE, REQUIRED, HIDDEN) VALUES
    (9801, 'asset_list.rptdesign', 'ASSET', 'assetnum', 'ASSETNUM', NULL, 0, 0);

MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE, MSGID, OPTIONS) KEY (MSGGROUP, MSGKEY) VALUES
    ('reports', 'paramrequired', 'The report parameter {0} needs a value.', 'RP0201E', 2),
    ('reports', 'invalidschedule', 'The schedule {0} is not a number followed by m, h, d or w.', 'RP0202E', 2),
    ('reports', 'invalidemail', '{0} is not an e-mail address.', 'RP0203E', 2),
    ('reports', 'reportnotfound', 'The report {0} of {1} does not exist.', 'RP0204E', 2),
    ('reports', 'reportcancelled', 'The report {0} was cancelled.', 'RP0205E', 2),
    ('reports', 'reportoverload', 'As many reports run as may run at once. Try again later.', 'RP0206E', 2),
    ('reports', 'unsupportedformat', 'Reports are not written as {0}.', 'RP0207E', 2),
    ('reports', 'xmlnotgenerated', 'The request page of the report could not be made.', 'RP0208E', 2),
    ('reports', 'repappxmlgendtitle', 'Request Page', 'RP0209I', 2),
    ('reports', 'repappxmlgend', 'The request page of the report is made.', 'RP0210I', 2),
    ('reports', 'repappxmlgendlist', 'The request pages of the reports are made.', 'RP0211I', 2),
    ('reports', 'previewoverload', 'As many reports run as may run at once. Try again later.', 'RP0212E', 2),
    ('reports', 'zeroConcurrentRun', 'No report may run now: the number of concurrent runs is 0.', 'RP0213E', 2),
    ('reports', 'printerror', 'The document could not be printed.', 'RP0214E', 2),
    ('reports', 'errorwhilesaving', 'The schedules could not be saved.', 'RP0215E', 2),
    ('reports', 'nodialog', 'The dialog {0} is not available.', 'RP0216E', 2),
    ('reports', 'reportimprepmis', 'The file name is not the report''s name.', 'RP0218E', 2),
    ('reports', 'reportimprepfail', 'Choose the report design to import.', 'RP0219E', 2),
    ('reports', 'reportimplibfail', 'Choose the library to import.', 'RP0220E', 2),
    ('reports', 'reportfileexists', 'A design of this name is kept already. Replace it?', 'RP0221Y', 12),
    ('reports', 'reportresspec', 'Resources are kept with this design. Keep them?', 'RP0222Y', 28),
    ('reports', 'deletebirt', 'Delete the report, its parameters and its design?', 'RP0217Y', 12);

-- Messages of report output, the Cognos link, request pages and report URLs
MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE, OPTIONS) KEY (MSGGROUP, MSGKEY) VALUES
    ('reports', 'BadEmailUrl', 'The link to the report output file cannot be made.', 2),
    ('reports', 'NoReportOutputFound', 'No report output was found.', 2),
    ('reports', 'nocognosurl', 'No Cognos server is set: the property mxe.report.cognos.serverURL has no value.', 2),
    ('reports', 'noxml', 'The request page {0} of the report is not available. Generate the request pages of the reports and try again.', 2),
    ('reports', 'unsuppencoding', 'The URL of the report {0} cannot be made: the UTF-8 encoding is not supported.', 2),
    ('access', 'field', 'The {0} field cannot be changed.', 2);

-- The setup of report list portlets, open to the administrators
MERGE INTO MAXAPPS (APP, MAINTBNAME, DESCRIPTION) KEY (APP) VALUES ('REPLISTCFG', 'LAYOUT', 'Report List Setup');
MERGE INTO SIGOPTION (APP, OPTIONNAME, DESCRIPTION) KEY (APP, OPTIONNAME) VALUES
    ('REPLISTCFG', 'READ', 'Access to Report List Setup'),
    ('REPLISTCFG', 'SAVE', 'Save Report List');
MERGE INTO APPLICATIONAUTH (GROUPNAME, APP, OPTIONNAME) KEY (GROUPNAME, APP, OPTIONNAME) VALUES
    ('MAXADMIN', 'REPLISTCFG', 'READ'),
    ('MAXADMIN', 'REPLISTCFG', 'SAVE');

-- The cron task manager (psdi.server.CronTaskManager): an instance of REPORTSCHEDULE reads its
-- schedule and the schedule its report's processing windows; the outputs of the reports it ran
-- (REPORTOUTPUT, a job number each), their content (REPORTOUTPUTCNT) and the users granted an
-- output besides its owner (REPORTOUTPUTAUTH), listed in the report output application (REPOUTPUT,
-- open to every user) and downloaded at /downloadoutput
CREATE TABLE IF NOT EXISTS REPORTOUTPUT (
    JOBNUM BIGINT NOT NULL PRIMARY KEY,
    USERID VARCHAR(30) NOT NULL,
    REPORTNAME VARCHAR(100) NOT NULL,
    APPNAME VARCHAR(10) NOT NULL,
    RUNTIME TIMESTAMP
);
CREATE TABLE IF NOT EXISTS REPORTOUTPUTCNT (
    REPORTOUTPUTCNTID BIGINT NOT NULL PRIMARY KEY,
    JOBNUM BIGINT NOT NULL,
    FILENAME VARCHAR(100) NOT NULL,
    FILETYPE VARCHAR(10) NOT NULL,
    CONTENT BLOB
);
CREATE TABLE IF NOT EXISTS REPORTOUTPUTAUTH (
    JOBNUM BIGINT NOT NULL,
    USERID VARCHAR(30) NOT NULL,
    PRIMARY KEY (JOBNUM, USERID)
);
MERGE INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME, UNIQUECOLUMNNAME) KEY (OBJECTNAME) VALUES
    ('REPORTOUTPUT', 'psdi.mbo.PlainMboSet', 'REPORTOUTPUT', 'REPORT', 'JOBNUM'),
    ('REPORTOUTPUTCNT', 'psdi.app.report.ReportOutputCntSet', 'REPORTOUTPUTCNT', 'REPORT', 'REPORTOUTPUTCNTID');
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, PERSISTENT, DEFAULTVALUE, DOMAINID, CLASSNAME) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('REPORTOUTPUT', 'JOBNUM', 1, 'BIGINT', 0, 0, 1, NULL, NULL, NULL),
    ('REPORTOUTPUT', 'USERID', 2, 'UPPER', 30, 1, 1, NULL, NULL, NULL),
    ('REPORTOUTPUT', 'REPORTNAME', 3, 'ALN', 100, 1, 1, NULL, NULL, NULL),
    ('REPORTOUTPUT', 'APPNAME', 4, 'UPPER', 10, 1, 1, NULL, NULL, NULL),
    ('REPORTOUTPUT', 'RUNTIME', 5, 'DATETIME', 0, 0, 1, NULL, NULL, NULL),
    ('REPORTOUTPUTCNT', 'REPORTOUTPUTCNTID', 1, 'BIGINT', 0, 0, 1, NULL, NULL, NULL),
    ('REPORTOUTPUTCNT', 'JOBNUM', 2, 'BIGINT', 0, 1, 1, NULL, NULL, NULL),
    ('REPORTOUTPUTCNT', 'FILENAME', 3, 'ALN', 100, 1, 1, NULL, NULL, NULL),
    ('REPORTOUTPUTCNT', 'FILETYPE', 4, 'UPPER', 10, 1, 1, NULL, NULL, NULL),
    ('REPORTOUTPUTCNT', 'CONTENT', 5, 'BLOB', 0, 0, 1, NULL, NULL, NULL);
MERGE INTO MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) KEY (PARENT, NAME) VALUES
    ('REPORTSCHED', 'CRONTASKINSTANCE', 'REPORTSCHED', 'crontaskname = :crontaskname and instancename = :instancename'),
    ('REPORTPROCSCHED', 'REPORTSCHED', 'REPORTPROCSCHED', 'reportname = :reportname and appname = :appname'),
    ('REPORTOUTPUTCNT', 'REPORTOUTPUT', 'REPORTOUTPUTCNT', 'jobnum = :jobnum');
MERGE INTO MAXAPPS (APP, MAINTBNAME, DESCRIPTION) KEY (APP) VALUES ('REPOUTPUT', 'REPORTOUTPUT', 'Report Output');
MERGE INTO SIGOPTION (APP, OPTIONNAME, DESCRIPTION) KEY (APP, OPTIONNAME) VALUES
    ('REPOUTPUT', 'READ', 'Access to Report Output');
MERGE INTO APPLICATIONAUTH (GROUPNAME, APP, OPTIONNAME) KEY (GROUPNAME, APP, OPTIONNAME) VALUES
    ('EVERYONE', 'REPOUTPUT', 'READ');
