-- Seed data and metadata of the common dialogs opened from the asset application
-- (psdi.webclient.beans.common: asset details, images, item availability).

-- The system service: the key maps of the lookups
MERGE INTO MAXSERVICE (SERVICENAME, CLASSNAME) KEY (SERVICENAME) VALUES ('SYSTEM', 'psdi.app.system.SystemService');

-- The attributes of an object that the lookup of one of its attributes fills: TARGETATTR of the
-- object from SOURCEKEY of the record picked
CREATE TABLE IF NOT EXISTS MAXLOOKUPMAP (
    TARGET VARCHAR(30) NOT NULL,
    LOOKUPATTR VARCHAR(50) NOT NULL,
    SEQNUM INTEGER NOT NULL,
    TARGETATTR VARCHAR(50) NOT NULL,
    SOURCEKEY VARCHAR(50) NOT NULL,
    PRIMARY KEY (TARGET, LOOKUPATTR, SEQNUM)
);
-- An asset's parent is picked from the assets of its site
MERGE INTO MAXLOOKUPMAP (TARGET, LOOKUPATTR, SEQNUM, TARGETATTR, SOURCEKEY) KEY (TARGET, LOOKUPATTR, SEQNUM) VALUES
    ('ASSET', 'PARENT', 1, 'PARENT', 'ASSETNUM'),
    ('ASSET', 'PARENT', 2, 'SITEID', 'SITEID');

-- A rotating asset of its own under a parent of its own, its item stocked in two storerooms,
-- with an image
INSERT INTO ASSET (ASSETID, ASSETNUM, SITEID, ORGID, ASSETUID, DESCRIPTION, ISCALIBRATION, ISLINEAR, PARENT, ITEMNUM, ITEMSETID) VALUES
    (981, 'KFRAME1', 'MAINSITE', 'MAINORG', 981, 'Conveyor frame', 0, 0, NULL, NULL, NULL),
    (982, 'KROLLER1', 'MAINSITE', 'MAINORG', 982, 'Conveyor roller', 0, 0, 'KFRAME1', 'KROLLER', 'SET1');
MERGE INTO INVENTORY (INVENTORYID, ITEMNUM, ITEMSETID, LOCATION, SITEID, BINNUM, COSTTYPE, STATUS, AVBLBALANCE, CURBALTOTAL) KEY (INVENTORYID) VALUES
    (9811, 'KROLLER', 'SET1', 'CENTRAL', 'MAINSITE', 'K1', 'AVERAGE', 'ACTIVE', 7, 7),
    (9812, 'KROLLER', 'SET1', 'KSTORE', 'MAINSITE', 'K2', 'AVERAGE', 'ACTIVE', 3, 3),
    (9813, 'KROLLERX', 'SET1', 'CENTRAL', 'MAINSITE', 'K3', 'AVERAGE', 'ACTIVE', 5, 5);
INSERT INTO IMGLIB (IMGLIBID, REFOBJECT, REFOBJECTID, IMAGENAME, MIMETYPE) VALUES
    (981, 'ASSET', 982, 'kroller.png', 'image/png');

MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) KEY (MSGGROUP, MSGKEY) VALUES
    ('asset', 'deployedAssetNotFound', 'The asset has no deployed asset.'),
    ('access', 'notauthorized', 'You are not authorized to take this action.');
