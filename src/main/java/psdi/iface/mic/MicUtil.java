package psdi.iface.mic;

import java.io.File;
import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Helpers of the integration framework: its logger, the internal values of its domains and the
 * global directory where integration files are written.
 */
public class MicUtil
{
    public static final MXLogger INTEGRATIONLOGGER = MXLoggerFactory.getLogger("maximo.integration");

    private MicUtil()
    {
    }

    /**
     * The internal value of an external value of a synonym domain, e.g. HOLD for a status shown
     * under another name.
     */
    public static String getInternalValueList(String domainId, String externalValue) throws MXException, RemoteException
    {
        return MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString(domainId, externalValue);
    }

    /**
     * The integration global directory: the system property mxe.int.globaldir (MAXPROPVALUE, the
     * row that the file download servlet reads too); without it the working directory.
     */
    public static File getGlobalDir() throws MXException, RemoteException
    {
        MXServer server = MXServer.getMXServer();
        MboSetRemote props = server.getMboSet("MAXPROPVALUE", server.getSystemUserInfo());
        SqlFormat sqf = new SqlFormat("propname = :1");
        sqf.setString(1, "mxe.int.globaldir");
        props.setWhere(sqf.format());
        props.reset();
        MboRemote prop = props.getMbo(0);
        String dir = prop == null || prop.isNull("propvalue") ? "" : prop.getString("propvalue");
        return new File(dir.equals("") ? "." : dir);
    }
}
