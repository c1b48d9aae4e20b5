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
