package psdi.iface.mic;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.mbo.MaximoCache;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * A cache of integration definitions read from the program's tables, by upper-case name. It is
 * read on first use and again after the server reloads it (MXServer.reloadMaximoCache with its
 * name), as a change of the definitions asks for, or after the server is started again.
 */
abstract class MicCache<T> implements MaximoCache
{
    private Map<String, T> entries = null;
    /**
     * The server the cache is registered with. Finding a different server running means the
     * entries belong to the old one, so they are dropped and read again.
     */
    private MXServer server = null;

    protected MicCache()
    {
    }

    // kept by the server running now (a server started again reads the definitions again)
    private void register()
    {
        try
        {
            MXServer now = MXServer.getMXServer();
            if (now != server)
            {
                now.addToMaximoCache(getName(), this);
                server = now;
                entries = null;
            }
        }
        catch (RemoteException e)
        {
            // On failure, server is left as it was, so the next get tries to register again.
            MicUtil.INTEGRATIONLOGGER.error("Cache " + getName() + " is not registered", e);
        }
    }

    /**
     * Reads every entry, by upper-case name.
     */
    protected abstract Map<String, T> load() throws MXException;

    protected synchronized T get(String name)
    {
        if (name == null)
            return null;
        register();
        if (entries == null)
        {
            try
            {
                // If loading fails, entries stay null. This call answers null and the next get
                // reads again.
                entries = load();
            }
            catch (MXException e)
            {
                MicUtil.INTEGRATIONLOGGER.error("Cache " + getName() + " could not be read", e);
                return null;
            }
        }
        // Keys are upper-case, so the lookup ignores case.
        return entries.get(name.toUpperCase());
    }

    /**
     * Every entry.
     */
    protected synchronized java.util.Collection<T> all()
    {
        get("");
        // get("") only forces registration and loading. entries is still null where loading
        // failed, which gives an empty list. The list is a fresh copy for the caller.
        return entries == null ? java.util.Collections.<T>emptyList() : new java.util.ArrayList<T>(entries.values());
    }

    protected static <V> Map<String, V> map()
    {
        return new HashMap<String, V>();
    }

    public void init() throws MXException
    {
    }

    public synchronized void reload() throws MXException
    {
        entries = null;
    }

    /**
     * Any key reloads the whole cache.
     */
    public void reload(String key) throws MXException
    {
        reload();
    }
}
