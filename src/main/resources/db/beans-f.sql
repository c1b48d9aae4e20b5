-- Seed data and metadata of the issue, item and location applications
-- (psdi.webclient.beans.{invissue, item, location}): the columns their beans and business
-- objects read and write, the applications and their grants.

-- An item kept at a reorder point is reordered by its order quantity (Locations.validateOrderQty)
ALTER TABLE INVENTORY ADD COLUMN IF NOT EXISTS MINLEVEL DOUBLE DEFAULT 0;
ALTER TABLE INVENTORY ADD COLUMN IF NOT EXISTS ORDERQTY DOUBLE DEFAULT 0;
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, PERSISTENT, DEFAULTVALUE, DOMAINID, CLASSNAME) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('INVENTORY', 'MINLEVEL', 601, 'FLOAT', 0, 0, 1, '0', NULL, NULL),
    ('INVENTORY', 'ORDERQTY', 602, 'FLOAT', 0, 0, 1, '0', NULL, NULL);

-- The issues of a storeroom and the inventory it keeps
MERGE INTO MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) KEY (PARENT, NAME) VALUES
    ('INVENTORY', 'LOCATIONS', 'INVENTORY', 'location = :location and siteid = :siteid'),
    ('ISSUES', 'LOCATIONS', 'MATUSETRANS', 'storeloc = :location and siteid = :siteid');

-- Kits and their components (Item.canAddKitToStore, canModifyKitStructure)
ALTER TABLE ITEM ADD COLUMN IF NOT EXISTS ISKIT INTEGER DEFAULT 0;
CREATE TABLE IF NOT EXISTS ITEMSTRUCT (
    ITEMSTRUCTID BIGINT NOT NULL PRIMARY KEY,
    ITEMNUM VARCHAR(30) NOT NULL,
    ITEMSETID VARCHAR(8) NOT NULL,
    PARENT VARCHAR(30),
    QUANTITY DOUBLE
);
MERGE INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME) KEY (OBJECTNAME) VALUES
    ('ITEMSTRUCT', 'psdi.mbo.PlainMboSet', 'ITEMSTRUCT', NULL);
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, PERSISTENT, DEFAULTVALUE, DOMAINID, CLASSNAME) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('ITEM', 'ISKIT', 601, 'YORN', 0, 0, 1, '0', NULL, NULL),
    ('ITEMSTRUCT', 'ITEMSTRUCTID', 1, 'BIGINT', 0, 1, 1, NULL, NULL, NULL),
    ('ITEMSTRUCT', 'ITEMNUM', 2, 'UPPER', 30, 1, 1, NULL, NULL, NULL),
    ('ITEMSTRUCT', 'ITEMSETID', 3, 'UPPER', 8, 1, 1, NULL, NULL, NULL),
    ('ITEMSTRUCT', 'PARENT', 4, 'UPPER', 30, 0, 1, NULL, NULL, NULL),
    ('ITEMSTRUCT', 'QUANTITY', 5, 'FLOAT', 0, 0, 1, NULL, NULL, NULL);
MERGE INTO MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) KEY (PARENT, NAME) VALUES
    ('KITCOMPONENTS', 'ITEM', 'ITEMSTRUCT', 'parent = :itemnum and itemsetid = :itemsetid'),
    ('INVENTORY', 'ITEM', 'INVENTORY', 'itemnum = :itemnum and itemsetid = :itemsetid');
MERGE INTO SYNONYMDOMAIN (DOMAINID, MAXVALUE, VALUE, DEFAULTS) KEY (DOMAINID, VALUE) VALUES
    ('ITEMTYPE', 'ITEM', 'ITEM', 1),
    ('ITEMTYPE', 'TOOL', 'TOOL', 1);
UPDATE MAXATTRIBUTE SET DOMAINID = 'ITEMTYPE' WHERE OBJECTNAME = 'ITEM' AND ATTRIBUTENAME = 'ITEMTYPE';
UPDATE ITEM SET ITEMTYPE = 'ITEM', STATUS = 'ACTIVE' WHERE ITEMTYPE IS NULL;
MERGE INTO ITEM (ITEMID, ITEMNUM, ITEMSETID, DESCRIPTION, ROTATING, LOTTYPE, CONDITIONENABLED, STATUS, ITEMTYPE, ISKIT) KEY (ITEMID) VALUES
    (9601, 'KIT-PUMP', 'SET1', 'Pump repair kit', 0, NULL, 0, 'ACTIVE', 'ITEM', 1),
    (9602, 'KIT-EMPTY', 'SET1', 'Kit with no components', 0, NULL, 0, 'ACTIVE', 'ITEM', 1),
    (9603, 'OLDGASKET', 'SET1', 'Gasket no longer used', 0, NULL, 0, 'OBSOLETE', 'ITEM', 0),
    (9604, 'WRENCH', 'SET1', 'Wrench (a tool)', 0, NULL, 0, 'ACTIVE', 'TOOL', 0);
MERGE INTO ITEMSTRUCT (ITEMSTRUCTID, ITEMNUM, ITEMSETID, PARENT, QUANTITY) KEY (ITEMSTRUCTID) VALUES
    (9601, 'BOLT10', 'SET1', 'KIT-PUMP', 4);

-- Locations: the due date their save copies, operation groups, meters and readings, systems
ALTER TABLE LOCATIONS ADD COLUMN IF NOT EXISTS PLUSCDUEDATE TIMESTAMP;
ALTER TABLE LOCATIONS ADD COLUMN IF NOT EXISTS ORGID VARCHAR(8);
UPDATE LOCATIONS SET ORGID = (SELECT ORGID FROM SITE WHERE SITE.SITEID = LOCATIONS.SITEID) WHERE ORGID IS NULL;
ALTER TABLE LOCSYSTEM ADD COLUMN IF NOT EXISTS LOCSYSTEMID BIGINT;
ALTER TABLE LOCSYSTEM ADD COLUMN IF NOT EXISTS ORGID VARCHAR(8);
ALTER TABLE LOCSYSTEM ADD COLUMN IF NOT EXISTS DESCRIPTION VARCHAR(100);
CREATE TABLE IF NOT EXISTS LOCOPER (
    LOCOPERID BIGINT NOT NULL PRIMARY KEY,
    LOCATION VARCHAR(12) NOT NULL,
    SITEID VARCHAR(8) NOT NULL,
    GROUPNAME VARCHAR(10)
);
CREATE TABLE IF NOT EXISTS LOCATIONMETER (
    LOCATIONMETERID BIGINT NOT NULL PRIMARY KEY,
    LOCATION VARCHAR(12) NOT NULL,
    SITEID VARCHAR(8) NOT NULL,
    METERNAME VARCHAR(10) NOT NULL,
    LASTREADING VARCHAR(18)
);
CREATE TABLE IF NOT EXISTS LOCMETERREADING (
    LOCMETERREADINGID BIGINT NOT NULL PRIMARY KEY,
    LOCATION VARCHAR(12) NOT NULL,
    SITEID VARCHAR(8) NOT NULL,
    METERNAME VARCHAR(10) NOT NULL,
    READING VARCHAR(18),
    READINGDATE TIMESTAMP
);
MERGE INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME) KEY (OBJECTNAME) VALUES
    ('LOCOPER', 'psdi.mbo.PlainMboSet', 'LOCOPER', NULL),
    ('LOCATIONMETER', 'psdi.mbo.PlainMboSet', 'LOCATIONMETER', NULL),
    ('LOCMETERREADING', 'psdi.mbo.PlainMboSet', 'LOCMETERREADING', NULL),
    ('LOCSYSTEM', 'psdi.mbo.PlainMboSet', 'LOCSYSTEM', NULL),
    ('LOCHIERARCHY', 'psdi.mbo.PlainMboSet', 'LOCHIERARCHY', NULL);
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, PERSISTENT, DEFAULTVALUE, DOMAINID, CLASSNAME) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('LOCATIONS', 'ORGID', 603, 'UPPER', 8, 0, 1, NULL, NULL, NULL),
    ('LOCATIONS', 'PLUSCDUEDATE', 601, 'DATETIME', 0, 0, 1, NULL, NULL, NULL),
    ('LOCATIONS', 'PLUSCDUEDATE_NP', 602, 'DATETIME', 0, 0, 0, NULL, NULL, NULL),
    ('LOCOPER', 'LOCOPERID', 1, 'BIGINT', 0, 1, 1, NULL, NULL, NULL),
    ('LOCOPER', 'LOCATION', 2, 'UPPER', 12, 1, 1, NULL, NULL, NULL),
    ('LOCOPER', 'SITEID', 3, 'UPPER', 8, 1, 1, NULL, NULL, NULL),
    ('LOCOPER', 'GROUPNAME', 4, 'UPPER', 10, 0, 1, NULL, NULL, NULL),
    ('LOCATIONMETER', 'LOCATIONMETERID', 1, 'BIGINT', 0, 1, 1, NULL, NULL, NULL),
    ('LOCATIONMETER', 'LOCATION', 2, 'UPPER', 12, 1, 1, NULL, NULL, NULL),
    ('LOCATIONMETER', 'SITEID', 3, 'UPPER', 8, 1, 1, NULL, NULL, NULL),
    ('LOCATIONMETER', 'METERNAME', 4, 'UPPER', 10, 1, 1, NULL, NULL, NULL),
    ('LOCATIONMETER', 'LASTREADING', 5, 'ALN', 18, 0, 1, NULL, NULL, NULL),
    ('LOCMETERREADING', 'LOCMETERREADINGID', 1, 'BIGINT', 0, 1, 1, NULL, NULL, NULL),
    ('LOCMETERREADING', 'LOCATION', 2, 'UPPER', 12, 1, 1, NULL, NULL, NULL),
    ('LOCMETERREADING', 'SITEID', 3, 'UPPER', 8, 1, 1, NULL, NULL, NULL),
    ('LOCMETERREADING', 'METERNAME', 4, 'UPPER', 10, 1, 1, NULL, NULL, NULL),
    ('LOCMETERREADING', 'READING', 5, 'ALN', 18, 0, 1, NULL, NULL, NULL),
    ('LOCMETERREADING', 'READINGDATE', 6, 'DATETIME', 0, 0, 1, NULL, NULL, NULL),
    ('LOCSYSTEM', 'LOCSYSTEMID', 6, 'BIGINT', 0, 1, 1, NULL, NULL, NULL),
    ('LOCSYSTEM', 'SYSTEMID', 1, 'UPPER', 8, 1, 1, NULL, NULL, NULL),
    ('LOCSYSTEM', 'SITEID', 2, 'UPPER', 8, 1, 1, NULL, NULL, NULL),
    ('LOCSYSTEM', 'PRIMARYSYSTEM', 3, 'YORN', 0, 1, 1, '0', NULL, NULL),
    ('LOCSYSTEM', 'ORGID', 4, 'UPPER', 8, 0, 1, NULL, NULL, NULL),
    ('LOCSYSTEM', 'DESCRIPTION', 5, 'ALN', 100, 0, 1, NULL, NULL, NULL),
    ('LOCHIERARCHY', 'LOCATION', 1, 'UPPER', 12, 1, 1, NULL, NULL, NULL),
    ('LOCHIERARCHY', 'SYSTEMID', 2, 'UPPER', 8, 1, 1, NULL, NULL, NULL),
    ('LOCHIERARCHY', 'SITEID', 3, 'UPPER', 8, 1, 1, NULL, NULL, NULL),
    ('LOCHIERARCHY', 'PARENT', 4, 'UPPER', 12, 0, 1, NULL, NULL, NULL);
MERGE INTO MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) KEY (PARENT, NAME) VALUES
    ('LOCOPER', 'LOCATIONS', 'LOCOPER', 'location = :location and siteid = :siteid'),
    ('LOCATIONMETER', 'LOCATIONS', 'LOCATIONMETER', 'location = :location and siteid = :siteid'),
    ('LOCMETERREADING', 'LOCATIONS', 'LOCMETERREADING', 'location = :location and siteid = :siteid'),
    ('LOCSYSTEMS', 'LOCATIONS', 'LOCSYSTEM', 'siteid = :siteid'),
    ('TICKET', 'LOCATIONS', 'TICKET', 'location = :location');
UPDATE LOCSYSTEM SET ORGID = (SELECT ORGID FROM SITE WHERE SITE.SITEID = LOCSYSTEM.SITEID) WHERE ORGID IS NULL;
MERGE INTO LOCATIONMETER (LOCATIONMETERID, LOCATION, SITEID, METERNAME, LASTREADING) KEY (LOCATIONMETERID) VALUES
    (9601, 'PUMPHOUSE', 'MAINSITE', 'RUNHOURS', NULL);

-- The messages of the rules
MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) KEY (MSGGROUP, MSGKEY) VALUES
    ('inventory', 'orderQtyNotPositive', 'Item {0} has a reorder point: its order quantity must be greater than zero.'),
    ('inventory', 'issueQtyNotPositive', 'The quantity to issue must be greater than zero.'),
    ('inventory', 'negativeBalance', 'Issuing this quantity of item {0} would take the balance of storeroom {1}, bin {2} below zero.'),
    ('inventory', 'itemNotInStore', 'Item {0} is not kept in storeroom {1}.'),
    ('inventory', 'savecontinue', 'Save the new record before you go on.'),
    ('item', 'kitHasNoComponents', 'Kit {0} has no components: it cannot be added to a storeroom.'),
    ('item', 'kitInStore', 'Kit {0} is held in a storeroom: its components cannot be changed.'),
    ('jspmessages', 'closestatus', 'The status of an obsolete item cannot be changed.'),
    ('locations', 'cannotApplyIAS', 'An item assembly structure can be applied only to an operating location; {0} is not one.'),
    ('location', 'cannotAssociateSystem', 'The location is already in every system of its site.'),
    ('locations', 'noMeters', 'Location {0} has no meters.'),
    ('locations', 'noReadings', 'The meters of location {0} have no readings.'),
    ('locations', 'onePrimarySystem', 'Site {0} must have exactly one primary system.'),
    ('locations', 'ticketCreated', 'Service request {0} was created.'),
    ('locations', 'IncidentCreated', 'Incident {0} was created.'),
    ('locations', 'ProblemCreated', 'Problem {0} was created.');

-- The applications and the user's grants
MERGE INTO MAXAPPS (APP, MAINTBNAME, DESCRIPTION) KEY (APP) VALUES
    ('INVISSUE', 'LOCATIONS', 'Issues and Transfers'),
    ('ITEM', 'ITEM', 'Item Master'),
    ('LOCATION', 'LOCATIONS', 'Locations');
MERGE INTO SIGOPTION (APP, OPTIONNAME, DESCRIPTION) KEY (APP, OPTIONNAME) VALUES
    ('INVISSUE', 'READ', 'Access to Issues and Transfers'),
    ('INVISSUE', 'SAVE', 'Save Issues'),
    ('ITEM', 'READ', 'Access to Item Master'),
    ('ITEM', 'SAVE', 'Save Item'),
    ('ITEM', 'INSERT', 'New Item'),
    ('LOCATION', 'READ', 'Access to Locations'),
    ('LOCATION', 'SAVE', 'Save Location');
MERGE INTO APPLICATIONAUTH (GROUPNAME, APP, OPTIONNAME) KEY (GROUPNAME, APP, OPTIONNAME) VALUES
    ('MAXADMIN', 'INVISSUE', 'READ'),
    ('MAXADMIN', 'INVISSUE', 'SAVE'),
    ('MAXADMIN', 'ITEM', 'READ'),
    ('MAXADMIN', 'ITEM', 'SAVE'),
    ('MAXADMIN', 'ITEM', 'INSERT'),
    ('MAXADMIN', 'LOCATION', 'READ'),
    ('MAXADMIN', 'LOCATION', 'SAVE');

-- The systems of the main site: the primary one holds the pump house, the network does not
MERGE INTO LOCSYSTEM (LOCSYSTEMID, SYSTEMID, SITEID, PRIMARYSYSTEM, ORGID, DESCRIPTION) KEY (SYSTEMID, SITEID) VALUES
    (9601, 'PRIMARY', 'MAINSITE', 1, (SELECT ORGID FROM SITE WHERE SITEID = 'MAINSITE'), 'Primary system'),
    (9602, 'NETWORK', 'MAINSITE', 0, (SELECT ORGID FROM SITE WHERE SITEID = 'MAINSITE'), 'Network');
MERGE INTO LOCHIERARCHY (LOCATION, SYSTEMID, SITEID, PARENT) KEY (LOCATION, SYSTEMID, SITEID) VALUES
    ('PUMPHOUSE', 'PRIMARY', 'MAINSITE', NULL),
    ('PUMPHOUSE', 'NETWORK', 'MAINSITE', NULL),
    ('BOILERROOM', 'PRIMARY', 'MAINSITE', 'PUMPHOUSE');
