package psdi.server;

import java.rmi.RemoteException;

import psdi.mbo.MaxMessage;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * The messages of the program (MAXMESSAGES), by group and key, read for the user.
 */
public class MaxMessageCache
{
    private final MXServer server;

    MaxMessageCache(MXServer server)
    {
        this.server = server;
    }

    /**
     * The message, or one whose text is group#key where there is none.
     */
    public MaxMessage getMessage(String group, String key, UserInfo userInfo) throws MXException, RemoteException
    {
        MboSetRemote messages = server.getMboSet("MAXMESSAGES", userInfo);
        MaxMessage message = messages.getMaxMessage(group, key);
        messages.close();
        // A missing message never fails the caller. It gets placeholder text made of group and
        // key, e.g. group system and key sql give system#sql, in the user's language.
        if (message == null)
        {
            message = new MaxMessage(userInfo.getLangCode());
            message.setGroup(group);
            message.setKey(key);
            message.setValue(group + "#" + key);
        }
        return message;
    }

    /**
     * The message with its markup, as a message box shows it: the same text here.
     */
    public MaxMessage getTaggedMessage(String group, String key, UserInfo userInfo) throws MXException, RemoteException
    {
        // Returns the same object as getMessage; no markup is added here.
        return getMessage(group, key, userInfo);
    }

    /**
     * The message with its markup, in the server's language, as the server's own work reports it.
     */
    public psdi.util.MaxMessage getTaggedMessage(String group, String key)
    {
        // Reads through the resolver, not the MAXMESSAGES set, and needs no user.
        return psdi.util.Resolver.getResolver().getMessage(group, key);
    }
}
