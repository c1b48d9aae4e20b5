package psdi.mbo;

import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * A cache that the server keeps under its name and tells to reload.
 */
public interface MaximoCache
{
    public String getName();

    public void init() throws MXException;

    public void init(MXServer mxs) throws MXException;

    public void reload() throws MXException;

    public void reload(String key) throws MXException;
}
