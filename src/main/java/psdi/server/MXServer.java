package psdi.server;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Properties;

import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.FixedLoggers;

/**
 * The server of the business objects: started once from the program's properties, it opens
 * the database and hands out what the rest of the program works through.
 */
public class MXServer implements FixedLoggers
{
    private static MXServer mxServer = null;

    private final Properties config;
    private final String name;
    private DBManager dbManager;
    private boolean destroyed = false;

    private MXServer(Properties config)
    {
        this.config = config;
        this.name = config.getProperty("mxe.name", "MXServer");
    }

    /**
     * Starts the server from its properties, opening the database and creating its schema on
     * the first start. A server already started and not destroyed is returned as it is.
     */
    public static synchronized MXServer start(Properties config) throws MXException
    {
        if (mxServer != null && !mxServer.destroyed)
            return mxServer;
        MXServer server = new MXServer(config);
        server.dbManager = new DBManager(config);
        server.dbManager.init();
        mxServer = server;
        if (MAXIMOLOGGER.isInfoEnabled())
            MAXIMOLOGGER.info("The " + server.name + " server started on " + server.getDatabaseProductName()
                + " at " + config.getProperty("mxe.db.url"));
        return server;
    }

    /**
     * The started server; a RemoteException when none is started, as no server answers.
     */
    public static MXServer getMXServer() throws RemoteException
    {
        MXServer server = mxServer;
        if (server == null)
            throw new RemoteException("The server is not started");
        return server;
    }

    /**
     * Shuts the server down: its connections are closed, it opens no more, and a new start
     * makes a new server.
     */
    public void destroy()
    {
        synchronized (MXServer.class)
        {
            destroyed = true;
        }
        dbManager.destroy();
        if (MAXIMOLOGGER.isInfoEnabled())
            MAXIMOLOGGER.info("The " + name + " server stopped");
    }

    public Properties getConfig()
    {
        return config;
    }

    public String getProperty(String propName)
    {
        return config.getProperty(propName);
    }

    public String getName()
    {
        return name;
    }

    /**
     * The address the server is bound to in an RMI registry; this server is reached in its own
     * process and bound to none, so there is none.
     */
    public String getURL()
    {
        return null;
    }

    /**
     * The name and version of the servlet container the server runs in, read from the
     * container's own classes, or Unknown when it cannot be told.
     */
    public String getAppServerNameandVersion()
    {
        try
        {
            Class<?> jetty = Class.forName("org.eclipse.jetty.util.Jetty");
            return "Jetty " + jetty.getField("VERSION").get(null);
        }
        catch (Exception e)
        {
            return "Unknown";
        }
    }

    public DBManager getDBManager()
    {
        return dbManager;
    }

    /**
     * The database's current date and time.
     */
    public Date getDate() throws MXException
    {
        return new Date(dbManager.getDatabaseDate().getTime());
    }

    public String getDatabaseProductName() throws MXException
    {
        return dbManager.getDatabaseProductName();
    }
}
