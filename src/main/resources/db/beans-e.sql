-- Tables, columns and seed data of the asset beans (psdi.webclient.beans.asset) and the work
-- details of an asset or CI: work orders and tickets made for a source or target asset, its
-- downtime reported and its downtime history, assets moved to a new location, multiple assets
-- of a work order or ticket.

-- The downtime of an asset: its records and its total hours
ALTER TABLE ASSET ADD COLUMN IF NOT EXISTS TOTDOWNTIME DOUBLE DEFAULT 0;
CREATE TABLE IF NOT EXISTS ASSETSTATUS (
    ASSETSTATUSID BIGINT NOT NULL PRIMARY KEY,
    ASSETNUM VARCHAR(12),
    SITEID VARCHAR(8),
    CHANGEDATE TIMESTAMP,
    ENDDATE TIMESTAMP,
    DOWNTIME DOUBLE,
    CODE VARCHAR(8),
    CHANGEBY VARCHAR(30)
);
-- The multiple assets, locations and CIs of a work order or ticket
CREATE TABLE IF NOT EXISTS MULTIASSETLOCCI (
    MULTIID BIGINT NOT NULL PRIMARY KEY,
    RECORDKEY VARCHAR(20),
    RECORDCLASS VARCHAR(16),
    WORKSITEID VARCHAR(8),
    ASSETNUM VARCHAR(12),
    LOCATION VARCHAR(12),
    CINUM VARCHAR(50),
    SITEID VARCHAR(8)
);
ALTER TABLE PM ADD COLUMN IF NOT EXISTS ASSETNUM VARCHAR(12);
MERGE INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME, UNIQUECOLUMNNAME) KEY (OBJECTNAME) VALUES
    ('ASSETSTATUS', 'psdi.mbo.PlainMboSet', 'ASSETSTATUS', NULL, 'ASSETSTATUSID'),
    ('MODDOWNTIMEHIST', 'psdi.app.asset.virtual.ModDowntimeHistSet', 'ASSETSTATUS', NULL, 'ASSETSTATUSID'),
    ('DOWNTIMEREPORT', 'psdi.app.asset.virtual.DowntimeReportSet', NULL, NULL, NULL),
    ('MOVEASSET', 'psdi.app.asset.virtual.MoveAssetSet', NULL, NULL, NULL),
    ('VIEWWOPMS', 'psdi.mbo.PlainMboSet', NULL, NULL, NULL),
    ('MULTIASSETLOCCI', 'psdi.app.workorder.MultiAssetLocCISet', 'MULTIASSETLOCCI', NULL, 'MULTIID');
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, PERSISTENT, DEFAULTVALUE, DOMAINID, CLASSNAME) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('ASSET', 'TOTDOWNTIME', 501, 'FLOAT', 0, 0, 1, '0', NULL, NULL),
    ('PM', 'ASSETNUM', 501, 'UPPER', 12, 0, 1, NULL, NULL, NULL),
    ('ASSETSTATUS', 'ASSETSTATUSID', 1, 'BIGINT', 0, 0, 1, NULL, NULL, NULL),
    ('ASSETSTATUS', 'ASSETNUM', 2, 'UPPER', 12, 0, 1, NULL, NULL, NULL),
    ('ASSETSTATUS', 'SITEID', 3, 'UPPER', 8, 0, 1, NULL, NULL, NULL),
    ('ASSETSTATUS', 'CHANGEDATE', 4, 'DATETIME', 0, 0, 1, NULL, NULL, NULL),
    ('ASSETSTATUS', 'ENDDATE', 5, 'DATETIME', 0, 0, 1, NULL, NULL, NULL),
    ('ASSETSTATUS', 'DOWNTIME', 6, 'FLOAT', 0, 0, 1, NULL, NULL, NULL),
    ('ASSETSTATUS', 'CODE', 7, 'UPPER', 8, 0, 1, NULL, NULL, NULL),
    ('ASSETSTATUS', 'CHANGEBY', 8, 'UPPER', 30, 0, 1, NULL, NULL, NULL),
    ('MODDOWNTIMEHIST', 'ASSETSTATUSID', 1, 'BIGINT', 0, 0, 1, NULL, NULL, NULL),
    ('MODDOWNTIMEHIST', 'ASSETNUM', 2, 'UPPER', 12, 0, 1, NULL, NULL, NULL),
    ('MODDOWNTIMEHIST', 'SITEID', 3, 'UPPER', 8, 0, 1, NULL, NULL, NULL),
    ('MODDOWNTIMEHIST', 'CHANGEDATE', 4, 'DATETIME', 0, 0, 1, NULL, NULL, NULL),
    ('MODDOWNTIMEHIST', 'ENDDATE', 5, 'DATETIME', 0, 0, 1, NULL, NULL, NULL),
    ('MODDOWNTIMEHIST', 'DOWNTIME', 6, 'FLOAT', 0, 0, 1, NULL, NULL, NULL),
    ('MODDOWNTIMEHIST', 'CODE', 7, 'UPPER', 8, 0, 1, NULL, NULL, NULL),
    ('MODDOWNTIMEHIST', 'CHANGEBY', 8, 'UPPER', 30, 0, 1, NULL, NULL, NULL),
    ('DOWNTIMEREPORT', 'STARTDATE', 1, 'DATETIME', 0, 0, 0, NULL, NULL, NULL),
    ('DOWNTIMEREPORT', 'ENDDATE', 2, 'DATETIME', 0, 0, 0, NULL, NULL, NULL),
    ('DOWNTIMEREPORT', 'CODE', 3, 'UPPER', 8, 0, 0, NULL, NULL, NULL),
    ('MOVEASSET', 'ASSETNUM', 1, 'UPPER', 12, 0, 0, NULL, NULL, NULL),
    ('MOVEASSET', 'SITEID', 2, 'UPPER', 8, 0, 0, NULL, NULL, NULL),
    ('MOVEASSET', 'NEWLOCATION', 3, 'UPPER', 12, 0, 0, NULL, NULL, 'psdi.app.location.FldLocation'),
    ('VIEWWOPMS', 'ASSETNUM', 1, 'UPPER', 12, 0, 0, NULL, NULL, NULL),
    ('VIEWWOPMS', 'CINUM', 2, 'UPPER', 50, 0, 0, NULL, NULL, NULL),
    ('VIEWWOPMS', 'SITEID', 3, 'UPPER', 8, 0, 0, NULL, NULL, NULL),
    ('MULTIASSETLOCCI', 'MULTIID', 1, 'BIGINT', 0, 0, 1, NULL, NULL, NULL),
    ('MULTIASSETLOCCI', 'RECORDKEY', 2, 'UPPER', 20, 0, 1, NULL, NULL, NULL),
    ('MULTIASSETLOCCI', 'RECORDCLASS', 3, 'UPPER', 16, 0, 1, NULL, NULL, NULL),
    ('MULTIASSETLOCCI', 'WORKSITEID', 4, 'UPPER', 8, 0, 1, NULL, NULL, NULL),
    ('MULTIASSETLOCCI', 'ASSETNUM', 5, 'UPPER', 12, 0, 1, NULL, NULL, NULL),
    ('MULTIASSETLOCCI', 'LOCATION', 6, 'UPPER', 12, 0, 1, NULL, NULL, NULL),
    ('MULTIASSETLOCCI', 'CINUM', 7, 'UPPER', 50, 0, 1, NULL, NULL, NULL),
    ('MULTIASSETLOCCI', 'SITEID', 8, 'UPPER', 8, 0, 1, NULL, NULL, NULL);
MERGE INTO MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) KEY (PARENT, NAME) VALUES
    ('NEWWORKORDER', 'ASSET', 'WORKORDER', '1=0'),
    ('NEWTICKET', 'ASSET', 'TICKET', '1=0'),
    ('DOWNTIMEREPORT', 'ASSET', 'DOWNTIMEREPORT', '1=1'),
    ('MODDOWNTIMEHIST', 'ASSET', 'MODDOWNTIMEHIST', 'assetnum = :assetnum and siteid = :siteid'),
    ('VIEWWOPMS', 'ASSET', 'VIEWWOPMS', '1=1'),
    ('VIEWWOPMS', 'CI', 'VIEWWOPMS', '1=1'),
    ('WORKORDERS', 'VIEWWOPMS', 'WORKORDER', '(assetnum = :assetnum and siteid = :siteid) or cinum = :cinum'),
    ('PMS', 'VIEWWOPMS', 'PM', 'assetnum = :assetnum and siteid = :siteid'),
    ('MULTIASSETLOCCI', 'WORKORDER', 'MULTIASSETLOCCI', 'recordkey = :wonum and recordclass = :woclass and worksiteid = :siteid'),
    ('MULTIASSETLOCCI', 'TICKET', 'MULTIASSETLOCCI', 'recordkey = :ticketid and recordclass = :class');
MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) KEY (MSGGROUP, MSGKEY) VALUES
    ('asset', 'woCreated', 'Work order {0} was created.'),
    ('asset', 'ticketCreated', 'Ticket {0} was created.'),
    ('asset', 'downtimeDatesRequired', 'Give the start and the end of the downtime.'),
    ('asset', 'downtimeEndBeforeStart', 'The downtime cannot end before it starts.');

-- Seed: a PM of PUMP100 and its downtime of 4 hours; PUMP100 feeds PUMP200 (a source and a
-- target asset)
INSERT INTO PM (PMUID, PMNUM, SITEID, FREQUENCY, FREQUNIT, ASSETNUM) VALUES (901, 'PM901', 'MAINSITE', 30, 'DAYS', 'PUMP100');
INSERT INTO ASSETSTATUS (ASSETSTATUSID, ASSETNUM, SITEID, CHANGEDATE, ENDDATE, DOWNTIME, CODE) VALUES
    (902, 'PUMP100', 'MAINSITE', TIMESTAMP '2024-01-01 08:00:00', TIMESTAMP '2024-01-01 12:00:00', 4, 'BRKDWN');
UPDATE ASSET SET TOTDOWNTIME = 4 WHERE ASSETNUM = 'PUMP100';
-- The pumps are operating (assets that may be selected to move); the fan is not
UPDATE ASSET SET STATUS = 'OPERATING' WHERE ASSETNUM IN ('PUMP100', 'PUMP200');
UPDATE ASSET SET STATUS = 'DECOMMISSIONED' WHERE ASSETNUM = 'FAN300';
-- An operating motor that the move test moves (the pumps' location and hierarchy stay as other
-- tests read them)
INSERT INTO ASSET (ASSETID, ASSETNUM, SITEID, ORGID, ASSETUID, DESCRIPTION, ISCALIBRATION, ISLINEAR, LOCATION, STATUS) VALUES
    (904, 'MOTOR400', 'MAINSITE', 'MAINORG', 904, 'Drive motor', 0, 0, 'PUMPHOUSE', 'OPERATING');
