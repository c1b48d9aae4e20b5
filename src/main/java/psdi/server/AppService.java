package psdi.server;

import java.rmi.RemoteException;
import java.sql.Connection;

import psdi.mbo.MaximoDD;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSetRemote;
import psdi.security.ConnectionKey;
import psdi.security.Profile;
import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * A service of the server, named in MAXSERVICE: it makes the sets of the objects that belong
 * to it and hands them the server's database and data dictionary.
 */
public class AppService implements MboServerInterface, AppServiceRemote
{
    protected MXServer mxServer;
    protected DBManager dbManager;
    private String name;

    public AppService() throws RemoteException
    {
    }

    public AppService(MXServer mxServer) throws RemoteException
    {
        this.mxServer = mxServer;
        // With no server, dbManager stays null until setServer gives it one.
        if (mxServer != null)
            dbManager = mxServer.getDBManager();
    }

    /**
     * The server calls this after construction. Until then the name is null, and so is the last
     * part of the logger's name.
     */
    void setServer(MXServer server, String serviceName)
    {
        mxServer = server;
        dbManager = server.getDBManager();
        name = serviceName;
    }

    /**
     * Runs once the server has made all its services and started; a service that prepares
     * anything overrides it.
     */
    public void init()
    {
    }

    /**
     * The logger of the service: maximo.service.NAME.
     */
    public psdi.util.logging.MXLogger getServiceLogger()
    {
        return psdi.util.logging.MXLoggerFactory.getLogger("maximo.service." + name);
    }

    public String getName()
    {
        return name;
    }

    public MXServer getMXServer()
    {
        return mxServer;
    }

    public MboSetRemote getMboSet(String objectName, UserInfo userInfo) throws MXException, RemoteException
    {
        return mxServer.getMboSet(objectName, userInfo);
    }

    public MaximoDD getMaximoDD()
    {
        return mxServer.getMaximoDD();
    }

    public Connection getDBConnection(ConnectionKey key) throws MXException, RemoteException
    {
        // This goes through the server's current DBManager rather than the dbManager field. A null
        // connection becomes an exception, so callers never get null. Each call must be matched by
        // freeDBConnection.
        Connection con = mxServer.getDBManager().getConnection(key);
        if (con == null)
            throw new MXSystemException("system", "dbconnectionnull");
        return con;
    }

    public void freeDBConnection(ConnectionKey key) throws RemoteException
    {
        mxServer.getDBManager().freeConnection(key);
    }

    /**
     * The system variables: the service that MAXSERVICE names MAXVARS.
     */
    public MaxVarServiceRemote getMaxVar() throws MXException, RemoteException
    {
        MaxVarServiceRemote maxVar = (MaxVarServiceRemote)mxServer.lookup("MAXVARS");
        // lookup upper-cases the name and gives null where MAXSERVICE has no such row.
        if (maxVar == null)
            throw new MXSystemException("system", "noservice", new Object[] {"MAXVARS"});
        return maxVar;
    }

    private final java.util.Hashtable criteriaList = new java.util.Hashtable();

    /**
     * Fills the service's named where-clause criteria; a service with criteria overrides it.
     */
    public void initCriteriaList(java.util.Hashtable criteriaTable) throws MXException, RemoteException
    {
    }

    public java.util.Hashtable getCriteriaList()
    {
        return criteriaList;
    }

    /**
     * The where-clause criterion of the name, the list filled by initCriteriaList on first use.
     */
    public String getCriteria(String name) throws MXException, RemoteException
    {
        // An empty list counts as not filled yet. A service whose initCriteriaList adds nothing
        // therefore runs it again on every call.
        if (criteriaList.isEmpty())
            initCriteriaList(criteriaList);
        return (String)criteriaList.get(name);
    }

    /**
     * The user's profile, read as it stands now.
     */
    public ProfileRemote getProfile(UserInfo userInfo) throws MXException, RemoteException
    {
        // Each call makes a new Profile, and nothing is kept here.
        return new Profile(this, userInfo);
    }
}
