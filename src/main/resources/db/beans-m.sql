-- Object structures (psdi.webclient.beans.intobject): an object structure (MAXINTOBJECT) names
-- the objects it carries (MAXINTOBJDETAIL; the one without a parent is its top object) and the
-- application that imports and exports through it (APP); the import and export of records through
-- an object structure (MAXIFACELOAD, held in memory) from an uploaded file or to a file under the
-- integration global directory.
CREATE TABLE IF NOT EXISTS MAXINTOBJECT (
    MAXINTOBJECTID BIGINT NOT NULL PRIMARY KEY,
    INTOBJECTNAME VARCHAR(20) NOT NULL,
    DESCRIPTION VARCHAR(100),
    APP VARCHAR(10)
);
CREATE TABLE IF NOT EXISTS MAXINTOBJDETAIL (
    MAXINTOBJDETAILID BIGINT NOT NULL PRIMARY KEY,
    INTOBJECTNAME VARCHAR(20) NOT NULL,
    OBJECTNAME VARCHAR(30) NOT NULL,
    PARENTOBJNAME VARCHAR(30)
);
MERGE INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME) KEY (OBJECTNAME) VALUES
    ('MAXINTOBJECT', 'psdi.mbo.PlainMboSet', 'MAXINTOBJECT', NULL),
    ('MAXINTOBJDETAIL', 'psdi.mbo.PlainMboSet', 'MAXINTOBJDETAIL', NULL),
    ('MAXIFACELOAD', 'psdi.iface.app.common.MaxIfaceLoadSet', NULL, NULL);
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, PERSISTENT, DEFAULTVALUE, DOMAINID) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('MAXINTOBJECT', 'MAXINTOBJECTID', 1, 'BIGINT', 0, 1, 1, NULL, NULL),
    ('MAXINTOBJECT', 'INTOBJECTNAME', 2, 'UPPER', 20, 1, 1, NULL, NULL),
    ('MAXINTOBJECT', 'DESCRIPTION', 3, 'ALN', 100, 0, 1, NULL, NULL),
    ('MAXINTOBJECT', 'APP', 4, 'UPPER', 10, 0, 1, NULL, NULL),
    ('MAXINTOBJDETAIL', 'MAXINTOBJDETAILID', 1, 'BIGINT', 0, 1, 1, NULL, NULL),
    ('MAXINTOBJDETAIL', 'INTOBJECTNAME', 2, 'UPPER', 20, 1, 1, NULL, NULL),
    ('MAXINTOBJDETAIL', 'OBJECTNAME', 3, 'UPPER', 30, 1, 1, NULL, NULL),
    ('MAXINTOBJDETAIL', 'PARENTOBJNAME', 4, 'UPPER', 30, 0, 1, NULL, NULL),
    ('MAXIFACELOAD', 'PAGEID', 1, 'UPPER', 30, 0, 0, NULL, NULL),
    ('MAXIFACELOAD', 'INTOBJECTNAME', 2, 'UPPER', 20, 1, 0, NULL, NULL),
    ('MAXIFACELOAD', 'FILETYPE', 3, 'UPPER', 10, 1, 0, 'XML', 'INTFILEFORMAT'),
    ('MAXIFACELOAD', 'DELIMITER', 4, 'ALN', 1, 0, 0, ',', NULL),
    ('MAXIFACELOAD', 'FILENAME', 5, 'ALN', 254, 0, 0, NULL, NULL),
    ('MAXIFACELOAD', 'ISPREVIEW', 6, 'YORN', 0, 1, 0, '0', NULL),
    ('MAXIFACELOAD', 'WARNINGMSG', 7, 'ALN', 4000, 0, 0, NULL, NULL),
    ('MAXIFACELOAD', 'RECORDCOUNT', 8, 'INTEGER', 0, 0, 0, '0', NULL);
MERGE INTO MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) KEY (PARENT, NAME) VALUES
    ('MAXINTOBJDETAIL', 'MAXINTOBJECT', 'MAXINTOBJDETAIL', 'intobjectname = :intobjectname');
MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) KEY (MSGGROUP, MSGKEY) VALUES
    ('iface', 'nothing_to_export', 'There are no records to export.'),
    ('iface', 'nointobject', 'Object structure {0} has no top object.'),
    ('iface', 'invalidfile', 'File {0} cannot be read.'),
    ('iface', 'wrongintobject', 'The file holds object structure {0}, not {1}.'),
    ('iface', 'wrongobject', 'The file holds records of {0}, not {1}.'),
    ('iface', 'exportfailed', 'The records could not be written to {0}.'),
    ('iface', 'preview_successful', 'File {0} can be imported.'),
    ('iface', 'successful_app_import', '{0} records were imported.'),
    ('iface', 'import_process_error', 'The file could not be imported.'),
    ('iface', 'fileimport_process_error', 'File {0} could not be imported.'),
    ('jspmessages', 'maxfilesize', 'File {0} is larger than {1} bytes.'),
    ('jspmessages', 'uploadfailed', 'The file could not be uploaded.'),
    ('jspmessages', 'nofileuploaded', 'No file was uploaded.');

MERGE INTO MAXINTOBJECT (MAXINTOBJECTID, INTOBJECTNAME, DESCRIPTION, APP) KEY (MAXINTOBJECTID) VALUES
    (1, 'MXIFACEIN', 'Enterprise services', 'INTSRV'),
    (2, 'MXINTOBJECT', 'Object structures', NULL);
MERGE INTO MAXINTOBJDETAIL (MAXINTOBJDETAILID, INTOBJECTNAME, OBJECTNAME, PARENTOBJNAME) KEY (MAXINTOBJDETAILID) VALUES
    (1, 'MXIFACEIN', 'MAXIFACEIN', NULL),
    (2, 'MXINTOBJECT', 'MAXINTOBJECT', NULL),
    (3, 'MXINTOBJECT', 'MAXINTOBJDETAIL', 'MAXINTOBJECT');

MERGE INTO MAXAPPS (APP, MAINTBNAME, DESCRIPTION) KEY (APP) VALUES
    ('INTOBJECT', 'MAXINTOBJECT', 'Object Structures');
MERGE INTO SIGOPTION (APP, OPTIONNAME, DESCRIPTION) KEY (APP, OPTIONNAME) VALUES
    ('INTOBJECT', 'READ', 'Access to Object Structures'),
    ('INTOBJECT', 'SAVE', 'Save object structures');
MERGE INTO APPLICATIONAUTH (GROUPNAME, APP, OPTIONNAME) KEY (GROUPNAME, APP, OPTIONNAME) VALUES
    ('MAXADMIN', 'INTOBJECT', 'READ'),
    ('MAXADMIN', 'INTOBJECT', 'SAVE');
