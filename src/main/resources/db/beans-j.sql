-- The database configuration application (psdi.webclient.beans.configur, psdi.app.configure):
-- the objects and attributes of the configuration with what the next run does with them
-- (CHANGED: I add, R remove, Y change, N none), the run's status and backup confirmation
-- (not stored), the e-audit flags of the data dictionary and the indexes that the database holds.
ALTER TABLE MAXOBJECT ADD COLUMN IF NOT EXISTS EAUDITENABLED INTEGER DEFAULT 0 NOT NULL;
ALTER TABLE MAXATTRIBUTE ADD COLUMN IF NOT EXISTS EAUDITENABLED INTEGER DEFAULT 0 NOT NULL;
ALTER TABLE MAXOBJECTCFG ADD COLUMN IF NOT EXISTS DESCRIPTION VARCHAR(100);
ALTER TABLE MAXOBJECTCFG ADD COLUMN IF NOT EXISTS ENTITYNAME VARCHAR(30);
ALTER TABLE MAXOBJECTCFG ADD COLUMN IF NOT EXISTS CLASSNAME VARCHAR(256);
ALTER TABLE MAXOBJECTCFG ADD COLUMN IF NOT EXISTS CHANGED VARCHAR(1) DEFAULT 'N';
ALTER TABLE MAXOBJECTCFG ADD COLUMN IF NOT EXISTS ISVIEW INTEGER DEFAULT 0;
ALTER TABLE MAXOBJECTCFG ADD COLUMN IF NOT EXISTS IMPORTED INTEGER DEFAULT 0;
ALTER TABLE MAXOBJECTCFG ADD COLUMN IF NOT EXISTS PERSISTENT INTEGER DEFAULT 1;
ALTER TABLE MAXOBJECTCFG ADD COLUMN IF NOT EXISTS INTERNAL INTEGER DEFAULT 0;
ALTER TABLE MAXOBJECTCFG ADD COLUMN IF NOT EXISTS EAUDITTBNAME VARCHAR(30);
ALTER TABLE MAXATTRIBUTECFG ADD COLUMN IF NOT EXISTS CHANGED VARCHAR(1) DEFAULT 'N';
UPDATE MAXOBJECT SET CLASSNAME = 'psdi.app.configure.MaxAttributeCfgSet' WHERE OBJECTNAME = 'MAXATTRIBUTECFG';
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, PERSISTENT, DEFAULTVALUE) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('MAXOBJECTCFG', 'DESCRIPTION', 3, 'ALN', 100, 0, 1, NULL),
    ('MAXOBJECTCFG', 'ENTITYNAME', 4, 'UPPER', 30, 0, 1, NULL),
    ('MAXOBJECTCFG', 'CLASSNAME', 5, 'ALN', 256, 0, 1, NULL),
    ('MAXOBJECTCFG', 'CHANGED', 6, 'UPPER', 1, 0, 1, 'N'),
    ('MAXOBJECTCFG', 'ISVIEW', 7, 'YORN', 0, 0, 1, '0'),
    ('MAXOBJECTCFG', 'IMPORTED', 8, 'YORN', 0, 0, 1, '0'),
    ('MAXOBJECTCFG', 'PERSISTENT', 9, 'YORN', 0, 0, 1, '1'),
    ('MAXOBJECTCFG', 'INTERNAL', 10, 'YORN', 0, 0, 1, '0'),
    ('MAXOBJECTCFG', 'EAUDITTBNAME', 11, 'UPPER', 30, 0, 1, NULL),
    ('MAXOBJECTCFG', 'STATUS', 12, 'ALN', 4000, 0, 0, NULL),
    ('MAXOBJECTCFG', 'CONFIRM', 13, 'YORN', 0, 0, 0, '0'),
    ('MAXATTRIBUTECFG', 'CHANGED', 6, 'UPPER', 1, 0, 1, 'N');
CREATE TABLE IF NOT EXISTS MAXSYSINDEXES (
    NAME VARCHAR(128),
    TBNAME VARCHAR(128),
    UNIQUERULE VARCHAR(1)
);
MERGE INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME) KEY (OBJECTNAME) VALUES ('MAXSYSINDEXES', 'psdi.mbo.PlainMboSet', 'MAXSYSINDEXES', NULL);
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('MAXSYSINDEXES', 'NAME', 1, 'UPPER', 128, 0),
    ('MAXSYSINDEXES', 'TBNAME', 2, 'UPPER', 128, 0),
    ('MAXSYSINDEXES', 'UNIQUERULE', 3, 'UPPER', 1, 0);
MERGE INTO MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) KEY (NAME, PARENT) VALUES
    ('MAXSYSINDEXES', 'MAXOBJECTCFG', 'MAXSYSINDEXES', 'tbname = :entityname');
MERGE INTO MAXSERVICE (SERVICENAME, CLASSNAME) KEY (SERVICENAME) VALUES ('CONFIGURE', 'psdi.app.configure.ConfigureService');

-- Objects of the configuration: the tables of the chart of accounts as they are, a pump log to be
-- added with its attributes, a meter note table that is in the database, and an audited reading
UPDATE MAXOBJECTCFG SET ENTITYNAME = OBJECTNAME, DESCRIPTION = 'GL accounts' WHERE OBJECTNAME = 'CHARTOFACCOUNTS';
UPDATE MAXOBJECTCFG SET ENTITYNAME = OBJECTNAME, DESCRIPTION = 'GL components' WHERE OBJECTNAME = 'GLCOMPONENTS';
CREATE TABLE METERNOTE (METERNOTEID BIGINT, NOTE VARCHAR(100), READBY VARCHAR(30));
MERGE INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME, EAUDITENABLED) KEY (OBJECTNAME) VALUES
    ('METERNOTE', 'psdi.mbo.PlainMboSet', 'METERNOTE', NULL, 1);
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, EAUDITENABLED) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('METERNOTE', 'METERNOTEID', 1, 'BIGINT', 0, 1, 0),
    ('METERNOTE', 'NOTE', 2, 'ALN', 100, 0, 1),
    ('METERNOTE', 'READBY', 3, 'UPPER', 30, 0, 0);
INSERT INTO MAXOBJECTCFG (MAXOBJECTCFGID, OBJECTNAME, DESCRIPTION, ENTITYNAME, CHANGED, EAUDITTBNAME) VALUES
    (2901, 'PUMPLOG', 'Pump log', 'PUMPLOG', 'I', NULL),
    (2902, 'METERNOTE', 'Meter notes', 'METERNOTE', 'N', 'A_METERNOTE');
INSERT INTO MAXATTRIBUTECFG (MAXATTRIBUTECFGID, OBJECTNAME, ATTRIBUTENAME, MAXTYPE, LENGTH, CHANGED) VALUES
    (2903, 'PUMPLOG', 'PUMPLOGID', 'BIGINT', 0, 'I'),
    (2904, 'PUMPLOG', 'READING', 'DECIMAL', 0, 'I'),
    (2905, 'METERNOTE', 'METERNOTEID', 'BIGINT', 0, 'N'),
    (2906, 'METERNOTE', 'NOTE', 'ALN', 100, 'N'),
    (2907, 'METERNOTE', 'READBY', 'UPPER', 30, 'N');

MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE, MSGID, OPTIONS) KEY (MSGGROUP, MSGKEY) VALUES
    ('configure', 'ConfigdbNotNeeded', 'There are no changes to configure.', 'BMX0101I', 2),
    ('configure', 'AdminModeRequired', 'Admin mode must be on to apply changes to the tables.', 'BMX0102E', 2),
    ('configure', 'ConfigdbMustHaveBackup', 'Confirm that the database is backed up before the configuration starts.', 'BMX0103E', 2),
    ('configure', 'ConfigdbStarted', 'The database configuration has started.', 'BMX0104I', 2),
    ('configure', 'ConfigdbDone', 'The database configuration is finished.', 'BMX0105I', 2),
    ('configure', 'ConfigdbRunning', 'A database configuration is running.', 'BMX0106E', 2),
    ('configure', 'DeleteQuestion', 'The table of the object will be dropped by the next configuration. Delete the object?', 'BMX0107W', 24),
    ('configure', 'MarkedForDeletion', 'The object is marked for deletion by the next configuration.', 'BMX0108I', 2),
    ('configure', 'removeDialog', 'Remove all changes that are not configured yet?', 'BMX0109W', 6),
    ('configure', 'statisticsDialog', 'Update the statistics of all tables?', 'BMX0110W', 6),
    ('configure', 'refreshindDialog', 'Read the indexes of all tables again?', 'BMX0111W', 6),
    ('configure', 'deleteAuditedAttrQuestion', 'Attribute {0} is audited. Delete it?', 'BMX0112W', 24),
    ('configure', 'deleteAttrFromAuditQuestion', 'Delete attribute {0} from audit table {1} too?', 'BMX0113W', 28),
    ('configure', 'mustChangeAuditTbname', 'Change the audit table name before the attribute is deleted.', 'BMX0114E', 2),
    ('configure', 'CheckViewMeta', 'View {0} has no attributes.', 'BMX0115E', 2),
    ('configure', 'NotTaxObject', 'Object {0} has no tax codes.', 'BMX0116E', 2),
    ('configure', 'settaxdata', 'The tax attributes were added to the object.', 'BMX0117I', 2),
    ('configure', 'InvalidName', '{0} is not a valid table or column name.', 'BMX0118E', 2),
    ('configure', 'ToBeAdded', 'To Be Added', NULL, 1),
    ('configure', 'ToBeChanged', 'To Be Changed', NULL, 1),
    ('configure', 'ToBeDeleted', 'To Be Deleted', NULL, 1),
    ('system', 'saverecord', 'The record was saved.', 'SYS0106I', 2),
    ('system', 'deleterecord', 'The record was deleted.', 'SYS0107I', 2);

-- The application, granted to the administrators; running the configuration asks for an
-- electronic signature where login tracking is on (MAXVARS LOGINTRACKING)
ALTER TABLE SIGOPTION ADD COLUMN IF NOT EXISTS ESIGENABLED INTEGER DEFAULT 0;
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, DEFAULTVALUE) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('SIGOPTION', 'ESIGENABLED', 4, 'YORN', 0, 0, '0');
MERGE INTO MAXAPPS (APP, MAINTBNAME, DESCRIPTION) KEY (APP) VALUES ('CONFIGUR', 'MAXOBJECTCFG', 'Database Configuration');
MERGE INTO SIGOPTION (APP, OPTIONNAME, DESCRIPTION, ESIGENABLED) KEY (APP, OPTIONNAME) VALUES
    ('CONFIGUR', 'READ', 'Access to Database Configuration', 0),
    ('CONFIGUR', 'INSERT', 'New object', 0),
    ('CONFIGUR', 'SAVE', 'Save object', 0),
    ('CONFIGUR', 'DELETE', 'Delete object', 0),
    ('CONFIGUR', 'CONFIGURE', 'Apply configuration changes', 1);
MERGE INTO APPLICATIONAUTH (GROUPNAME, APP, OPTIONNAME) KEY (GROUPNAME, APP, OPTIONNAME) VALUES
    ('MAXADMIN', 'CONFIGUR', 'READ'),
    ('MAXADMIN', 'CONFIGUR', 'INSERT'),
    ('MAXADMIN', 'CONFIGUR', 'SAVE'),
    ('MAXADMIN', 'CONFIGUR', 'DELETE'),
    ('MAXADMIN', 'CONFIGUR', 'CONFIGURE');
MERGE INTO MAXVARS (VARNAME, VARVALUE) KEY (VARNAME) VALUES ('NUMTAX', '2');
