-- The integration framework (psdi.iface): external systems and the enterprise services they may
-- send (MAXEXTSYSTEM, MAXEXTIFACEIN), each service's object structure and processing class
-- (MAXIFACEIN, MAXINTOBJECT), the objects of a structure with their relationship to the parent
-- and the attributes that find a record (MAXINTOBJDETAIL, MAXATTRIBUTE.PRIMARYKEYCOLSEQ), the
-- publish channels (MAXIFACEOUT) sent to an external system's endpoint (MAXEXTIFACEOUT), the
-- endpoints with their handler and properties (MAXENDPOINT, MAXENDPOINTDTL, MAXHANDLER) and the
-- interface table that the interface table handler writes (MXASSET_IFACE).
CREATE TABLE IF NOT EXISTS MAXEXTSYSTEM (
    MAXEXTSYSTEMID BIGINT NOT NULL PRIMARY KEY,
    EXTSYSNAME VARCHAR(20) NOT NULL,
    ENABLED INTEGER DEFAULT 1 NOT NULL,
    ENDPOINTNAME VARCHAR(20),
    BIDICONFIG VARCHAR(10)
);
CREATE TABLE IF NOT EXISTS MAXEXTIFACEIN (
    MAXEXTIFACEINID BIGINT NOT NULL PRIMARY KEY,
    EXTSYSNAME VARCHAR(20) NOT NULL,
    IFACENAME VARCHAR(20) NOT NULL,
    ENABLED INTEGER DEFAULT 1 NOT NULL
);
ALTER TABLE MAXIFACEIN ADD COLUMN IF NOT EXISTS INTOBJECTNAME VARCHAR(20);
ALTER TABLE MAXINTOBJECT ADD COLUMN IF NOT EXISTS CLASSNAME VARCHAR(256);
ALTER TABLE MAXINTOBJECT ADD COLUMN IF NOT EXISTS DEFCLASS VARCHAR(256);
ALTER TABLE MAXINTOBJDETAIL ADD COLUMN IF NOT EXISTS RELATION VARCHAR(50);
ALTER TABLE MAXINTOBJDETAIL ADD COLUMN IF NOT EXISTS OBJECTORDER INTEGER DEFAULT 1;
ALTER TABLE MAXATTRIBUTE ADD COLUMN IF NOT EXISTS PRIMARYKEYCOLSEQ INTEGER;
CREATE TABLE IF NOT EXISTS MAXIFACEOUT (
    MAXIFACEOUTID BIGINT NOT NULL PRIMARY KEY,
    IFACENAME VARCHAR(20) NOT NULL,
    INTOBJECTNAME VARCHAR(20) NOT NULL,
    IFACETBNAME VARCHAR(30),
    EVENTLISTENER INTEGER DEFAULT 0 NOT NULL
);
CREATE TABLE IF NOT EXISTS MAXEXTIFACEOUT (
    MAXEXTIFACEOUTID BIGINT NOT NULL PRIMARY KEY,
    EXTSYSNAME VARCHAR(20) NOT NULL,
    IFACENAME VARCHAR(20) NOT NULL,
    ENDPOINTNAME VARCHAR(20),
    ENABLED INTEGER DEFAULT 1 NOT NULL
);
CREATE TABLE IF NOT EXISTS MAXHANDLER (
    MAXHANDLERID BIGINT NOT NULL PRIMARY KEY,
    HANDLERNAME VARCHAR(20) NOT NULL,
    HANDLERCLASS VARCHAR(256) NOT NULL
);
CREATE TABLE IF NOT EXISTS MAXENDPOINT (
    MAXENDPOINTID BIGINT NOT NULL PRIMARY KEY,
    ENDPOINTNAME VARCHAR(20) NOT NULL,
    HANDLERNAME VARCHAR(20) NOT NULL
);
CREATE TABLE IF NOT EXISTS MAXENDPOINTDTL (
    MAXENDPOINTDTLID BIGINT NOT NULL PRIMARY KEY,
    ENDPOINTNAME VARCHAR(20) NOT NULL,
    PROPERTY VARCHAR(30) NOT NULL,
    VALUE VARCHAR(256)
);
-- the interface table of the assets channel: one row a record, TRANSID the message, TRANSSEQ
-- the row within it
CREATE TABLE IF NOT EXISTS MXASSET_IFACE (
    TRANSID VARCHAR(40) NOT NULL,
    TRANSSEQ INTEGER NOT NULL,
    EXTSYSNAME VARCHAR(20),
    IFACENAME VARCHAR(20),
    ACTION VARCHAR(10),
    ASSETNUM VARCHAR(12),
    SITEID VARCHAR(8),
    DESCRIPTION VARCHAR(100),
    LOCATION VARCHAR(12),
    STATUS VARCHAR(20),
    PRIMARY KEY (TRANSID, TRANSSEQ)
);

MERGE INTO MAXSERVICE (SERVICENAME, CLASSNAME) KEY (SERVICENAME) VALUES ('MIC', 'psdi.iface.mic.MicService');

UPDATE MAXATTRIBUTE SET PRIMARYKEYCOLSEQ = 1 WHERE OBJECTNAME = 'ASSET' AND ATTRIBUTENAME = 'ASSETNUM';
UPDATE MAXATTRIBUTE SET PRIMARYKEYCOLSEQ = 2 WHERE OBJECTNAME = 'ASSET' AND ATTRIBUTENAME = 'SITEID';

MERGE INTO MAXINTOBJECT (MAXINTOBJECTID, INTOBJECTNAME, DESCRIPTION, APP, CLASSNAME) KEY (MAXINTOBJECTID) VALUES
    (3, 'MXASSET', 'Assets', 'ASSET', 'psdi.iface.app.asset.MaxAssetProcess');
MERGE INTO MAXINTOBJDETAIL (MAXINTOBJDETAILID, INTOBJECTNAME, OBJECTNAME, PARENTOBJNAME, RELATION, OBJECTORDER) KEY (MAXINTOBJDETAILID) VALUES
    (4, 'MXASSET', 'ASSET', NULL, NULL, 1);
MERGE INTO MAXIFACEIN (MAXIFACEINID, IFACENAME, DESCRIPTION, INTOBJECTNAME) KEY (MAXIFACEINID) VALUES
    (1, 'MXASSETIN', 'Assets in', 'MXASSET');
MERGE INTO MAXEXTSYSTEM (MAXEXTSYSTEMID, EXTSYSNAME, ENABLED, ENDPOINTNAME) KEY (MAXEXTSYSTEMID) VALUES
    (1, 'EXTSYS1', 1, 'MXHTTP'),
    (2, 'EXTSYS2', 0, NULL),
    (3, 'EXTTABLES', 1, 'MXIFACETABLE');
MERGE INTO MAXEXTIFACEIN (MAXEXTIFACEINID, EXTSYSNAME, IFACENAME, ENABLED) KEY (MAXEXTIFACEINID) VALUES
    (1, 'EXTSYS1', 'MXASSETIN', 1),
    (2, 'EXTSYS2', 'MXASSETIN', 1),
    (3, 'EXTSYS1', 'MXITEMIN', 0);
MERGE INTO MAXIFACEOUT (MAXIFACEOUTID, IFACENAME, INTOBJECTNAME, IFACETBNAME, EVENTLISTENER) KEY (MAXIFACEOUTID) VALUES
    (1, 'MXASSETINTERFACE', 'MXASSET', 'MXASSET_IFACE', 0);
MERGE INTO MAXEXTIFACEOUT (MAXEXTIFACEOUTID, EXTSYSNAME, IFACENAME, ENDPOINTNAME, ENABLED) KEY (MAXEXTIFACEOUTID) VALUES
    (1, 'EXTSYS1', 'MXASSETINTERFACE', 'MXHTTP', 1),
    (2, 'EXTTABLES', 'MXASSETINTERFACE', 'MXIFACETABLE', 1);
MERGE INTO MAXHANDLER (MAXHANDLERID, HANDLERNAME, HANDLERCLASS) KEY (MAXHANDLERID) VALUES
    (1, 'HTTP', 'psdi.iface.router.HTTPHandler'),
    (2, 'IFACETABLE', 'psdi.iface.router.IfaceTableHandler'),
    (3, 'JMS', 'psdi.iface.router.JMSHandler');
-- the channel's listener is off until it is turned on (EVENTLISTENER); the HTTP endpoint's URL is
-- set where it is used
MERGE INTO MAXENDPOINT (MAXENDPOINTID, ENDPOINTNAME, HANDLERNAME) KEY (MAXENDPOINTID) VALUES
    (1, 'MXHTTP', 'HTTP'),
    (2, 'MXIFACETABLE', 'IFACETABLE');
MERGE INTO MAXENDPOINTDTL (MAXENDPOINTDTLID, ENDPOINTNAME, PROPERTY, VALUE) KEY (MAXENDPOINTDTLID) VALUES
    (1, 'MXHTTP', 'HTTPMETHOD', 'POST'),
    (2, 'MXHTTP', 'URL', NULL),
    (3, 'MXHTTP', 'CONNECTTIMEOUT', '5000'),
    (4, 'MXHTTP', 'READTIMEOUT', '10000'),
    (5, 'MXIFACETABLE', 'ISREMOTE', '0');

MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) KEY (MSGGROUP, MSGKEY) VALUES
    ('iface', 'invalidextsys', 'External system {0} is not known.'),
    ('iface', 'extsysnotenabled', 'External system {0} is not enabled.'),
    ('iface', 'invalidifacename', 'Enterprise service {0} is not known.'),
    ('iface', 'ifacenotenabled', 'Enterprise service {1} is not enabled for external system {0}.'),
    ('iface', 'invalidxml', 'The message is not well-formed XML.'),
    ('iface', 'wrongmessage', 'The message holds {0}, not object structure {1}.'),
    ('iface', 'invalidaction', 'Action {0} is not valid.'),
    ('iface', 'invalidattr', 'Attribute {0} is not an attribute of {1}.'),
    ('iface', 'noservidimpl', 'The request names no external system and enterprise service.'),
    ('iface', 'errorcreatesvcident', 'The service identifier could not be made.'),
    ('iface', 'error_obtain_resource', 'The resource {0} could not be obtained.'),
    ('iface', 'ejbcreateerror', 'The integration service could not be reached.'),
    ('iface', 'class_not_found', 'The endpoint has no handler.'),
    ('iface', 'classinsterror', 'The handler of the endpoint could not be made.'),
    ('iface', 'noextchannel', 'Publish channel {1} is not enabled for external system {0}.'),
    ('iface', 'noendpoint', 'Publish channel {1} of external system {0} has no endpoint.'),
    ('iface', 'invalidendpoint', 'Endpoint {0} is not known.'),
    ('iface', 'could_not_connect', 'The endpoint could not be reached.'),
    ('iface', 'could_not_send', 'The message could not be sent.'),
    ('iface', 'could_not_write', 'The message could not be written to the interface table.'),
    ('iface', 'could_not_convert_structure_to_flat', 'The message has no records for the interface table.'),
    ('iface', 'noendpointprops', 'The endpoint has no properties.'),
    ('iface', 'response_class_not_found', 'The HTTP exit class is not found.'),
    ('iface', 'could_not_instantiate_response_class', 'The HTTP exit class could not be made.'),
    ('iface', 'httperror', 'The endpoint answered {0} {1}.'),
    ('iface', 'nopubchannel', 'Publish channel {0} is not known.'),
    ('iface', 'invalidmos', 'Object structure {0} is not known.');

-- the attributes of an object that a structure's messages leave out (INTOBJFLDTYPE EXCLUDE): an
-- asset's location and parent change by a move, which its processing class makes
CREATE TABLE IF NOT EXISTS MAXINTOBJCOLS (
    MAXINTOBJCOLSID BIGINT NOT NULL PRIMARY KEY,
    INTOBJECTNAME VARCHAR(20) NOT NULL,
    OBJECTNAME VARCHAR(30) NOT NULL,
    NAME VARCHAR(50) NOT NULL,
    INTOBJFLDTYPE VARCHAR(10) NOT NULL
);
MERGE INTO MAXINTOBJCOLS (MAXINTOBJCOLSID, INTOBJECTNAME, OBJECTNAME, NAME, INTOBJFLDTYPE) KEY (MAXINTOBJCOLSID) VALUES
    (1, 'MXASSET', 'ASSET', 'LOCATION', 'EXCLUDE'),
    (2, 'MXASSET', 'ASSET', 'PARENT', 'EXCLUDE'),
    (3, 'MXASSET', 'ASSET', 'NEWSITE', 'EXCLUDE');
-- where an asset moves to (a move asked by a message)
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, PERSISTENT) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('ASSET', 'NEWLOCATION', 311, 'UPPER', 12, 0, 0),
    ('ASSET', 'NEWPARENT', 312, 'UPPER', 12, 0, 0);
MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) KEY (MSGGROUP, MSGKEY) VALUES
    ('iface', 'doesntexist', 'Record {1} of {0} does not exist.'),
    ('iface', 'alreadyexist', 'Record {1} of {0} already exists.'),
    ('iface', 'invalidoperator', 'Operator {0} is not valid.'),
    ('iface', 'invalidnumber', 'Value {0} is not valid.'),
    ('iface', 'invalidservice', 'Service {0} is not known.'),
    ('iface', 'actionfailed', 'The service could not be run.'),
    ('iface', 'nokeys', 'Object {0} has no key attributes.'),
    ('iface', 'noifacetable', 'Interface table {0} is not there.');

-- the JMS endpoint: a queue of the broker that runs in this process (vm://)
MERGE INTO MAXEXTSYSTEM (MAXEXTSYSTEMID, EXTSYSNAME, ENABLED, ENDPOINTNAME) KEY (MAXEXTSYSTEMID) VALUES
    (4, 'EXTJMS', 1, 'MXJMS');
MERGE INTO MAXEXTIFACEIN (MAXEXTIFACEINID, EXTSYSNAME, IFACENAME, ENABLED) KEY (MAXEXTIFACEINID) VALUES
    (4, 'EXTJMS', 'MXASSETIN', 1);
MERGE INTO MAXEXTIFACEOUT (MAXEXTIFACEOUTID, EXTSYSNAME, IFACENAME, ENDPOINTNAME, ENABLED) KEY (MAXEXTIFACEOUTID) VALUES
    (3, 'EXTJMS', 'MXASSETINTERFACE', 'MXJMS', 0);
MERGE INTO MAXENDPOINT (MAXENDPOINTID, ENDPOINTNAME, HANDLERNAME) KEY (MAXENDPOINTID) VALUES
    (3, 'MXJMS', 'JMS');
MERGE INTO MAXENDPOINTDTL (MAXENDPOINTDTLID, ENDPOINTNAME, PROPERTY, VALUE) KEY (MAXENDPOINTDTLID) VALUES
    (6, 'MXJMS', 'CONTEXTFACTORY', 'org.apache.activemq.jndi.ActiveMQInitialContextFactory'),
    (7, 'MXJMS', 'PROVIDERURL', 'vm://maximo?broker.persistent=false&jms.redeliveryPolicy.maximumRedeliveries=-1'),
    (8, 'MXJMS', 'CONFACTORYJNDINAME', 'ConnectionFactory'),
    (9, 'MXJMS', 'DESTJNDINAME', 'dynamicQueues/mif.cqout');
MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) KEY (MSGGROUP, MSGKEY) VALUES
    ('iface', 'jmssystemerr', 'The JMS destination could not be reached.'),
    ('iface', 'errorsendingmessage', 'The message could not be put on {0}.'),
    ('iface', 'errorgettingmessage', 'The message could not be taken from {0}.'),
    ('iface', 'noqueue', 'No JMS endpoint has the queue {0}.');

-- the messages of the web service deployers, the servlets and the JMS and XML utilities
MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) KEY (MSGGROUP, MSGKEY) VALUES
    ('iface', 'WSAlreadyDeployed', 'Web service {0} is already deployed.'),
    ('iface', 'WSCreatedJAXWS', 'Web service {0} is a JAX-WS service: it must be deployed in the application server container.'),
    ('iface', 'WSNotDeployed', 'Web service {0} is not deployed.'),
    ('iface', 'axisfault', 'The Axis2 engine cannot deploy or undeploy the web service.'),
    ('iface', 'bytetostringerror', 'The XML text cannot be converted with the character encoding {0}.'),
    ('iface', 'cannotcreatedir', 'The axis2 folder cannot be created in the integration global directory.'),
    ('iface', 'compressionerror', 'The message cannot be compressed.'),
    ('iface', 'createxmlerror', 'The XML of the object structure cannot be written.'),
    ('iface', 'datatomsgerror', 'The data cannot be converted into a JMS message.'),
    ('iface', 'decompresserror', 'The message cannot be decompressed.'),
    ('iface', 'invalid_resource', 'Resource {0} is not valid: request /wsdl/ or /schema/ followed by a name.'),
    ('iface', 'invalidrecmode', 'The JMS receive mode {0} is not valid: use 1 (no wait) or 2 (wait).'),
    ('iface', 'ioerror', 'The XML file cannot be read.'),
    ('iface', 'ioexception', 'The web service data or configuration cannot be read or written.'),
    ('iface', 'load_axisfile', 'The web service configuration file {0} cannot be found.'),
    ('iface', 'msgtodataerror', 'The data cannot be read from the JMS message.'),
    ('iface', 'nofile', 'The XML file cannot be found or opened.'),
    ('iface', 'noproducersavailable', 'No JMS producer is available to send the message.'),
    ('iface', 'servlet_no_req', 'The web service request is empty.'),
    ('iface', 'servlet_no_xmldata', 'The web service request has no XML data.'),
    ('iface', 'unsupportedmessageformat', 'The JMS message format is not supported: only bytes messages can be read.'),
    ('iface', 'url_encoding_error', 'The URL cannot be encoded in UTF-8.'),
    ('dm', 'ParseXMLError', 'The XML element cannot be converted to text.'),
    ('system', 'major', 'A major error occurred: see the log of the server for details.');
