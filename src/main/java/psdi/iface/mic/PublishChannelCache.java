/*
 * Builds the publish channels from the MAXIFACEOUT rows and answers lookups by channel name
 * through the inherited cache. load turns each row into a PublishInfo keyed by the upper-cased
 * channel name, and getListenerChannels checks those channels against the object structure cache
 * to find the ones that a change to a given object publishes.
 */
package psdi.iface.mic;

import java.util.Map;

import psdi.util.MXException;

/**
 * The publish channels, by name.
 */
public class PublishChannelCache extends MicCache<PublishInfo>
{
    private static PublishChannelCache instance;

    private PublishChannelCache()
    {
    }

    public static synchronized PublishChannelCache getInstance()
    {
        if (instance == null)
            instance = new PublishChannelCache();
        return instance;
    }

    public String getName()
    {
        return "PUBLISHCHANNEL";
    }

    public PublishInfo getPublishInfo(String ifaceName)
    {
        return get(ifaceName);
    }

    /**
     * The channels whose listener is on, of the structures whose top object is the object.
     */
    public java.util.List<PublishInfo> getListenerChannels(String objectName)
    {
        java.util.List<PublishInfo> channels = new java.util.ArrayList<PublishInfo>();
        for (PublishInfo info : all())
        {
            // The structure is looked up only for a channel whose listener is on. A null result,
            // from a disabled channel or an unknown structure, drops the channel at the next
            // check.
            ObjectStructureInfo structure = info.isEventListenerEnabled() ? ObjectStructureCache.getInstance().getStructure(info.getMosName()) : null;
            if (structure != null && structure.getPrimary().getObjectName().equalsIgnoreCase(objectName))
                channels.add(info);
        }
        return channels;
    }

    protected Map<String, PublishInfo> load() throws MXException
    {
        Map<String, PublishInfo> channels = map();
        for (Map<String, Object> row : MicUtil.select("select ifacename, intobjectname, ifacetbname, eventlistener from maxifaceout"))
        {
            // The channel name and the structure name are upper-cased, so a channel read as
            // pubAsset is stored under PUBASSET, while the interface table name keeps its case.
            String name = ((String) row.get("IFACENAME")).toUpperCase();
            channels.put(name, new PublishInfo(name, ((String) row.get("INTOBJECTNAME")).toUpperCase(), (String) row.get("IFACETBNAME"),
                MicUtil.isTrue(row.get("EVENTLISTENER"))));
        }
        return channels;
    }
}
