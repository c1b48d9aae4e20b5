-- Admin mode (AdminModeBean on the ADMINMONITOR record, in memory) and the migration packages
-- that it reads before admin mode is turned on (DMPACKAGEDEF: active packages of a CHANGE type).
CREATE TABLE IF NOT EXISTS DMPACKAGEDEF (
    DMPACKAGEDEFID BIGINT NOT NULL PRIMARY KEY,
    PKGDEFNAME VARCHAR(30),
    TYPE VARCHAR(20),
    ACTIVE SMALLINT DEFAULT 0
);
MERGE INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME, UNIQUECOLUMNNAME) KEY (OBJECTNAME) VALUES
    ('ADMINMONITOR', 'psdi.app.configure.virtual.AdminMonitorSet', NULL, NULL, NULL),
    ('DMPACKAGEDEF', 'psdi.mbo.PlainMboSet', 'DMPACKAGEDEF', NULL, 'DMPACKAGEDEFID');
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, PERSISTENT, DEFAULTVALUE, DOMAINID, CLASSNAME) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('ADMINMONITOR', 'STATUS', 1, 'UPPER', 10, 0, 0, NULL, NULL, NULL),
    ('ADMINMONITOR', 'SMTPHOST', 2, 'ALN', 100, 0, 0, NULL, NULL, NULL),
    ('ADMINMONITOR', 'ADMINEMAIL', 3, 'ALN', 100, 0, 0, NULL, NULL, NULL),
    ('DMPACKAGEDEF', 'DMPACKAGEDEFID', 1, 'BIGINT', 0, 0, 1, NULL, NULL, NULL),
    ('DMPACKAGEDEF', 'PKGDEFNAME', 2, 'UPPER', 30, 0, 1, NULL, NULL, NULL),
    ('DMPACKAGEDEF', 'TYPE', 3, 'UPPER', 20, 0, 1, NULL, NULL, NULL),
    ('DMPACKAGEDEF', 'ACTIVE', 4, 'YORN', 0, 0, 1, '0', NULL, NULL);
MERGE INTO SYNONYMDOMAIN (DOMAINID, MAXVALUE, VALUE, DEFAULTS) KEY (DOMAINID, VALUE) VALUES
    ('DMPKGTYPE', 'CHANGE', 'CHANGE', 1),
    ('DMPKGTYPE', 'SNAPSHOT', 'SNAPSHOT', 1);
MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE, MSGID, OPTIONS) KEY (MSGGROUP, MSGKEY) VALUES
    ('system', 'AdminMixedForCluster', 'Admin mode is on for some servers and off for others.', 'BMXN001W', 2),
    ('system', 'AdminPendingThis', 'Admin mode is being turned on.', 'BMXN002I', 2),
    ('system', 'AdminOffThis', 'Admin mode is off.', 'BMXN003I', 2),
    ('system', 'AdminOnThis', 'Admin mode is on.', 'BMXN004I', 2),
    ('system', 'AdminOnActivePkgs', 'These migration packages are active: {0}Turn admin mode on anyway?', 'BMXN005Y', 28),
    ('system', 'ACHostNull', 'Set the SMTP host before admin mode is turned on.', 'BMXN006E', 2),
    ('system', 'AdminEmailNull', 'Set the administrator''s e-mail before admin mode is turned on.', 'BMXN007E', 2),
    ('system', 'StartAdminModeOn', 'Admin mode is being turned on.', 'BMXN008I', 2),
    ('system', 'StartAdminModeOff', 'Admin mode is being turned off.', 'BMXN009I', 2),
    ('system', 'PropsUpdated', 'The properties are updated.', 'BMXN010I', 2),
    ('system', 'CancellingPendingAdmin', 'The change of admin mode is being cancelled.', 'BMXN011I', 2);

-- Launch in context (LaunchEntryDataBean): the launch entries (MAXLAUNCHENTRY), each a console
-- URL with {ATTRIBUTE} places of the record and {OMP.ATTRIBUTE} places of the operational
-- management product (OMP) launched to, where the entry names a product.
CREATE TABLE IF NOT EXISTS OMP (
    OMPID BIGINT NOT NULL PRIMARY KEY,
    OMPGUID VARCHAR(40),
    OMPPRODUCTNAME VARCHAR(40),
    OMPHOSTNAME VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS MAXLAUNCHENTRY (
    MAXLAUNCHENTRYID BIGINT NOT NULL PRIMARY KEY,
    LAUNCHENTRYNAME VARCHAR(30) NOT NULL,
    CONSOLEURL VARCHAR(500),
    TARGETWINDOW VARCHAR(30),
    OMPPRODUCTNAME VARCHAR(40)
);
MERGE INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME, UNIQUECOLUMNNAME) KEY (OBJECTNAME) VALUES
    ('OMP', 'psdi.iface.app.omp.OmpSet', 'OMP', 'OMP', 'OMPID'),
    ('MAXLAUNCHENTRY', 'psdi.mbo.PlainMboSet', 'MAXLAUNCHENTRY', 'OMP', 'MAXLAUNCHENTRYID');
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, PERSISTENT, DEFAULTVALUE, DOMAINID, CLASSNAME) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('OMP', 'OMPID', 1, 'BIGINT', 0, 0, 1, NULL, NULL, NULL),
    ('OMP', 'OMPGUID', 2, 'ALN', 40, 0, 1, NULL, NULL, NULL),
    ('OMP', 'OMPPRODUCTNAME', 3, 'ALN', 40, 0, 1, NULL, NULL, NULL),
    ('OMP', 'OMPHOSTNAME', 4, 'ALN', 100, 0, 1, NULL, NULL, NULL),
    ('MAXLAUNCHENTRY', 'MAXLAUNCHENTRYID', 1, 'BIGINT', 0, 0, 1, NULL, NULL, NULL),
    ('MAXLAUNCHENTRY', 'LAUNCHENTRYNAME', 2, 'UPPER', 30, 1, 1, NULL, NULL, NULL),
    ('MAXLAUNCHENTRY', 'CONSOLEURL', 3, 'ALN', 500, 0, 1, NULL, NULL, NULL),
    ('MAXLAUNCHENTRY', 'TARGETWINDOW', 4, 'ALN', 30, 0, 1, NULL, NULL, NULL),
    ('MAXLAUNCHENTRY', 'OMPPRODUCTNAME', 5, 'ALN', 40, 0, 1, NULL, NULL, NULL);
MERGE INTO OMP (OMPID, OMPGUID, OMPPRODUCTNAME, OMPHOSTNAME) KEY (OMPID) VALUES
    (1, 'OMP-MON-1', 'MONITOR', 'mon1.example.org'),
    (2, 'OMP-MON-2', 'MONITOR', 'mon2.example.org');
MERGE INTO MAXLAUNCHENTRY (MAXLAUNCHENTRYID, LAUNCHENTRYNAME, CONSOLEURL, TARGETWINDOW, OMPPRODUCTNAME) KEY (MAXLAUNCHENTRYID) VALUES
    (1, 'ASSETSEARCH', 'https://search.example.org/find?q={DESCRIPTION}&site={SITEID}', '_usecurrent', NULL),
    (2, 'ASSETMONITOR', 'https://{OMP.OMPHOSTNAME}/monitor?asset={ASSETNUM}', 'monitor', 'MONITOR');
MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE, MSGID, OPTIONS) KEY (MSGGROUP, MSGKEY) VALUES
    ('iface', 'NotValidLaunchEntry', 'The launch entry gives no URL.', 'BMXN012E', 2);
