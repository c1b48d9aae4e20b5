-- The web client's data: applications and their menus (psdi.security.Profile), the signature
-- options of the asset application and their grants, saved queries and bookmarks
-- (psdi.app.signature.QuerySet, BookmarkSet), control labels (psdi.app.appsetup.MaxLabelsSet),
-- the conditions of the conditional user interface (psdi.mbo.Mbo.evaluateCtrlConditions) and
-- the history flag of tickets

-- Applications: description, the application an application is a copy of, and its image
ALTER TABLE MAXAPPS ADD COLUMN IF NOT EXISTS DESCRIPTION VARCHAR(100);
ALTER TABLE MAXAPPS ADD COLUMN IF NOT EXISTS ORIGINALAPP VARCHAR(10);
ALTER TABLE MAXAPPS ADD COLUMN IF NOT EXISTS IMAGE VARCHAR(100);
MERGE INTO MAXAPPS (APP, MAINTBNAME, DESCRIPTION) KEY (APP) VALUES ('ASSET', 'ASSET', 'Assets');
UPDATE MAXAPPS SET DESCRIPTION = 'Users' WHERE APP = 'USER' AND DESCRIPTION IS NULL;
MERGE INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME) KEY (OBJECTNAME) VALUES ('MAXAPPS', 'psdi.mbo.PlainMboSet', 'MAXAPPS', NULL);
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('MAXAPPS', 'APP', 1, 'UPPER', 10, 1),
    ('MAXAPPS', 'MAINTBNAME', 2, 'UPPER', 30, 0),
    ('MAXAPPS', 'DESCRIPTION', 3, 'ALN', 100, 0),
    ('MAXAPPS', 'ORIGINALAPP', 4, 'UPPER', 10, 0),
    ('MAXAPPS', 'IMAGE', 5, 'ALN', 100, 0);

-- The modules that the go-to menu groups the applications in
CREATE TABLE IF NOT EXISTS MAXMODULES (
    MODULE VARCHAR(10) NOT NULL PRIMARY KEY,
    DESCRIPTION VARCHAR(100),
    POSITION INTEGER DEFAULT 0 NOT NULL
);
MERGE INTO MAXMODULES (MODULE, DESCRIPTION, POSITION) KEY (MODULE) VALUES ('ASSETS', 'Assets', 10);

-- The entries of the menus: an application's action menu (APPMENU), search menu (SEARCHMENU)
-- and toolbar (APPTOOL), a module's applications (MODULE) and the user's own menu (PROFILE of
-- SYSTEM); ELEMENTTYPE is OPTION, SEP, HEADER or APP, KEYVALUE the option or application
CREATE TABLE IF NOT EXISTS MAXMENU (
    MENUTYPE VARCHAR(10) NOT NULL,
    MODULEAPP VARCHAR(10) NOT NULL,
    POSITION INTEGER NOT NULL,
    SUBPOSITION INTEGER DEFAULT 0 NOT NULL,
    ELEMENTTYPE VARCHAR(10) NOT NULL,
    KEYVALUE VARCHAR(30),
    HEADERDESCRIPTION VARCHAR(100),
    URL VARCHAR(254),
    VISIBLE INTEGER DEFAULT 1 NOT NULL,
    IMAGE VARCHAR(100),
    ACCESSKEY VARCHAR(1),
    TABDISPLAY VARCHAR(20),
    PRIMARY KEY (MENUTYPE, MODULEAPP, POSITION, SUBPOSITION)
);
MERGE INTO MAXMENU (MENUTYPE, MODULEAPP, POSITION, SUBPOSITION, ELEMENTTYPE, KEYVALUE, HEADERDESCRIPTION, IMAGE, TABDISPLAY) KEY (MENUTYPE, MODULEAPP, POSITION, SUBPOSITION) VALUES
    ('MODULE', 'ASSETS', 10, 0, 'APP', 'ASSET', NULL, NULL, NULL),
    ('APPTOOL', 'ASSET', 10, 0, 'OPTION', 'INSERT', 'New Asset', 'nav_icon_insert.gif', 'ALL'),
    ('APPTOOL', 'ASSET', 20, 0, 'OPTION', 'SAVE', 'Save Asset', 'nav_icon_save.gif', 'ALL'),
    ('APPTOOL', 'ASSET', 30, 0, 'OPTION', 'BOOKMARK', 'Add to Bookmarks', 'nav_icon_bookmark.gif', 'MAIN'),
    ('APPMENU', 'ASSET', 10, 0, 'OPTION', 'DELETE', 'Delete Asset', NULL, 'MAIN'),
    ('APPMENU', 'ASSET', 20, 0, 'SEP', NULL, NULL, NULL, NULL),
    ('APPMENU', 'ASSET', 30, 0, 'OPTION', 'BOOKMARK', 'Add to Bookmarks', NULL, 'MAIN'),
    ('SEARCHMENU', 'ASSET', 10, 0, 'OPTION', 'SEARCHBOOK', 'Bookmarks', NULL, 'ALL');

-- The signature options of the asset application, all granted to the administrators; a grant
-- may hold only while a condition does (CONDITIONNUM, psdi.security.Profile.getAppsStructure)
MERGE INTO SIGOPTION (APP, OPTIONNAME, DESCRIPTION) KEY (APP, OPTIONNAME) VALUES
    ('ASSET', 'READ', 'Access to Assets'),
    ('ASSET', 'INSERT', 'New Asset'),
    ('ASSET', 'SAVE', 'Save Asset'),
    ('ASSET', 'DELETE', 'Delete Asset'),
    ('ASSET', 'BOOKMARK', 'Add to Bookmarks');
ALTER TABLE APPLICATIONAUTH ADD COLUMN IF NOT EXISTS CONDITIONNUM VARCHAR(20);
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('APPLICATIONAUTH', 'CONDITIONNUM', 4, 'UPPER', 20, 0);
MERGE INTO APPLICATIONAUTH (GROUPNAME, APP, OPTIONNAME) KEY (GROUPNAME, APP, OPTIONNAME) VALUES
    ('MAXADMIN', 'ASSET', 'READ'),
    ('MAXADMIN', 'ASSET', 'INSERT'),
    ('MAXADMIN', 'ASSET', 'SAVE'),
    ('MAXADMIN', 'ASSET', 'DELETE'),
    ('MAXADMIN', 'ASSET', 'BOOKMARK');

-- Conditions: a SQL condition in which :attribute stands for the record's value
CREATE TABLE IF NOT EXISTS CONDITION (
    CONDITIONNUM VARCHAR(20) NOT NULL PRIMARY KEY,
    DESCRIPTION VARCHAR(100),
    EXPRESSION VARCHAR(4000)
);

-- Saved queries of the users, per application, and each user's default query of an application
CREATE TABLE IF NOT EXISTS QUERY (
    QUERYID BIGINT NOT NULL PRIMARY KEY,
    APP VARCHAR(10) NOT NULL,
    CLAUSENAME VARCHAR(40) NOT NULL,
    OWNER VARCHAR(30) NOT NULL,
    CLAUSE VARCHAR(4000),
    DESCRIPTION VARCHAR(100),
    ISPUBLIC INTEGER DEFAULT 0 NOT NULL,
    UNIQUE (APP, CLAUSENAME, OWNER)
);
CREATE TABLE IF NOT EXISTS DEFAULTQUERY (
    APP VARCHAR(10) NOT NULL,
    USERID VARCHAR(30) NOT NULL,
    CLAUSENAME VARCHAR(40) NOT NULL,
    PRIMARY KEY (APP, USERID)
);
-- Bookmarked records: the record's table and unique id, per user and application
CREATE TABLE IF NOT EXISTS BOOKMARK (
    BOOKMARKID BIGINT NOT NULL PRIMARY KEY,
    APP VARCHAR(10) NOT NULL,
    OWNERTABLE VARCHAR(30) NOT NULL,
    KEYVALUE BIGINT NOT NULL,
    DESCRIPTION VARCHAR(100),
    USERID VARCHAR(30) NOT NULL
);
-- Control labels per application or library
CREATE TABLE IF NOT EXISTS MAXLABELS (
    MAXLABELSID BIGINT NOT NULL PRIMARY KEY,
    APP VARCHAR(20) NOT NULL,
    ID VARCHAR(100) NOT NULL,
    PROPERTY VARCHAR(30) NOT NULL,
    VALUE VARCHAR(254)
);
MERGE INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME) KEY (OBJECTNAME) VALUES
    ('QUERY', 'psdi.app.signature.QuerySet', 'QUERY', 'SIGNATURE'),
    ('BOOKMARK', 'psdi.app.signature.BookmarkSet', 'BOOKMARK', 'SIGNATURE'),
    ('MAXLABELS', 'psdi.app.appsetup.MaxLabelsSet', 'MAXLABELS', 'APPSETUP');
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, DEFAULTVALUE) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('QUERY', 'QUERYID', 1, 'BIGINT', 0, 0, NULL),
    ('QUERY', 'APP', 2, 'UPPER', 10, 1, NULL),
    ('QUERY', 'CLAUSENAME', 3, 'ALN', 40, 1, NULL),
    ('QUERY', 'OWNER', 4, 'UPPER', 30, 1, NULL),
    ('QUERY', 'CLAUSE', 5, 'ALN', 4000, 0, NULL),
    ('QUERY', 'DESCRIPTION', 6, 'ALN', 100, 0, NULL),
    ('QUERY', 'ISPUBLIC', 7, 'YORN', 0, 1, '0'),
    ('BOOKMARK', 'BOOKMARKID', 1, 'BIGINT', 0, 0, NULL),
    ('BOOKMARK', 'APP', 2, 'UPPER', 10, 1, NULL),
    ('BOOKMARK', 'OWNERTABLE', 3, 'UPPER', 30, 1, NULL),
    ('BOOKMARK', 'KEYVALUE', 4, 'BIGINT', 0, 1, NULL),
    ('BOOKMARK', 'DESCRIPTION', 5, 'ALN', 100, 0, NULL),
    ('BOOKMARK', 'USERID', 6, 'UPPER', 30, 1, NULL),
    ('MAXLABELS', 'MAXLABELSID', 1, 'BIGINT', 0, 0, NULL),
    ('MAXLABELS', 'APP', 2, 'ALN', 20, 1, NULL),
    ('MAXLABELS', 'ID', 3, 'ALN', 100, 1, NULL),
    ('MAXLABELS', 'PROPERTY', 4, 'ALN', 30, 1, NULL),
    ('MAXLABELS', 'VALUE', 5, 'ALN', 254, 0, NULL);

-- The lookup of an asset's location
UPDATE MAXATTRIBUTE SET LOOKUPNAME = 'locations' WHERE OBJECTNAME = 'ASSET' AND ATTRIBUTENAME = 'LOCATION';

-- Tickets in history (psdi.app.ticket.Ticket.editHistory)
ALTER TABLE TICKET ADD COLUMN IF NOT EXISTS HISTORYFLAG INTEGER DEFAULT 0;
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, DEFAULTVALUE) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('TICKET', 'HISTORYFLAG', 301, 'YORN', 0, 0, '0');

MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE, MSGID) KEY (MSGGROUP, MSGKEY) VALUES
    ('workorder', 'WONotInHistory', 'Work order {0} is not in history, so it cannot be edited in history.', 'WO0101E'),
    ('ticket', 'TicketNotInHistory', 'Ticket {0} is not in history, so it cannot be edited in history.', 'TK0101E'),
    ('signature', 'notQueryOwner', 'Query {0} belongs to another user and cannot be deleted.', 'SIG0101E'),
    ('system', 'invalidcondition', 'Condition {0} cannot be evaluated.', 'SYS0101E'),
    ('system', 'savebookmark', 'The record was added to your bookmarks.', 'SYS0102I'),
    ('system', 'null', 'A value is required in the field {1} of {0}.', 'SYS0103E'),
    ('system', 'noquery', 'There is no saved query {0} in this application.', 'SYS0104E'),
    ('system', 'invalidwhere', 'The where clause {0} cannot be run.', 'SYS0105E'),
    ('jspmessages', 'ALL_RECORDS', 'All Records', NULL),
    ('jspmessages', 'ALL_BOOKMARKS', 'All Bookmarks', NULL),
    ('ui', 'msgboxtitle', 'System Message', NULL),
    ('messagebox', 'MSG_BTNOK', 'OK', NULL),
    ('messagebox', 'MSG_BTNYES', 'Yes', NULL),
    ('messagebox', 'MSG_BTNNO', 'No', NULL),
    ('messagebox', 'MSG_BTNCANCEL', 'Cancel', NULL),
    ('messagebox', 'MSG_BTNCLOSE', 'Close', NULL);

-- Assets that the asset application lists on a new database
INSERT INTO ASSET (ASSETID, ASSETNUM, SITEID, ORGID, ASSETUID, DESCRIPTION, ISCALIBRATION, ISLINEAR) VALUES
    (701, 'PUMP100', 'MAINSITE', 'MAINORG', 701, 'Centrifugal pump', 0, 0),
    (702, 'PUMP200', 'MAINSITE', 'MAINORG', 702, 'Feed water pump', 0, 0),
    (703, 'FAN300', 'MAINSITE', 'MAINORG', 703, 'Exhaust fan', 0, 0);

-- Locations that the asset's location lookup lists on a new database
INSERT INTO LOCATIONS (LOCATIONSID, LOCATION, SITEID, DESCRIPTION, TYPE, STATUS) VALUES
    (711, 'PUMPHOUSE', 'MAINSITE', 'Pump house', 'OPERATING', 'OPERATING'),
    (712, 'BOILERROOM', 'MAINSITE', 'Boiler room', 'OPERATING', 'OPERATING');

-- The feed water pump hangs under the centrifugal pump in the asset tree; the locations that the
-- asset's location list and radio buttons offer
UPDATE ASSET SET PARENT = 'PUMP100' WHERE ASSETNUM = 'PUMP200';
INSERT INTO LOCATIONS (LOCATIONSID, LOCATION, SITEID, DESCRIPTION, TYPE, STATUS) VALUES
    (713, 'BLDG1', 'MAINSITE', 'Main building', 'OPERATING', 'OPERATING'),
    (714, 'ROOF1', 'MAINSITE', 'Roof', 'OPERATING', 'OPERATING');
MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE, MSGID) KEY (MSGGROUP, MSGKEY) VALUES
    ('locations', 'invalidlocation', '{1} is not a valid location for {0}.', NULL);

-- The messages of the web client's sessions, applications, menus and file uploads
MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) KEY (MSGGROUP, MSGKEY) VALUES
    ('jspmessages', 'fieldreadonly', 'The field {0} is read-only.'),
    ('jspmessages', 'invalidbreadcrumb', 'The selected breadcrumb does not name a valid record.'),
    ('jspmessages', 'uisession_timeout', 'Your session timed out. Sign in again.'),
    ('navhistory', 'noviewhistory', 'There are no recently viewed records in this application.'),
    ('system', 'invalidsession', 'The session is not valid. Sign in again.'),
    ('system', 'noapp', 'The application cannot be opened: it is not named, or no application of that name exists.'),
    ('system', 'nopresentation', 'The presentation {0} cannot be found, or its XML cannot be read or has no id.'),
    ('system', 'norecord', 'No records match the query.'),
    ('doclink', 'noWritePermission', 'The file cannot be uploaded: the folder {0} cannot be written to.'),
    ('doclink', 'pathNotDir', 'The file cannot be uploaded: {0} is not a folder and cannot be created.');
