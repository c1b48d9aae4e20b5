-- Tables, columns and seed data of the asset and common data beans (psdi.webclient.beans.asset,
-- psdi.webclient.beans.common): the work of an asset, location or configuration item, work
-- orders and tickets made from an asset, owner groups and work logs.

-- The record of a work order or ticket that the work views, the owner group and the assets of
-- the record read
ALTER TABLE WORKORDER ADD COLUMN IF NOT EXISTS WOCLASS VARCHAR(16);
ALTER TABLE WORKORDER ADD COLUMN IF NOT EXISTS ASSETNUM VARCHAR(12);
ALTER TABLE WORKORDER ADD COLUMN IF NOT EXISTS LOCATION VARCHAR(12);
ALTER TABLE WORKORDER ADD COLUMN IF NOT EXISTS CINUM VARCHAR(50);
ALTER TABLE WORKORDER ADD COLUMN IF NOT EXISTS HISTORYFLAG INTEGER DEFAULT 0 NOT NULL;
ALTER TABLE WORKORDER ADD COLUMN IF NOT EXISTS OWNERGROUP VARCHAR(8);
ALTER TABLE TICKET ADD COLUMN IF NOT EXISTS STATUS VARCHAR(16);
ALTER TABLE TICKET ADD COLUMN IF NOT EXISTS CINUM VARCHAR(50);
ALTER TABLE TICKET ADD COLUMN IF NOT EXISTS HISTORYFLAG INTEGER DEFAULT 0 NOT NULL;
ALTER TABLE TICKET ADD COLUMN IF NOT EXISTS OWNERGROUP VARCHAR(8);
ALTER TABLE ASSET ADD COLUMN IF NOT EXISTS OWNERGROUP VARCHAR(8);
-- (merged, as other folders may name the same attributes and relationships)
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, PERSISTENT, DEFAULTVALUE, DOMAINID, CLASSNAME) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('WORKORDER', 'WOCLASS', 101, 'UPPER', 16, 0, 1, 'WORKORDER', NULL, NULL),
    ('WORKORDER', 'ASSETNUM', 102, 'UPPER', 12, 0, 1, NULL, NULL, NULL),
    ('WORKORDER', 'LOCATION', 103, 'UPPER', 12, 0, 1, NULL, NULL, NULL),
    ('WORKORDER', 'CINUM', 104, 'UPPER', 50, 0, 1, NULL, NULL, NULL),
    ('WORKORDER', 'HISTORYFLAG', 105, 'YORN', 0, 1, 1, '0', NULL, NULL),
    ('WORKORDER', 'OWNERGROUP', 106, 'UPPER', 8, 0, 1, NULL, NULL, NULL),
    ('TICKET', 'STATUS', 101, 'UPPER', 16, 0, 1, 'NEW', NULL, NULL),
    ('TICKET', 'CINUM', 102, 'UPPER', 50, 0, 1, NULL, NULL, NULL),
    ('TICKET', 'HISTORYFLAG', 103, 'YORN', 0, 1, 1, '0', NULL, NULL),
    ('TICKET', 'OWNERGROUP', 104, 'UPPER', 8, 0, 1, NULL, NULL, NULL),
    ('ASSET', 'OWNERGROUP', 101, 'UPPER', 8, 0, 1, NULL, NULL, NULL),
    -- what the work views of an asset, a location or a configuration item show besides its own
    ('ASSET', 'SHOWCHILDREN', 102, 'YORN', 0, 0, 0, '0', NULL, NULL),
    ('ASSET', 'SHOWPARENTS', 103, 'YORN', 0, 0, 0, '0', NULL, NULL),
    ('LOCATIONS', 'SHOWCHILDREN', 101, 'YORN', 0, 0, 0, '0', NULL, NULL),
    ('LOCATIONS', 'SHOWPARENTS', 102, 'YORN', 0, 0, 0, '0', NULL, NULL),
    ('LOCATIONS', 'SHOWHISTORY', 103, 'YORN', 0, 0, 0, NULL, NULL, NULL),
    ('CI', 'SHOWCONTAINMENTCIS', 101, 'YORN', 0, 0, 0, '0', NULL, NULL);

-- The work orders and tickets together, as the work views list them (read only)
CREATE OR REPLACE VIEW WORKVIEW AS
    SELECT WORKORDERID AS WORKVIEWID, WONUM AS RECORDKEY, WOCLASS AS CLASS, DESCRIPTION, STATUS,
        ASSETNUM, LOCATION, CINUM, SITEID, HISTORYFLAG FROM WORKORDER
    UNION ALL
    SELECT TICKETID, CAST(TICKETID AS VARCHAR(20)), CLASS, DESCRIPTION, STATUS,
        ASSETNUM, LOCATION, CINUM, ASSETSITEID, HISTORYFLAG FROM TICKET;
INSERT INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME) VALUES ('WORKVIEW', 'psdi.mbo.PlainMboSet', 'WORKVIEW', NULL);
INSERT INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, PERSISTENT, DEFAULTVALUE, DOMAINID, CLASSNAME) VALUES
    ('WORKVIEW', 'WORKVIEWID', 1, 'BIGINT', 0, 0, 1, NULL, NULL, NULL),
    ('WORKVIEW', 'RECORDKEY', 2, 'UPPER', 20, 0, 1, NULL, NULL, NULL),
    ('WORKVIEW', 'CLASS', 3, 'UPPER', 16, 0, 1, NULL, NULL, NULL),
    ('WORKVIEW', 'DESCRIPTION', 4, 'ALN', 100, 0, 1, NULL, NULL, NULL),
    ('WORKVIEW', 'STATUS', 5, 'UPPER', 16, 0, 1, NULL, NULL, NULL),
    ('WORKVIEW', 'ASSETNUM', 6, 'UPPER', 12, 0, 1, NULL, NULL, NULL),
    ('WORKVIEW', 'LOCATION', 7, 'UPPER', 12, 0, 1, NULL, NULL, NULL),
    ('WORKVIEW', 'CINUM', 8, 'UPPER', 50, 0, 1, NULL, NULL, NULL),
    ('WORKVIEW', 'SITEID', 9, 'UPPER', 8, 0, 1, NULL, NULL, NULL),
    ('WORKVIEW', 'HISTORYFLAG', 10, 'YORN', 0, 0, 1, NULL, NULL, NULL);
INSERT INTO MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) VALUES
    ('VIEWWORK_BYASSET', 'ASSET', 'WORKVIEW', 'assetnum = :assetnum and siteid = :siteid'),
    ('VIEWWORK_BYASSETANDCHILDREN', 'ASSET', 'WORKVIEW', 'siteid = :siteid and (assetnum = :assetnum or assetnum in (select assetnum from asset where parent = :assetnum and siteid = :siteid))'),
    ('VIEWWORK_BYASSETANDANCESTORS', 'ASSET', 'WORKVIEW', 'siteid = :siteid and (assetnum = :assetnum or assetnum = :parent)'),
    ('VIEWWORK_BYASSETANDFAMILY', 'ASSET', 'WORKVIEW', 'siteid = :siteid and (assetnum = :assetnum or assetnum = :parent or assetnum in (select assetnum from asset where parent = :assetnum and siteid = :siteid))'),
    ('VIEWWORK_BYLOC', 'LOCATIONS', 'WORKVIEW', 'location = :location and siteid = :siteid and (:showhistory is null or historyflag = :showhistory)'),
    ('VIEWWORK_BYLOCANDCHILDREN', 'LOCATIONS', 'WORKVIEW', 'siteid = :siteid and (location = :location or location in (select location from lochierarchy where parent = :location and siteid = :siteid)) and (:showhistory is null or historyflag = :showhistory)'),
    ('VIEWWORK_BYLOCANDANCESTORS', 'LOCATIONS', 'WORKVIEW', 'siteid = :siteid and (location = :location or location in (select parent from lochierarchy where location = :location and siteid = :siteid)) and (:showhistory is null or historyflag = :showhistory)'),
    ('VIEWWORK_BYLOCANDFAMILY', 'LOCATIONS', 'WORKVIEW', 'siteid = :siteid and (location = :location or location in (select parent from lochierarchy where location = :location and siteid = :siteid) or location in (select location from lochierarchy where parent = :location and siteid = :siteid)) and (:showhistory is null or historyflag = :showhistory)'),
    ('VIEWWORK_BYCI', 'CI', 'WORKVIEW', 'cinum = :cinum');
MERGE INTO MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) KEY (PARENT, NAME) VALUES
    ('LOCATION', 'ASSET', 'LOCATIONS', 'location = :location and siteid = :siteid'),
    ('ASSETCI', 'ASSET', 'CI', 'assetnum = :assetnum and assetlocsiteid = :siteid');

-- Work on the seed assets: PUMP200 is part of PUMP100 and stands in the pump house
UPDATE ASSET SET PARENT = 'PUMP100', LOCATION = 'PUMPHOUSE' WHERE ASSETNUM = 'PUMP200';
INSERT INTO WORKORDER (WORKORDERID, WONUM, DESCRIPTION, STATUS, STATUSDATE, SITEID, WOCLASS, ASSETNUM, LOCATION, HISTORYFLAG) VALUES
    (781, 'W781', 'Replace pump seal', 'WAPPR', CURRENT_TIMESTAMP, 'MAINSITE', 'WORKORDER', 'PUMP100', 'PUMPHOUSE', 0),
    (786, 'W786', 'Old pump house survey', 'CLOSE', CURRENT_TIMESTAMP, 'MAINSITE', 'WORKORDER', NULL, 'PUMPHOUSE', 1),
    (782, 'W782', 'Align feed pump', 'WAPPR', CURRENT_TIMESTAMP, 'MAINSITE', 'WORKORDER', 'PUMP200', NULL, 0),
    (783, 'W783', 'Clean fan blades', 'CLOSE', CURRENT_TIMESTAMP, 'MAINSITE', 'WORKORDER', 'FAN300', 'BOILERROOM', 1);
INSERT INTO TICKET (TICKETID, CLASS, DESCRIPTION, ASSETNUM, ASSETSITEID, LOCATION, STATUS, HISTORYFLAG) VALUES
    (784, 'SR', 'Pump is noisy', 'PUMP100', 'MAINSITE', 'PUMPHOUSE', 'NEW', 0);
UPDATE WORKORDER SET CINUM = 'CI-PUMP100' WHERE WONUM = 'W781';
INSERT INTO CI (CIID, CINUM, ASSETNUM, ASSETLOCSITEID) VALUES (785, 'CI-PUMP100', 'PUMP100', 'MAINSITE');
