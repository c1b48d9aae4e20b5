package psdi.iface.mic;

/**
 * A publish channel (MAXIFACEOUT): the object structure of its messages, the interface table
 * that an interface table endpoint writes them to, and whether a change of a record of the
 * structure's top object is published (EVENTLISTENER).
 */
public class PublishInfo
{
    private final String name;
    private final String mosName;
    private final String ifaceTbName;
    /**
     * Set from EVENTLISTENER. PublishChannelCache.getListenerChannels returns only channels where
     * it is on.
     */
    private final boolean eventListener;

    /**
     * Package-private. PublishChannelCache makes these with the names in upper case.
     */
    PublishInfo(String name, String mosName, String ifaceTbName, boolean eventListener)
    {
        this.name = name;
        this.mosName = mosName;
        this.ifaceTbName = ifaceTbName;
        this.eventListener = eventListener;
    }

    public String getName()
    {
        return name;
    }

    public String getMosName()
    {
        return mosName;
    }

    public String getIfaceTbName()
    {
        return ifaceTbName;
    }

    public boolean isEventListenerEnabled()
    {
        return eventListener;
    }
}
