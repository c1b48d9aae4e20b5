package psdi.iface.mic;

/**
 * An enterprise service (MAXIFACEIN): the object structure whose records its messages carry.
 */
public class EnterpriseServiceInfo
{
    private final String name;
    private final String mosName;

    EnterpriseServiceInfo(String name, String mosName)
    {
        this.name = name;
        this.mosName = mosName;
    }

    public String getName()
    {
        return name;
    }

    public String getMosName()
    {
        return mosName;
    }
}
