-- The program's tables, created on the first start.
CREATE TABLE MAXVARS (
    VARNAME VARCHAR(18) NOT NULL PRIMARY KEY,
    VARVALUE VARCHAR(254)
);
