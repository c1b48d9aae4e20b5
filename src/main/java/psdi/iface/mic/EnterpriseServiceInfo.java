package psdi.iface.mic;

/**
 * An enterprise service (MAXIFACEIN): the object structure whose records its messages carry.
 */
public class EnterpriseServiceInfo
{
    private final String name;
    private final String mosName;
    private boolean useExternalSchema;
    private String exitClassName;

    /**
     * With this constructor useExternalSchema is false and exitClassName is null.
     */
    EnterpriseServiceInfo(String name, String mosName)
    {
        this.name = name;
        this.mosName = mosName;
    }

    EnterpriseServiceInfo(String name, String mosName, boolean useExternalSchema, String exitClassName)
    {
        this(name, mosName);
        this.useExternalSchema = useExternalSchema;
        this.exitClassName = exitClassName;
    }

    public String getName()
    {
        return name;
    }

    public String getMosName()
    {
        return mosName;
    }

    /**
     * True when the service's messages follow an external schema (USEEXTERNALSCHEMA), the file
     * that getExitClassName names under the schema folder's external folder.
     */
    public boolean useExternalSchema()
    {
        return useExternalSchema;
    }

    public String getExitClassName()
    {
        return exitClassName;
    }
}
