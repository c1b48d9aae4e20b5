package psdi.mbo;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXProperties;

/**
 * Starts the server as the startup servlet does, on the tests' in-memory database, and hands
 * out sets as the program makes them.
 */
public class MboTestSupport
{
    /**
     * Every set of the tests comes through here, from MXServer.start with the test properties.
     */
    public static MXServer server() throws Exception
    {
        return MXServer.start(MXProperties.loadProperties(MboTestSupport.class.getResourceAsStream("/maximo.properties"), true));
    }

    public static UserInfo systemUser() throws Exception
    {
        return server().getSystemUserInfo();
    }

    public static MboSetRemote getMboSet(String objectName) throws Exception
    {
        // Sets are made for the system user, so the tests need no sign-in and run with that user's
        // profile.
        return server().getMboSet(objectName, systemUser());
    }
}
