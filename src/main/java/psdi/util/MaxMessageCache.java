package psdi.util;

import java.rmi.RemoteException;

/**
 * The program's messages (MAXMESSAGES) by group and key.
 */
public class MaxMessageCache
{
    private static final MaxMessageCache cache = new MaxMessageCache();

    public static MaxMessageCache getCache()
    {
        return cache;
    }

    /**
     * The message of the group and key, as the log and the user read it.
     */
    public MaxMessage getTaggedMessage(String group, String key) throws MXException, RemoteException
    {
        return Resolver.getResolver().getMessage(group, key);
    }
}
