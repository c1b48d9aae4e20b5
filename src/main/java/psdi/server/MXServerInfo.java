package psdi.server;

/**
 * What the server tells of how it runs: whether users sign in through the application server's
 * security (server property mxe.useAppServerSecurity = 1) instead of the program's own sign-in.
 */
public class MXServerInfo
{
    private final MXServer server;

    MXServerInfo(MXServer server)
    {
        this.server = server;
    }

    public boolean useAppServerSecurity()
    {
        String value = server.getProperty("mxe.useAppServerSecurity");
        // Both 1 and true (in any case) turn it on; an unset property reads as off.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
