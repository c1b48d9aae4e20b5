-- Beans built but reached by no page before: a service request's follow-up work order
-- (CreateWorkorderBean through TicketAppBean), the communications of a service request with their
-- attachments (CREATECOMM, AddAttachmentsBean) and the tool status check of a work order
-- (PlusCCheckToolStatBean).

-- Service requests to follow up: one open, one in history
INSERT INTO TICKET (TICKETID, TICKETUID, CLASS, DESCRIPTION, STATUS, HISTORYFLAG, REPORTEDBY, AFFECTEDPERSON, ASSETNUM, ASSETSITEID, LOCATION) VALUES
    (900201, 900201, 'SR', 'Tap leaking in the kitchen', 'QUEUED', 0, 'MAXADMIN', 'MAXADMIN', 'TAP1', 'MAINSITE', 'KITCHEN'),
    (900202, 900202, 'SR', 'Door fixed long ago', 'CLOSED', 1, 'MAXADMIN', 'MAXADMIN', NULL, NULL, NULL);
MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) KEY (MSGGROUP, MSGKEY) VALUES
    ('ticket', 'followUpCreated', 'Work order {0} was created to follow up ticket {1}.'),
    ('ticket', 'followUpSaveTicket', 'Save ticket {0} before you create its follow-up work order.'),
    ('ticket', 'followUpHistory', 'Ticket {0} is in history; no follow-up work order can be created for it.');

-- Communications about a record (COMMLOG) and their attachments, made in the service request's
-- Create Communication dialog
CREATE TABLE COMMLOG (
    COMMLOGID BIGINT NOT NULL PRIMARY KEY,
    OWNERTABLE VARCHAR(30),
    OWNERID BIGINT,
    SENDTO VARCHAR(254),
    SUBJECT VARCHAR(254),
    MESSAGE VARCHAR(4000),
    CREATEDATE TIMESTAMP,
    CREATEBY VARCHAR(30)
);
MERGE INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME) KEY (OBJECTNAME) VALUES
    ('COMMLOG', 'psdi.common.commlog.CommLogSet', 'COMMLOG', NULL);
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, PERSISTENT, DEFAULTVALUE, DOMAINID) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('COMMLOG', 'COMMLOGID', 1, 'BIGINT', 0, 1, 1, NULL, NULL),
    ('COMMLOG', 'OWNERTABLE', 2, 'UPPER', 30, 1, 1, NULL, NULL),
    ('COMMLOG', 'OWNERID', 3, 'BIGINT', 0, 1, 1, NULL, NULL),
    ('COMMLOG', 'SENDTO', 4, 'ALN', 254, 0, 1, NULL, NULL),
    ('COMMLOG', 'SUBJECT', 5, 'ALN', 254, 1, 1, NULL, NULL),
    ('COMMLOG', 'MESSAGE', 6, 'ALN', 4000, 0, 1, NULL, NULL),
    ('COMMLOG', 'CREATEDATE', 7, 'DATETIME', 0, 0, 1, NULL, NULL),
    ('COMMLOG', 'CREATEBY', 8, 'UPPER', 30, 0, 1, NULL, NULL);
MERGE INTO MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) KEY (PARENT, NAME) VALUES
    ('COMMLOG', 'TICKET', 'COMMLOG', 'ownertable = ''TICKET'' and ownerid = :ticketid'),
    ('DOCLINKS', 'COMMLOG', 'DOCLINKS', 'ownertable = ''COMMLOG'' and ownerid = :commlogid');

-- The tool status check of a work order: its query fields (PLUSCTOOLQUERY, in memory) and the
-- tool assets it finds
MERGE INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME) KEY (OBJECTNAME) VALUES
    ('PLUSCTOOLQUERY', 'psdi.mbo.PlainMboSet', NULL, NULL);
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, PERSISTENT, DEFAULTVALUE, DOMAINID) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('PLUSCTOOLQUERY', 'ITEMNUM', 1, 'UPPER', 30, 0, 0, NULL, NULL),
    ('PLUSCTOOLQUERY', 'DESCRIPTION', 2, 'ALN', 100, 0, 0, NULL, NULL),
    ('PLUSCTOOLQUERY', 'SERIALNUM', 3, 'ALN', 64, 0, 0, NULL, NULL);
INSERT INTO ASSET (ASSETID, ASSETNUM, SITEID, ORGID, ASSETUID, DESCRIPTION, ISCALIBRATION, ISLINEAR, ITEMNUM, ITEMSETID, SERIALNUM) VALUES
    (990201, 'TWRENCH1', 'MAINSITE', 'MAINORG', 990201, 'Torque wrench in the van', 0, 0, 'WRENCH', 'SET1', 'TW-0001'),
    (990202, 'TWRENCH2', 'MAINSITE', 'MAINORG', 990202, 'Torque wrench in the store', 0, 0, 'WRENCH', 'SET1', 'TW-0002'),
    (990203, 'TROLLER9', 'MAINSITE', 'MAINORG', 990203, 'Roller, not a tool', 0, 0, 'KROLLER', 'SET1', 'TW-0003');
