-- The application designer (psdi.webclient.beans.designer.DesignerAppBean): its records are the
-- applications; the properties of the control selected on its canvas are one record in memory
-- (ControlPropertiesBean)
MERGE INTO MAXAPPS (APP, MAINTBNAME, DESCRIPTION) KEY (APP) VALUES ('DESIGNER', 'MAXAPPS', 'Application Designer');
MERGE INTO SIGOPTION (APP, OPTIONNAME, DESCRIPTION) KEY (APP, OPTIONNAME) VALUES
    ('DESIGNER', 'READ', 'Access to Application Designer');
MERGE INTO APPLICATIONAUTH (GROUPNAME, APP, OPTIONNAME) KEY (GROUPNAME, APP, OPTIONNAME) VALUES
    ('MAXADMIN', 'DESIGNER', 'READ');
MERGE INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME, UNIQUECOLUMNNAME) KEY (OBJECTNAME) VALUES
    ('CONTROLPROPS', 'psdi.mbo.PlainMboSet', NULL, NULL, NULL);
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, PERSISTENT, DEFAULTVALUE, DOMAINID, CLASSNAME) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('CONTROLPROPS', 'ID', 1, 'ALN', 100, 0, 0, NULL, NULL, NULL),
    ('CONTROLPROPS', 'LABEL', 2, 'ALN', 254, 0, 0, NULL, NULL, NULL),
    ('CONTROLPROPS', 'DATAATTRIBUTE', 3, 'ALN', 100, 0, 0, NULL, NULL, NULL),
    ('CONTROLPROPS', 'INPUTMODE', 4, 'ALN', 30, 0, 0, NULL, NULL, NULL),
    ('CONTROLPROPS', 'SIGOPTION', 5, 'UPPER', 25, 0, 0, NULL, NULL, NULL),
    ('CONTROLPROPS', 'APP', 6, 'UPPER', 10, 0, 0, NULL, NULL, NULL);
-- the security groups that hold the control's signature option (ConditionalPropertiesBean)
MERGE INTO MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) KEY (PARENT, NAME) VALUES
    ('SECURITYGROUPS', 'CONTROLPROPS', 'APPLICATIONAUTH', 'app = :app and optionname = :sigoption');
MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) KEY (MSGGROUP, MSGKEY) VALUES
    ('designer', 'nocontrol', 'The canvas has no control {0}.'),
    ('designer', 'noproperty', 'Property {0} is not a property of a {1} control.');
