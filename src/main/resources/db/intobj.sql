-- Object structure rules (psdi.iface.app.intobject): a structure's use (USEWITH, synonyms of
-- INTUSEWITH) and whether it may be changed (CONFIGURABLE, USERDEFINED); each object of a
-- structure names the relationship from its parent object (RELATION, FldRelationName, chosen from
-- the in-memory list INTOBJRELATION) and takes that relationship's cardinality and join flag
-- (MAXRELATIONSHIP.CARDINALITY, DBJOINREQUIRED; FldCardinality, FldJoinRequired); the attributes
-- an object leaves out (MAXINTOBJCOLS through relationship EXCLUDE, all of them through
-- MAXINTOBJCOLS; MaxIntObjectCols); the default structure of an application (MAXINTOBJAPP,
-- FldMosIsDefault).
ALTER TABLE MAXINTOBJECT ADD COLUMN IF NOT EXISTS USEWITH VARCHAR(30) DEFAULT 'INTEGRATION';
ALTER TABLE MAXINTOBJECT ADD COLUMN IF NOT EXISTS CONFIGURABLE INTEGER DEFAULT 1 NOT NULL;
ALTER TABLE MAXINTOBJECT ADD COLUMN IF NOT EXISTS USERDEFINED INTEGER DEFAULT 1 NOT NULL;
ALTER TABLE MAXINTOBJDETAIL ADD COLUMN IF NOT EXISTS RELATIONCARDINALITY VARCHAR(8);
ALTER TABLE MAXINTOBJDETAIL ADD COLUMN IF NOT EXISTS RELATIONJOINREQUIRED INTEGER DEFAULT 0 NOT NULL;
ALTER TABLE MAXINTOBJCOLS ADD COLUMN IF NOT EXISTS CHANGEDATE TIMESTAMP;
ALTER TABLE MAXINTOBJCOLS ADD COLUMN IF NOT EXISTS CHANGEBY VARCHAR(30);
CREATE TABLE IF NOT EXISTS MAXINTOBJAPP (
    MAXINTOBJAPPID BIGINT NOT NULL PRIMARY KEY,
    INTOBJECTNAME VARCHAR(20) NOT NULL,
    APP VARCHAR(10),
    USEWITH VARCHAR(30),
    ISDEFAULT INTEGER DEFAULT 0 NOT NULL
);
MERGE INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME) KEY (OBJECTNAME) VALUES
    ('MAXINTOBJECT', 'psdi.iface.app.intobject.MaxIntObjectSet', 'MAXINTOBJECT', NULL),
    ('MAXINTOBJCOLS', 'psdi.iface.app.intobject.MaxIntObjectColsSet', 'MAXINTOBJCOLS', NULL),
    ('MAXINTOBJAPP', 'psdi.mbo.PlainMboSet', 'MAXINTOBJAPP', NULL),
    ('INTOBJRELATION', 'psdi.mbo.PlainMboSet', NULL, NULL);
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, PERSISTENT, DEFAULTVALUE, DOMAINID, CLASSNAME, TITLE) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('MAXINTOBJECT', 'USEWITH', 30, 'UPPER', 30, 0, 1, 'INTEGRATION', 'INTUSEWITH', NULL, 'Use With'),
    ('MAXINTOBJECT', 'CONFIGURABLE', 31, 'YORN', 0, 1, 1, '1', NULL, NULL, 'Configurable'),
    ('MAXINTOBJECT', 'USERDEFINED', 32, 'YORN', 0, 1, 1, '1', NULL, NULL, 'User Defined'),
    ('MAXINTOBJDETAIL', 'RELATION', 30, 'UPPER', 50, 0, 1, NULL, NULL, 'psdi.iface.app.intobject.FldRelationName', 'Relationship'),
    ('MAXINTOBJDETAIL', 'RELATIONCARDINALITY', 31, 'UPPER', 8, 0, 1, NULL, 'RPTCARDINALITY', 'psdi.iface.app.intobject.FldCardinality', 'Cardinality'),
    ('MAXINTOBJDETAIL', 'RELATIONJOINREQUIRED', 32, 'YORN', 0, 1, 1, '0', NULL, 'psdi.iface.app.intobject.FldJoinRequired', 'Join Required'),
    ('MAXINTOBJCOLS', 'MAXINTOBJCOLSID', 1, 'BIGINT', 0, 1, 1, NULL, NULL, NULL, NULL),
    ('MAXINTOBJCOLS', 'INTOBJECTNAME', 2, 'UPPER', 20, 1, 1, NULL, NULL, NULL, 'Object Structure'),
    ('MAXINTOBJCOLS', 'OBJECTNAME', 3, 'UPPER', 30, 1, 1, NULL, NULL, NULL, 'Object'),
    ('MAXINTOBJCOLS', 'NAME', 4, 'UPPER', 50, 1, 1, NULL, NULL, NULL, 'Attribute'),
    ('MAXINTOBJCOLS', 'INTOBJFLDTYPE', 5, 'UPPER', 10, 1, 1, NULL, NULL, NULL, 'Type'),
    ('MAXINTOBJCOLS', 'CHANGEDATE', 6, 'DATETIME', 0, 0, 1, NULL, NULL, NULL, 'Changed'),
    ('MAXINTOBJCOLS', 'CHANGEBY', 7, 'UPPER', 30, 0, 1, NULL, NULL, NULL, 'Changed By'),
    ('MAXINTOBJAPP', 'MAXINTOBJAPPID', 1, 'BIGINT', 0, 1, 1, NULL, NULL, NULL, NULL),
    ('MAXINTOBJAPP', 'INTOBJECTNAME', 2, 'UPPER', 20, 1, 1, NULL, NULL, NULL, 'Object Structure'),
    ('MAXINTOBJAPP', 'APP', 3, 'UPPER', 10, 0, 1, NULL, NULL, NULL, 'Application'),
    ('MAXINTOBJAPP', 'USEWITH', 4, 'UPPER', 30, 0, 1, NULL, 'APPINTUSEWITH', NULL, 'Use With'),
    ('MAXINTOBJAPP', 'ISDEFAULT', 5, 'YORN', 0, 1, 1, '0', NULL, 'psdi.iface.app.intobject.FldMosIsDefault', 'Default'),
    ('INTOBJRELATION', 'RELATION', 1, 'UPPER', 50, 0, 0, NULL, NULL, NULL, 'Relationship'),
    ('INTOBJRELATION', 'RELSQLWHERE', 2, 'ALN', 4000, 0, 0, NULL, NULL, NULL, 'Where Clause');
MERGE INTO MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) KEY (PARENT, NAME) VALUES
    ('EXCLUDE', 'MAXINTOBJDETAIL', 'MAXINTOBJCOLS', 'intobjectname = :intobjectname and objectname = :objectname and intobjfldtype = ''EXCLUDE'''),
    ('MAXINTOBJCOLS', 'MAXINTOBJDETAIL', 'MAXINTOBJCOLS', 'intobjectname = :intobjectname and objectname = :objectname'),
    ('MAXINTOBJAPP', 'MAXINTOBJECT', 'MAXINTOBJAPP', 'intobjectname = :intobjectname');
-- the relationships that a structure's objects use, with their cardinality and join flag
UPDATE MAXRELATIONSHIP SET CARDINALITY = 'MULTIPLE', DBJOINREQUIRED = 1 WHERE PARENT = 'MAXINTOBJECT' AND NAME = 'MAXINTOBJDETAIL';
MERGE INTO SYNONYMDOMAIN (DOMAINID, MAXVALUE, VALUE, DEFAULTS) KEY (DOMAINID, VALUE) VALUES
    ('INTUSEWITH', 'INTEGRATION', 'INTEGRATION', 1),
    ('INTUSEWITH', 'REPORTING', 'REPORTING', 1),
    ('APPINTUSEWITH', 'INTEGRATION', 'INTEGRATION', 1),
    ('APPINTUSEWITH', 'REPORTING', 'REPORTING', 1),
    ('RPTCARDINALITY', 'SINGLE', 'SINGLE', 1),
    ('RPTCARDINALITY', 'MULTIPLE', 'MULTIPLE', 1);
MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) KEY (MSGGROUP, MSGKEY) VALUES
    ('iface', 'InvalidRelationshipName', 'Relationship {0} does not lead from the parent object to this object.'),
    ('iface', 'entertbnamefirst', 'Enter the object before its relationship.'),
    ('iface', 'missingurl', '{0} must be entered.'),
    ('iface', 'AppHasDefaultOS', 'Application {0} has default object structure {1}. Make this one the default instead?'),
    ('iface', 'cannotmodifynonconfigos', 'The object structure cannot be configured.'),
    ('iface', 'cannotundelete', 'The record cannot be restored while its owner is deleted.'),
    ('iface', 'cannot_initialise_structure', 'The object structure attribute cannot be initialized.');
