-- Export of applications' presentations (psdi.webclient.beans.designer.ExportSysBean), granted
-- to the administrators
MERGE INTO MAXAPPS (APP, MAINTBNAME, DESCRIPTION) KEY (APP) VALUES ('EXPORTSYS', 'MAXAPPS', 'Export Application Definitions');
MERGE INTO SIGOPTION (APP, OPTIONNAME, DESCRIPTION) KEY (APP, OPTIONNAME) VALUES
    ('EXPORTSYS', 'READ', 'Access to Export Application Definitions');
MERGE INTO APPLICATIONAUTH (GROUPNAME, APP, OPTIONNAME) KEY (GROUPNAME, APP, OPTIONNAME) VALUES
    ('MAXADMIN', 'EXPORTSYS', 'READ');
