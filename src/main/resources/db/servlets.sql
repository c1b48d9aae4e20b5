-- The servlets of the web client (psdi.webclient.servlet.*, psdi.servlet.ToolClientServlet)

-- Images of records (psdi.webclient.components.RecordImage, RecordImageServlet): one image a
-- record, found by the record's object and unique id
CREATE TABLE IMGLIB (
    IMGLIBID BIGINT NOT NULL PRIMARY KEY,
    REFOBJECT VARCHAR(30) NOT NULL,
    REFOBJECTID BIGINT NOT NULL,
    IMAGENAME VARCHAR(254),
    MIMETYPE VARCHAR(100),
    IMAGE BLOB
);
INSERT INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME) VALUES ('IMGLIB', 'psdi.mbo.PlainMboSet', 'IMGLIB', NULL);
INSERT INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED) VALUES
    ('IMGLIB', 'IMGLIBID', 1, 'BIGINT', 0, 1),
    ('IMGLIB', 'REFOBJECT', 2, 'UPPER', 30, 1),
    ('IMGLIB', 'REFOBJECTID', 3, 'BIGINT', 0, 1),
    ('IMGLIB', 'IMAGENAME', 4, 'ALN', 254, 0),
    ('IMGLIB', 'MIMETYPE', 5, 'ALN', 100, 0),
    ('IMGLIB', 'IMAGE', 6, 'BLOB', 0, 0);
INSERT INTO MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) VALUES
    ('IMGLIB', 'ASSET', 'IMGLIB', 'refobject = ''ASSET'' and refobjectid = :assetuid');

-- Where the integration files are (IntegrationFileDownloadServlet, /intdownload)
INSERT INTO MAXPROPVALUE (MAXPROPVALUEID, PROPNAME, SERVERNAME, PROPVALUE) VALUES
    (NEXT VALUE FOR MAXSEQ, 'mxe.int.globaldir', 'COMMON', 'target/globaldir');

MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE, MSGID) KEY (MSGGROUP, MSGKEY) VALUES
    ('ui', 'nosession', 'The request names no user interface session.', 'UI0101E'),
    ('ui', 'nocontrolid', 'The request names no control.', 'UI0102E'),
    ('ui', 'notControlServletRequestHandler', 'The control does not answer requests of its own.', 'UI0103E'),
    ('ui', 'requestnothandled', 'The control did not answer the request.', 'UI0104E'),
    ('doclink', 'notAuthorized', 'You are not authorized to open this attachment.', 'DOC0101E'),
    ('doclink', 'zeroLength', 'The attachment is empty.', 'DOC0102E'),
    ('doclink', 'fileNotFoundExc', 'The attachment cannot be read.', 'DOC0103E'),
    ('doclink', 'fileNotExist', 'The attachment {0} does not exist.', 'DOC0104E'),
    ('system', 'unknownoperation', 'The operation {0} is not known.', 'SYS0104E');

-- The finance clerk reads assets, so that a second user opens the asset application
MERGE INTO APPLICATIONAUTH (GROUPNAME, APP, OPTIONNAME) KEY (GROUPNAME, APP, OPTIONNAME) VALUES ('FINCLERKS', 'ASSET', 'READ');
