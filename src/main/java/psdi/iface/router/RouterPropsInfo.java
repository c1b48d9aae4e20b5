package psdi.iface.router;

/**
 * A property that an endpoint of a handler may set (MAXENDPOINTDTL), and whether its value is a
 * secret (a password).
 */
public class RouterPropsInfo
{
    /**
     * Both fields are final: a property's name and kind never change once made.
     */
    private final String name;
    private final boolean crypto;

    /**
     * A property whose value is not a secret.
     */
    public RouterPropsInfo(String name)
    {
        this(name, false);
    }

    public RouterPropsInfo(String name, boolean crypto)
    {
        this.name = name;
        this.crypto = crypto;
    }

    public String getName()
    {
        return name;
    }

    public boolean isCrypto()
    {
        return crypto;
    }
}
