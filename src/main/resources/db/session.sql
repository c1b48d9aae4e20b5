-- Signing in and the client's messages (psdi.util.MXSession, psdi.mbo.MaxMessage,
-- psdi.app.signature.SignatureCache)

-- The messages, with the id (its last letter E, W or I tells the kind), how the client shows
-- each (MSGBOX or STATUS) and the buttons it offers
CREATE TABLE IF NOT EXISTS MAXMESSAGES (
    MSGGROUP VARCHAR(30) NOT NULL,
    MSGKEY VARCHAR(50) NOT NULL,
    VALUE VARCHAR(500),
    PRIMARY KEY (MSGGROUP, MSGKEY)
);
ALTER TABLE MAXMESSAGES ADD COLUMN IF NOT EXISTS MSGID VARCHAR(20);
ALTER TABLE MAXMESSAGES ADD COLUMN IF NOT EXISTS DISPLAYMETHOD VARCHAR(10) DEFAULT 'MSGBOX';
ALTER TABLE MAXMESSAGES ADD COLUMN IF NOT EXISTS OPTIONS INTEGER DEFAULT 1;
MERGE INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME) KEY (OBJECTNAME) VALUES ('CTRLGROUP', 'psdi.mbo.PlainMboSet', 'CTRLGROUP', NULL);
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('CTRLGROUP', 'CTRLGROUPID', 1, 'BIGINT', 0, 1),
    ('CTRLGROUP', 'APP', 2, 'UPPER', 10, 1),
    ('CTRLGROUP', 'OPTIONNAME', 3, 'UPPER', 25, 1),
    ('CTRLGROUP', 'GROUPSEQ', 4, 'INTEGER', 0, 1);
MERGE INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME) KEY (OBJECTNAME) VALUES ('MAXMESSAGES', 'psdi.mbo.PlainMboSet', 'MAXMESSAGES', NULL);
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('MAXMESSAGES', 'MSGGROUP', 1, 'ALN', 30, 1),
    ('MAXMESSAGES', 'MSGKEY', 2, 'ALN', 50, 1),
    ('MAXMESSAGES', 'VALUE', 3, 'ALN', 500, 0),
    ('MAXMESSAGES', 'MSGID', 4, 'ALN', 20, 0),
    ('MAXMESSAGES', 'DISPLAYMETHOD', 5, 'ALN', 10, 0),
    ('MAXMESSAGES', 'OPTIONS', 6, 'INTEGER', 0, 0);
MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE, MSGID) KEY (MSGGROUP, MSGKEY) VALUES
    ('access', 'invaliduser', 'The user name and password combination is not valid. Try again.', 'ACC0001E'),
    ('access', 'notconnected', 'The session is not signed in.', 'ACC0002E'),
    ('jspmessages', 'blanklogin', 'Enter a user name and a password.', 'JSP0001E'),
    ('jspmessages', 'passwdWillExpire', 'Your password expires in {0} days.', 'JSP0002W'),
    ('jspmessages', 'passwdExpiredSysAdm', 'Your password has expired. Contact your system administrator.', 'JSP0003E'),
    ('jspmessages', 'session_timeout', 'Your session has timed out. Sign in again.', 'JSP0004E'),
    ('jspmessages', 'redirectlogin', 'Sign in from the sign-in page.', 'JSP0005E'),
    ('jspmessages', 'noaccesstostartctr', 'You have no access to {0}, the application that opens when you sign in.', 'JSP0006E'),
    ('signature', 'LoggedOutByAdmin', 'You were signed out by an administrator.', 'SIG0001E');

-- The signature options of the applications, and the flags of each option
MERGE INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME) KEY (OBJECTNAME) VALUES ('SIGOPTION', 'psdi.app.signature.SigOptionSet', 'SIGOPTION', 'SIGNATURE');
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('SIGOPTION', 'APP', 1, 'UPPER', 10, 1),
    ('SIGOPTION', 'OPTIONNAME', 2, 'UPPER', 25, 1),
    ('SIGOPTION', 'DESCRIPTION', 3, 'ALN', 100, 0);
CREATE TABLE IF NOT EXISTS SIGOPTFLAG (
    APP VARCHAR(10) NOT NULL,
    OPTIONNAME VARCHAR(25) NOT NULL,
    FLAGNAME VARCHAR(30) NOT NULL,
    VALUE VARCHAR(50),
    PRIMARY KEY (APP, OPTIONNAME, FLAGNAME)
);

-- The application setup service and the conditional user interface (psdi.app.appsetup):
-- control groups of an application's signature option, each governed by a condition, and the
-- control properties each condition sets by its outcome
MERGE INTO MAXSERVICE (SERVICENAME, CLASSNAME) KEY (SERVICENAME) VALUES ('APPSETUP', 'psdi.app.appsetup.AppSetupService');
CREATE TABLE IF NOT EXISTS CTRLGROUP (
    CTRLGROUPID BIGINT NOT NULL PRIMARY KEY,
    APP VARCHAR(10) NOT NULL,
    OPTIONNAME VARCHAR(25) NOT NULL,
    GROUPSEQ INTEGER NOT NULL
);
CREATE TABLE IF NOT EXISTS CTRLCONDITION (
    CTRLCONDITIONID BIGINT NOT NULL PRIMARY KEY,
    CTRLGROUPID BIGINT NOT NULL,
    CONDITIONNUM VARCHAR(20)
);
CREATE TABLE IF NOT EXISTS CTRLCONDPROP (
    CTRLCONDITIONID BIGINT NOT NULL,
    CONDITIONRESULT VARCHAR(5) NOT NULL,
    PROPERTY VARCHAR(50) NOT NULL,
    PROPERTYVALUE VARCHAR(254),
    PRIMARY KEY (CTRLCONDITIONID, CONDITIONRESULT, PROPERTY)
);

-- A user of no security group: no application is open to the user, so signing in ends on the
-- signed-out page with the message why
MERGE INTO MAXUSER (MAXUSERID, USERID, LOGINID, PERSONID, STATUS, DEFSITE, PASSWORD) KEY (USERID) VALUES
    (960, 'NOSTART', 'nostart', NULL, 'ACTIVE', 'MAINSITE', '2dc87526eb772592a1cc653fdf203de6479519336f4449be791ce183a9ae5719');
