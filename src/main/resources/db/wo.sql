-- The applications of the beans of psdi/webclient/beans/workorder (work order tracking,
-- activities, changes, releases, quick reporting): the columns, objects and relationships that
-- their presentations and business objects read, and the work orders they open on.

ALTER TABLE WORKORDER ADD COLUMN IF NOT EXISTS ISTASK INTEGER DEFAULT 0 NOT NULL;
ALTER TABLE WORKORDER ADD COLUMN IF NOT EXISTS ORIGRECORDID VARCHAR(10);
ALTER TABLE WORKORDER ADD COLUMN IF NOT EXISTS ORIGRECORDCLASS VARCHAR(16);
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, PERSISTENT, DEFAULTVALUE, DOMAINID, CLASSNAME, TITLE) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('WORKORDER', 'ISTASK', 1001, 'YORN', 0, 1, 1, '0', NULL, NULL, 'Is Task'),
    ('WORKORDER', 'ORIGRECORDID', 1002, 'UPPER', 10, 0, 1, NULL, NULL, NULL, 'Originating Record'),
    ('WORKORDER', 'ORIGRECORDCLASS', 1003, 'UPPER', 16, 0, 1, NULL, 'WOCLASS', NULL, 'Originating Class');
UPDATE MAXATTRIBUTE SET DOMAINID = 'WOCLASS' WHERE OBJECTNAME = 'WORKORDER' AND ATTRIBUTENAME = 'WOCLASS';
MERGE INTO SYNONYMDOMAIN (DOMAINID, MAXVALUE, VALUE, DEFAULTS) KEY (DOMAINID, VALUE) VALUES
    ('WOCLASS', 'WORKORDER', 'WORKORDER', 1),
    ('WOCLASS', 'ACTIVITY', 'ACTIVITY', 1),
    ('WOCLASS', 'CHANGE', 'CHANGE', 1),
    ('WOCLASS', 'RELEASE', 'RELEASE', 1);

-- Planned labor and tools of a work order
CREATE TABLE WPLABOR (
    WPLABORID BIGINT NOT NULL PRIMARY KEY,
    WONUM VARCHAR(10),
    SITEID VARCHAR(8),
    CRAFT VARCHAR(12),
    LABORCODE VARCHAR(12),
    QUANTITY INTEGER,
    LABORHRS DOUBLE
);
CREATE TABLE WPTOOL (
    WPTOOLID BIGINT NOT NULL PRIMARY KEY,
    WONUM VARCHAR(10),
    SITEID VARCHAR(8),
    ITEMNUM VARCHAR(30),
    ITEMQTY INTEGER,
    HOURS DOUBLE
);

MERGE INTO MAXOBJECT (OBJECTNAME, CLASSNAME, ENTITYNAME, SERVICENAME, UNIQUECOLUMNNAME) KEY (OBJECTNAME) VALUES
    ('WOACTIVITY', 'psdi.app.workorder.WOSet', 'WORKORDER', NULL, 'WORKORDERID'),
    ('WOCHANGE', 'psdi.app.workorder.WOSet', 'WORKORDER', NULL, 'WORKORDERID'),
    ('WORELEASE', 'psdi.app.workorder.WOSet', 'WORKORDER', NULL, 'WORKORDERID'),
    ('WOCHANGESTATUS', 'psdi.app.workorder.virtual.WOChangeStatusSet', NULL, NULL, NULL),
    ('WPLABOR', 'psdi.app.workorder.WPLaborSet', 'WPLABOR', NULL, 'WPLABORID'),
    ('WPTOOL', 'psdi.app.workorder.WPToolSet', 'WPTOOL', NULL, 'WPTOOLID'),
    ('SYNONYMDOMAIN', 'psdi.mbo.PlainMboSet', 'SYNONYMDOMAIN', NULL, NULL);
MERGE INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, PERSISTENT, DEFAULTVALUE, DOMAINID, CLASSNAME, TITLE) KEY (OBJECTNAME, ATTRIBUTENAME) VALUES
    ('WOCHANGESTATUS', 'STATUS', 1, 'UPPER', 16, 0, 0, NULL, 'WOSTATUS', NULL, 'New Status'),
    ('WOCHANGESTATUS', 'STATDATE', 2, 'DATETIME', 0, 0, 0, NULL, NULL, NULL, 'Status Date'),
    ('WOCHANGESTATUS', 'MEMO', 3, 'ALN', 50, 0, 0, NULL, NULL, NULL, 'Memo'),
    ('WOCHANGESTATUS', 'WOSTATUS', 4, 'UPPER', 16, 0, 0, NULL, 'WOSTATUS', NULL, 'Status'),
    ('WOCHANGESTATUS', 'SINGLEWO', 5, 'ALN', 1, 0, 0, NULL, NULL, NULL, NULL),
    ('WOCHANGESTATUS', 'PRINTREPORT', 6, 'YORN', 0, 0, 0, '0', NULL, NULL, 'Print Report'),
    ('WOCHANGESTATUS', 'ASYNC', 7, 'YORN', 0, 0, 0, '0', NULL, NULL, 'Queue Report'),
    ('WOCHANGESTATUS', 'REPORTNAME', 8, 'ALN', 254, 0, 0, NULL, NULL, NULL, 'Report'),
    ('WPLABOR', 'WPLABORID', 1, 'BIGINT', 0, 1, 1, NULL, NULL, NULL, NULL),
    ('WPLABOR', 'WONUM', 2, 'UPPER', 10, 0, 1, NULL, NULL, NULL, 'Work Order'),
    ('WPLABOR', 'SITEID', 3, 'UPPER', 8, 0, 1, NULL, NULL, NULL, 'Site'),
    ('WPLABOR', 'CRAFT', 4, 'UPPER', 12, 0, 1, NULL, NULL, NULL, 'Craft'),
    ('WPLABOR', 'LABORCODE', 5, 'UPPER', 12, 0, 1, NULL, NULL, NULL, 'Labor'),
    ('WPLABOR', 'QUANTITY', 6, 'INTEGER', 0, 0, 1, '1', NULL, NULL, 'Quantity'),
    ('WPLABOR', 'LABORHRS', 7, 'FLOAT', 0, 0, 1, NULL, NULL, NULL, 'Hours'),
    ('WPTOOL', 'WPTOOLID', 1, 'BIGINT', 0, 1, 1, NULL, NULL, NULL, NULL),
    ('WPTOOL', 'WONUM', 2, 'UPPER', 10, 0, 1, NULL, NULL, NULL, 'Work Order'),
    ('WPTOOL', 'SITEID', 3, 'UPPER', 8, 0, 1, NULL, NULL, NULL, 'Site'),
    ('WPTOOL', 'ITEMNUM', 4, 'UPPER', 30, 0, 1, NULL, NULL, NULL, 'Tool'),
    ('WPTOOL', 'ITEMQTY', 5, 'INTEGER', 0, 0, 1, '1', NULL, NULL, 'Quantity'),
    ('WPTOOL', 'HOURS', 6, 'FLOAT', 0, 0, 1, NULL, NULL, NULL, 'Hours'),
    ('SYNONYMDOMAIN', 'DOMAINID', 1, 'UPPER', 18, 1, 1, NULL, NULL, NULL, 'Domain'),
    ('SYNONYMDOMAIN', 'MAXVALUE', 2, 'UPPER', 50, 1, 1, NULL, NULL, NULL, 'Internal Value'),
    ('SYNONYMDOMAIN', 'VALUE', 3, 'UPPER', 50, 1, 1, NULL, NULL, NULL, 'Value'),
    ('SYNONYMDOMAIN', 'DEFAULTS', 4, 'YORN', 0, 1, 1, '0', NULL, NULL, 'Default');
-- children (tasks among them), tasks, plans and the change status dialog of a work order
MERGE INTO MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) KEY (PARENT, NAME) VALUES
    ('CHILDREN', 'WORKORDER', 'WORKORDER', 'parent = :wonum and siteid = :siteid'),
    ('WOACTIVITY', 'WORKORDER', 'WORKORDER', 'parent = :wonum and siteid = :siteid and istask = 1'),
    ('WPLABOR', 'WORKORDER', 'WPLABOR', 'wonum = :wonum and siteid = :siteid'),
    ('WPTOOL', 'WORKORDER', 'WPTOOL', 'wonum = :wonum and siteid = :siteid'),
    ('WOCHANGESTATUS', 'WORKORDER', 'WOCHANGESTATUS', '1=1'),
    ('WOSTATUS', 'WORKORDER', 'WOSTATUS', 'wonum = :wonum and siteid = :siteid');
-- the objects of one class of work take the attributes and relationships of WORKORDER
INSERT INTO MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, ATTRIBUTENO, MAXTYPE, LENGTH, REQUIRED, PERSISTENT, DEFAULTVALUE, DOMAINID, CLASSNAME, TITLE)
    SELECT O.OBJECTNAME, A.ATTRIBUTENAME, A.ATTRIBUTENO, A.MAXTYPE, A.LENGTH, A.REQUIRED, A.PERSISTENT, A.DEFAULTVALUE, A.DOMAINID, A.CLASSNAME, A.TITLE
    FROM MAXATTRIBUTE A, MAXOBJECT O WHERE A.OBJECTNAME = 'WORKORDER' AND O.OBJECTNAME IN ('WOACTIVITY', 'WOCHANGE', 'WORELEASE');
INSERT INTO MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE)
    SELECT R.NAME, O.OBJECTNAME, R.CHILD, R.WHERECLAUSE
    FROM MAXRELATIONSHIP R, MAXOBJECT O WHERE R.PARENT = 'WORKORDER' AND O.OBJECTNAME IN ('WOACTIVITY', 'WOCHANGE', 'WORELEASE');

MERGE INTO MAXAPPS (APP, MAINTBNAME, DESCRIPTION) KEY (APP) VALUES
    ('WOTRACK', 'WORKORDER', 'Work Order Tracking'),
    ('ACTIVITY', 'WOACTIVITY', 'Activities'),
    ('CHANGE', 'WOCHANGE', 'Changes'),
    ('RELEASE', 'WORELEASE', 'Releases'),
    ('QUICKREP', 'WORKORDER', 'Quick Reporting');
MERGE INTO SIGOPTION (APP, OPTIONNAME, DESCRIPTION) KEY (APP, OPTIONNAME) VALUES
    ('WOTRACK', 'READ', 'Access to Work Order Tracking'),
    ('WOTRACK', 'SAVE', 'Save Work Order'),
    ('WOTRACK', 'INSERT', 'New Work Order'),
    ('WOTRACK', 'STATUS', 'Change Status'),
    ('ACTIVITY', 'READ', 'Access to Activities'),
    ('ACTIVITY', 'SAVE', 'Save Activity'),
    ('CHANGE', 'READ', 'Access to Changes'),
    ('CHANGE', 'SAVE', 'Save Change'),
    ('CHANGE', 'CREATECHANGE', 'Create Change'),
    ('RELEASE', 'READ', 'Access to Releases'),
    ('RELEASE', 'SAVE', 'Save Release'),
    ('RELEASE', 'CREATERELEASE', 'Create Release'),
    ('QUICKREP', 'READ', 'Access to Quick Reporting'),
    ('QUICKREP', 'SAVE', 'Save Work Order'),
    ('QUICKREP', 'INSERT', 'New Work Order');
MERGE INTO APPLICATIONAUTH (GROUPNAME, APP, OPTIONNAME) KEY (GROUPNAME, APP, OPTIONNAME) VALUES
    ('MAXADMIN', 'WOTRACK', 'READ'),
    ('MAXADMIN', 'WOTRACK', 'SAVE'),
    ('MAXADMIN', 'WOTRACK', 'INSERT'),
    ('MAXADMIN', 'WOTRACK', 'STATUS'),
    ('MAXADMIN', 'ACTIVITY', 'READ'),
    ('MAXADMIN', 'ACTIVITY', 'SAVE'),
    ('MAXADMIN', 'CHANGE', 'READ'),
    ('MAXADMIN', 'CHANGE', 'SAVE'),
    ('MAXADMIN', 'CHANGE', 'CREATECHANGE'),
    ('MAXADMIN', 'RELEASE', 'READ'),
    ('MAXADMIN', 'RELEASE', 'SAVE'),
    ('MAXADMIN', 'RELEASE', 'CREATERELEASE'),
    ('MAXADMIN', 'QUICKREP', 'READ'),
    ('MAXADMIN', 'QUICKREP', 'SAVE'),
    ('MAXADMIN', 'QUICKREP', 'INSERT');
MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) KEY (MSGGROUP, MSGKEY) VALUES
    ('workorder', 'WOClosedOrCancelled', 'Work order {0} is closed or cancelled; its status cannot change.'),
    ('workorder', 'WOCompleted', 'Work order {0} is completed; it can only be closed.'),
    ('workorder', 'CannotCancelStartedWO', 'Work order {0} has started and cannot be cancelled.'),
    ('workorder', 'CannotEditPlans', 'The {0} plans of work order {1} cannot change in status {2}.'),
    ('workorder', 'WPItemEdit', 'The plans of {2} {0} cannot be edited in status {1}.'),
    ('workorder', 'StatusChangeSuccess', 'The status was changed.'),
    ('workorder', 'UnsavedNoUsage', 'Save work order {0} first.'),
    ('workorder', 'CannotBeOwnParent', 'Work order {0} cannot be its own parent.'),
    ('workorder', 'NoAssignmentForAssignLabor', 'There is no assignment to assign labor to.'),
    ('workorder', 'NoAssignmentForCompletion', 'There is no assignment to complete.'),
    ('workorder', 'ActualsAppr', 'You may not add actuals to this work order.'),
    ('workorder', 'reqdsiteforactuals', 'The work order needs a site for actuals.'),
    ('system', 'StatusChangeNotAllowed', 'No status change is allowed for the record.'),
    ('system', 'samestatus', 'The record already has status {0}.'),
    ('woclass', 'WORKORDER', 'work order'),
    ('woclass', 'ACTIVITY', 'activity'),
    ('woclass', 'CHANGE', 'change'),
    ('woclass', 'RELEASE', 'release');

-- A parent work order with a child work order and a task, a closed one, a change and labor
INSERT INTO WORKORDER (WORKORDERID, WONUM, DESCRIPTION, STATUS, STATUSDATE, PARENT, SITEID, WOCLASS, HISTORYFLAG, ISTASK) VALUES
    (10901, 'WO10901', 'Overhaul the boiler', 'WAPPR', CURRENT_TIMESTAMP, NULL, 'MAINSITE', 'WORKORDER', 0, 0),
    (10902, 'WO10902', 'Replace the burner', 'WAPPR', CURRENT_TIMESTAMP, 'WO10901', 'MAINSITE', 'WORKORDER', 0, 0),
    (10903, 'WO10903', 'Test the burner', 'WAPPR', CURRENT_TIMESTAMP, 'WO10901', 'MAINSITE', 'WORKORDER', 0, 1),
    (10904, 'WO10904', 'Old chimney sweep', 'CLOSE', CURRENT_TIMESTAMP, NULL, 'MAINSITE', 'WORKORDER', 1, 0),
    (10905, 'WO10905', 'Upgrade the controller', 'WAPPR', CURRENT_TIMESTAMP, NULL, 'MAINSITE', 'CHANGE', 0, 0),
    (10906, 'WO10906', 'Roll out the controller', 'WAPPR', CURRENT_TIMESTAMP, NULL, 'MAINSITE', 'RELEASE', 0, 0),
    (10907, 'WO10907', 'Inspect the valves', 'WAPPR', CURRENT_TIMESTAMP, NULL, 'MAINSITE', 'ACTIVITY', 0, 0);
INSERT INTO LABORCRAFTRATE (LABORCRAFTRATEID, LABORCODE, CRAFT, SKILLLEVEL, ORGID) VALUES
    (10911, 'WILSON', 'ELECT', NULL, 'MAINORG');
-- Assignments to complete: on an approved work order, and on one waiting for approval
INSERT INTO WORKORDER (WORKORDERID, WONUM, DESCRIPTION, STATUS, STATUSDATE, PARENT, SITEID, WOCLASS, HISTORYFLAG, ISTASK) VALUES
    (10908, 'WO10908', 'Rewire the pump motor', 'APPR', CURRENT_TIMESTAMP, NULL, 'MAINSITE', 'WORKORDER', 0, 0),
    (10909, 'WO10909', 'Paint the pump room', 'WAPPR', CURRENT_TIMESTAMP, NULL, 'MAINSITE', 'WORKORDER', 0, 0);
INSERT INTO ASSIGNMENT (ASSIGNMENTID, WONUM, SITEID, ORGID, LABORCODE, CRAFT, STATUS, LABORHRS, SCHEDULEDATE) VALUES
    (10921, 'WO10908', 'MAINSITE', 'MAINORG', 'WILSON', 'ELECT', 'ASSIGNED', 2, TIMESTAMP '2024-03-01 08:00:00'),
    (10922, 'WO10909', 'MAINSITE', 'MAINORG', 'WILSON', 'ELECT', 'ASSIGNED', 2, TIMESTAMP '2024-03-01 08:00:00');
-- An assignment whose labor is reported with the hours from its start to its finish
INSERT INTO WORKORDER (WORKORDERID, WONUM, DESCRIPTION, STATUS, STATUSDATE, PARENT, SITEID, WOCLASS, HISTORYFLAG, ISTASK) VALUES
    (10912, 'WO10912', 'Rewire the fan motor', 'APPR', CURRENT_TIMESTAMP, NULL, 'MAINSITE', 'WORKORDER', 0, 0);
INSERT INTO ASSIGNMENT (ASSIGNMENTID, WONUM, SITEID, ORGID, LABORCODE, CRAFT, STATUS, LABORHRS, SCHEDULEDATE) VALUES
    (10923, 'WO10912', 'MAINSITE', 'MAINORG', 'WILSON', 'ELECT', 'ASSIGNED', 3, TIMESTAMP '2024-03-01 08:00:00');
MERGE INTO MAXMESSAGES (MSGGROUP, MSGKEY, VALUE) KEY (MSGGROUP, MSGKEY) VALUES
    ('workorder', 'AssignmentOnUnapprovedWorkorder', 'An assignment of a work order waiting for approval cannot be completed.'),
    ('workorder', 'AlreadyCompletedAssignment', 'The assignment is already completed.'),
    ('workorder', 'CompleteAssignment', 'Only an assigned or started assignment can be completed.');
-- A work order to take another as its child
INSERT INTO WORKORDER (WORKORDERID, WONUM, DESCRIPTION, STATUS, STATUSDATE, PARENT, SITEID, WOCLASS, HISTORYFLAG, ISTASK) VALUES
    (10910, 'WO10910', 'Service the compressor', 'WAPPR', CURRENT_TIMESTAMP, NULL, 'MAINSITE', 'WORKORDER', 0, 0),
    (10911, 'WO10911', 'Drain the compressor tank', 'WAPPR', CURRENT_TIMESTAMP, NULL, 'MAINSITE', 'WORKORDER', 0, 0);
