package psdi.server;

import java.sql.Connection;

import psdi.security.ConnectionKey;

/**
 * A database connection as DBManager hands it out: the JDBC connection, with the key it was
 * taken for and the database's own id of its session.
 */
public interface ConRef extends Connection
{
    /**
     * The id is read once, when DBManager opens the connection, and is empty where the query gives
     * no row.
     */
    public String getSPID();

    public ConnectionKey getConnectionKey();
}
