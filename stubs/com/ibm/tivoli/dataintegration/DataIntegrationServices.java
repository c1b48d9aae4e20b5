// Stand-in for outside code: a console's data integration service type that no package registry serves.
package com.ibm.tivoli.dataintegration;

import java.sql.Connection;

/**
 * The console's data integration services on their database, which map a product's resource
 * names to the common data model's; a plain holder of its connection here.
 */
public class DataIntegrationServices
{
    private Connection connection;

    public DataIntegrationServices()
    {
    }

    public void init(Connection connection, Object config, Object user, Object password, Object options)
    {
        this.connection = connection;
    }
}
