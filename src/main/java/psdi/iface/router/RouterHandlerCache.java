/*
 * Maps each handler name from MAXHANDLER to its class, reading the table on the first lookup and
 * keeping the map until it is cleared. getInstance registers the single instance with the running
 * server's cache. When the server object differs from the one it registered with, it registers
 * again and drops the map. reload empties the map, so the next getHandlerClass reads the table
 * again.
 */
package psdi.iface.router;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The handlers (MAXHANDLER): the class of each handler name.
 */
public class RouterHandlerCache implements MaximoCache
{
    private static RouterHandlerCache instance;
    private Map<String, String> classes;
    private MXServer server;

    private RouterHandlerCache()
    {
    }

    public static synchronized RouterHandlerCache getInstance()
    {
        if (instance == null)
            instance = new RouterHandlerCache();
        try
        {
            // kept by the server running now, read again for a server started again
            MXServer now = MXServer.getMXServer();
            // On the first call the stored server is null, so registration always happens once.
            if (now != instance.server)
            {
                now.addToMaximoCache(instance.getName(), instance);
                instance.server = now;
                instance.classes = null;
            }
        }
        catch (RemoteException e)
        {
            MicUtil.INTEGRATIONLOGGER.error("Cache HANDLER is not registered", e);
        }
        return instance;
    }

    public String getName()
    {
        return "HANDLER";
    }

    /**
     * The class of the handler, or null where no handler has the name.
     */
    public synchronized String getHandlerClass(String handlerName)
    {
        if (handlerName == null)
            return null;
        if (classes == null)
        {
            Map<String, String> read = new HashMap<String, String>();
            try
            {
                for (Map<String, Object> row : MicUtil.select("select handlername, handlerclass from maxhandler"))
                    read.put(((String) row.get("HANDLERNAME")).toUpperCase(), (String) row.get("HANDLERCLASS"));
            }
            catch (MXException e)
            {
                // The map stays null after a failure, so the next lookup reads the table again.
                MicUtil.INTEGRATIONLOGGER.error("Handlers could not be read", e);
                return null;
            }
            classes = read;
        }
        // Keys are upper-cased, so a name given as myHandler finds MYHANDLER.
        return classes.get(handlerName.toUpperCase());
    }

    public void init() throws MXException
    {
    }

    public synchronized void reload() throws MXException
    {
        classes = null;
    }

    /**
     * Any key clears the whole map.
     */
    public void reload(String key) throws MXException
    {
        reload();
    }
}
