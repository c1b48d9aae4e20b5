-- The seed data, loaded on the first start after the schema.

INSERT INTO MAXVARS (VARNAME, VARVALUE) VALUES ('BASELANGUAGE', 'EN');

INSERT INTO MAXSERVICE (SERVICENAME, CLASSNAME) VALUES ('MAXVARS', 'psdi.server.MaxVarService');

INSERT INTO ORGANIZATION (ORGANIZATIONID, ORGID, ITEMSETID) VALUES (901, 'MAINORG', 'SET1');
INSERT INTO SITE (SITEID, ORGID) VALUES ('MAINSITE', 'MAINORG'), ('EASTSITE', 'MAINORG');
INSERT INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME) VALUES ('ORGANIZATION', 'psdi.mbo.PlainMboSet', 'ORGANIZATION', NULL);
INSERT INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED) VALUES
    ('ORGANIZATION', 'ORGANIZATIONID', 1, 'BIGINT', 0, 1),
    ('ORGANIZATION', 'ORGID', 2, 'UPPER', 8, 1),
    ('ORGANIZATION', 'ITEMSETID', 3, 'UPPER', 8, 0);

-- Each seed user's password is the login id (maxadmin/maxadmin), kept as its SHA-256 in hex
INSERT INTO MAXUSER (MAXUSERID, USERID, LOGINID, PERSONID, STATUS, DEFSITE, PASSWORD) VALUES (1, 'MAXADMIN', 'maxadmin', 'MAXADMIN', 'ACTIVE', 'MAINSITE',
    'a11bf1f3c7c86c71f1b756db5d660aa162636bec4bbd9225e7d47dcf8929d7f7');
INSERT INTO MAXGROUP (GROUPNAME, AUTHALLSITES) VALUES ('MAXADMIN', 1);
INSERT INTO GROUPUSER (GROUPNAME, USERID) VALUES ('MAXADMIN', 'MAXADMIN');

-- PM work generation runs (psdi.app.pm.Wogen)
CREATE TABLE WOGEN (
    WOGENID BIGINT NOT NULL PRIMARY KEY,
    RUNID INTEGER,
    RUNDATE TIMESTAMP,
    RUNORDER INTEGER,
    PMNUM VARCHAR(12) NOT NULL
);
INSERT INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME) VALUES ('WOGEN', 'psdi.app.pm.WogenSet', 'WOGEN', NULL);
INSERT INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED) VALUES
    ('WOGEN', 'WOGENID', 1, 'BIGINT', 0, 1),
    ('WOGEN', 'RUNID', 2, 'INTEGER', 0, 0),
    ('WOGEN', 'RUNDATE', 3, 'DATETIME', 0, 0),
    ('WOGEN', 'RUNORDER', 4, 'INTEGER', 0, 0),
    ('WOGEN', 'PMNUM', 5, 'UPPER', 12, 1);

-- The messages of the runtime's own errors (psdi.mbo, psdi.server, psdi.security)
CREATE TABLE IF NOT EXISTS MAXMESSAGES (
    MSGGROUP VARCHAR(30) NOT NULL,
    MSGKEY VARCHAR(50) NOT NULL,
    VALUE VARCHAR(500),
    PRIMARY KEY (MSGGROUP, MSGKEY)
);
MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) KEY (MSGGROUP, MSGKEY) VALUES
    ('system', 'dbconnect', 'The database {0} cannot be opened.'),
    ('system', 'dbconnectionnull', 'No connection to the database can be opened.'),
    ('system', 'fieldclass', 'The field class {0} cannot be made.'),
    ('system', 'invalidvalue', '{0} is not a valid value for {1}.'),
    ('system', 'mail', 'The mail to {0} cannot be sent.'),
    ('system', 'mailfailed', 'The mail cannot be sent.'),
    ('system', 'noattribute', 'The object {0} has no attribute {1}.'),
    ('system', 'nodbdriver', 'The database driver {0} cannot be loaded.'),
    ('system', 'nodburl', 'No database is named (mxe.db.url).'),
    ('system', 'nodefaultsynonym', 'The domain {1} has no default value for {0}.'),
    ('system', 'nomailhost', 'The mail to {0} cannot be sent: a mail server (mail.smtp.host) and an address are needed.'),
    ('system', 'noobject', 'The object {0} is not in the data dictionary.'),
    ('system', 'norelationship', 'The object {1} has no relationship {0}.'),
    ('system', 'noscript', 'The database script {0} cannot be read.'),
    ('system', 'noservice', 'The service {0} is not available.'),
    ('system', 'nosetclass', 'The set class {1} of the object {0} cannot be made.'),
    ('system', 'nosystemuser', 'The system user {0} does not exist.'),
    ('system', 'notvalid', '{1} is not a valid value for {0}.'),
    ('system', 'notvalidsynonym', '{0} is not a valid value of the domain {1}.'),
    ('system', 'nouniqueid', 'The object {0} has no unique id.'),
    ('system', 'remote', 'The server cannot be reached.'),
    ('system', 'remoteexception', 'The server cannot be reached.'),
    ('system', 'sql', 'The database could not run the statement.'),
    ('system', 'toolong', 'The value of {0} is longer than {1} characters.'),
    ('system', 'unknownerror', 'An unexpected error occurred.');

-- The messages of the formats, the database shortcut, actions and asynchronous jobs
MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) KEY (MSGGROUP, MSGKEY) VALUES
    ('access', 'notinsertable', 'Records cannot be added to {0}: the set is read-only.'),
    ('system', 'dbshortcut01', 'The query cannot be run: the database shortcut has no connection.'),
    ('system', 'dbshortcut02', 'USER = ({0}){1}: the SQL statement took {3} milliseconds, over the time limit: {2} {4}'),
    ('system', 'dbshortcut03', 'USER = ({0}){1}: SQL statement: {2}'),
    ('system', 'invaliddate', '{0} is not a valid date: write it as yyyy-MM-dd, or yyyy-MM-dd HH:mm with a time of day.'),
    ('system', 'invalidduration', '{0} is not a valid duration: write it in hours (1.5) or as hours:minutes (1:30).'),
    ('system', 'nopropertiesfile', 'The properties file cannot be found or read.'),
    ('action', 'noclass', 'Action {0} cannot run: its class {1} cannot be loaded as a custom action class.'),
    ('action', 'unknowntype', 'Action {0} cannot run: its type {1} is not supported.'),
    ('asyncjob', 'nojob', 'Job {0} is not in the asynchronous job queue.');
