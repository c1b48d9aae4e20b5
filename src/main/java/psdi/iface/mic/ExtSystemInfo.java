package psdi.iface.mic;

import java.util.Set;

/**
 * An external system (MAXEXTSYSTEM): whether it is enabled, its default endpoint, its bidi
 * format and the enterprise services it is allowed to send (MAXEXTIFACEIN, enabled).
 */
public class ExtSystemInfo
{
    private final String name;
    private final boolean enabled;
    private final String endPointName;
    private final String bidiConfig;
    private final Set<String> enabledServices;
    private String queueNameOut;

    ExtSystemInfo(String name, boolean enabled, String endPointName, String bidiConfig, Set<String> enabledServices)
    {
        this.name = name;
        this.enabled = enabled;
        this.endPointName = endPointName;
        this.bidiConfig = bidiConfig;
        // The set is kept as given; isServiceEnabled expects upper-case names in it.
        this.enabledServices = enabledServices;
    }

    public String getName()
    {
        return name;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public String getEndPointName()
    {
        return endPointName;
    }

    public String getBidiConfig()
    {
        return bidiConfig;
    }

    /**
     * The outbound queue (MAXQUEUE) that the system's published messages are put on as the records'
     * transaction commits; null where they are sent at once through the endpoint.
     */
    public String getQueueNameOut()
    {
        return queueNameOut;
    }

    void setQueueNameOut(String queueNameOut)
    {
        this.queueNameOut = queueNameOut;
    }

    public boolean isServiceEnabled(String ifaceName)
    {
        // The name is compared in upper case, matching how the cache fills the set; a null name
        // gives false.
        return ifaceName != null && enabledServices.contains(ifaceName.toUpperCase());
    }

    public String toString()
    {
        return name;
    }
}
