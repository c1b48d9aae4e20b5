package psdi.mbo;

import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * A cache that the server keeps under its name and tells to reload.
 */
public interface MaximoCache
{
    public String getName();

    /**
     * Called by the default init(MXServer); an implementation that overrides that method is not
     * loaded through this one unless it calls it.
     */
    public void init() throws MXException;

    /**
     * Initialises the cache for the server; a cache that needs nothing of the server loads as
     * init does.
     */
    public default void init(MXServer mxs) throws MXException
    {
        init();
    }

    public void reload() throws MXException;

    public void reload(String key) throws MXException;
}
