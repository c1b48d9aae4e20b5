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
