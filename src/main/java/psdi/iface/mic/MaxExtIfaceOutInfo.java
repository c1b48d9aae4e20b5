package psdi.iface.mic;

/**
 * A publish channel of an external system (MAXEXTIFACEOUT, enabled): the endpoint its messages
 * go to, the channel's own or else the external system's.
 */
public class MaxExtIfaceOutInfo
{
    private final String extSysName;
    private final String ifaceName;
    /**
     * The channel's endpoint, or else its system's. It is null where neither names one.
     */
    private final String endPoint;

    MaxExtIfaceOutInfo(String extSysName, String ifaceName, String endPoint)
    {
        this.extSysName = extSysName;
        this.ifaceName = ifaceName;
        this.endPoint = endPoint;
    }

    public String getExtSysName()
    {
        return extSysName;
    }

    public String getIfaceName()
    {
        return ifaceName;
    }

    public String getEndPoint()
    {
        return endPoint;
    }
}
