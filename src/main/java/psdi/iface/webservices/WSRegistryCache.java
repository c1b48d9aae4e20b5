/*
 * Caches the rows of the maxwsregistry table in memory, keyed by service name, as a single
 * process-wide instance that is registered with the server's cache registry under NAME. Each load
 * reads every row into a WSRegistryInfo and builds a new map, which replaces the old one only
 * after all rows are read. The deployed flag comes either from the isdeployed column or, when
 * container deployment is on, from the service names that loadDeployedServices recorded from the
 * servlet context. A ServerDeployer is chosen on the first successful load and kept after that.
 * loadDeployedServices looks names up in the current map, so it has an effect only after a load
 * has run, which the constructor does.
 */
package psdi.iface.webservices;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.MXLogger;

public class WSRegistryCache implements MaximoCache
{
	/**
	 * Keyed by WSNAME; a reload fills a new map and then swaps it in, so callers holding the old map
	 * keep seeing the previous entries.
	 */
	private volatile Map<String, WSRegistryInfo> registryMap = new HashMap<String, WSRegistryInfo>();
	/**
	 * Null until loadDeployedServices runs, so a load that runs before it, with container
	 * deployment on, marks every service undeployed. Only the keys matter; every value is "1".
	 */
	private Map<String, String> deployedServices = null;
	/**
	 * Set once by the first load that gets past the query, and never replaced by later reloads.
	 */
	private ServerDeployer serverDeployer = null;

	private static WSRegistryCache singleton = null;
	public static final String NAME = "MXWSREGISTRY";
    private static final MXLogger integrationLogger = MicUtil.INTEGRATIONLOGGER;

	/**
	 * Synchronized so that concurrent first callers build only one instance. Construction loads
	 * the registry, so if the load fails the exception propagates, singleton stays null, and the
	 * next call tries again.
	 */
	public static synchronized WSRegistryCache getInstance() throws MXException
	{
		if (singleton == null)
		{
			singleton = new WSRegistryCache();
		}

		return singleton;
	}

	private WSRegistryCache() throws MXException
	{
		init();

		try
		{
			// Registers this instance under NAME. A RemoteException here becomes an
			// MXSystemException, and getInstance then never stores the half-built instance.
			MXServer.getMXServer().addToMaximoCache(WSRegistryCache.NAME, this);
		}
		catch (RemoteException re)
		{
            if (integrationLogger.isErrorEnabled())
            {
                integrationLogger.error(re.getMessage(), re);
            }

            throw new MXSystemException("system", "remoteexception", re);
		}
	}

    public void init() throws MXException
    {
    	loadWSRegistry();
    }

    public String getName()
    {
    	return NAME;
    }

    /**
     * Reloads into a new map under the instance lock; the deployer chosen earlier is kept, since it is
     * only created while still null.
     */
    public synchronized void reload() throws MXException
    {
    	init();
    }

    public void reload(String key) throws MXException
    {
    }

	private void loadWSRegistry() throws MXException
	{
		Statement s = null;
		UserInfo systemUserInfo = null;
		// Filled to the side so that a failed query or row leaves the previous registryMap in
		// place; the swap below is reached only when every row succeeded.
		Map<String, WSRegistryInfo> newMap = new HashMap<String, WSRegistryInfo>();

		try
		{
			// The value "1" switches the deployed flag to come from deployedServices instead of
			// the isdeployed column, and makes JAXWSDeployer the default deployer.
			String useJaxws = MXServer.getMXServer().getProperty("mxe.int.containerdeploy");

			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());

			// Retrieving MAXWSREGISTRY
			s = connection.createStatement();
			s.execute("select wsname, source, description, sourcename, servicename, extsysname, " +
					  "issynchronous, isdeployed, classname, soapversion  from maxwsregistry");
			ResultSet rs = s.getResultSet();

			while (rs.next())
			{
				WSRegistryInfo info = new WSRegistryInfo();
				String wsname = rs.getString(1);
				String source = rs.getString(2);

				info.setWSName(wsname);
				info.setDescription(rs.getString(3));
				info.setSource(source);
				info.setSourceName(rs.getString(4));

				String serviceName = rs.getString(5);
				info.setServiceName(serviceName);

				String extsys = rs.getString(6);

				// A null extsysname leaves the ext system on the info unset rather than setting it
				// to null.
				if(!rs.wasNull()){
					info.setExtSystem(extsys);
				}

				info.setIsSynchronous(rs.getInt(7));

				// Example: with the property at "1" and deployedServices holding the row's
				// servicename as a key, isDeployed becomes 1. Before loadDeployedServices has run,
				// deployedServices is null, so isDeployed becomes 0.
				if (useJaxws != null && useJaxws.equals("1"))
				{
					if (deployedServices != null && deployedServices.get(serviceName) != null)
					{
						info.setIsDeployed(1);
					}
					else
					{
						info.setIsDeployed(0);
					}
				}
				else
				{
					info.setIsDeployed(rs.getInt(8));
				}

				info.setServiceImplClassName(rs.getString(9));
				info.setSOAPVersion(rs.getString(10));

				// add operations
				info.addOperations(wsname, source, serviceName);

				// If two rows share a wsname, the later row replaces the earlier one.
				newMap.put(wsname, info);
			}

			registryMap = newMap;

			// Deployer precedence: a class named by mxe.int.servicedeployer, created by reflection
			// through its no-arg constructor; then JAXWSDeployer when container deployment is "1";
			// otherwise AxisWSDeployer. A class that cannot be loaded or cast ends in the generic
			// "major" system exception.
			if (serverDeployer == null)
			{
				String deployerClass = MXServer.getMXServer().getProperty("mxe.int.servicedeployer");

				if (deployerClass != null && !deployerClass.equals(""))
				{
					serverDeployer = (ServerDeployer) Class.forName(deployerClass).newInstance();
				}
				else if (useJaxws != null && useJaxws.equals("1"))
				{
					serverDeployer = new JAXWSDeployer();
				}
				else
				{
					serverDeployer = new AxisWSDeployer();
				}
			}

		}
		catch (SQLException e)
		{
            if (integrationLogger.isErrorEnabled())
            {
            	integrationLogger.error(e.getMessage(), e);
            }

            // The vendor SQL error code becomes the single message parameter.
            Object params[] = {new Integer(e.getErrorCode()).toString() };
            throw new MXSystemException("system", "sql", params, e);
		}
		catch (RemoteException re)
		{
            if (integrationLogger.isErrorEnabled())
            {
                integrationLogger.error(re.getMessage(), re);
            }

            throw new MXSystemException("system", "remoteexception", re);
		}
		catch (Exception ce)
		{
			if (integrationLogger.isErrorEnabled())
            {
                integrationLogger.error(ce.getMessage(), ce);
            }

			throw new MXSystemException("system", "major", ce);
		}
		finally
		{
			try
			{
				if (s != null)
				{
					s.close();
				}

				// The statement is closed and the connection returned even after a failure. Errors
				// here are only logged, so they do not replace an exception already being thrown.
				MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
			}
			catch (Exception e)
			{
				if (integrationLogger.isErrorEnabled())
                {
                    integrationLogger.error(e.getMessage(), e);
                }

			}
		}
	}

	/**
	 * Treats each servlet-context init parameter value as a service name. Only names found in the
	 * current map are recorded and marked deployed on their cached info. The set is rebuilt from
	 * scratch on each call, and later reloads consult it.
	 */
	public void loadDeployedServices(ServletConfig config) throws MXException
	{
		deployedServices = new HashMap<String, String>();

		for (Enumeration params = config.getServletContext().getInitParameterNames(); params.hasMoreElements(); )
		{

			String paramName = (String)params.nextElement();
			String serviceName = config.getServletContext().getInitParameter(paramName);

			WSRegistryInfo info = registryMap.get(serviceName);

			if (info == null)
			    continue;

			deployedServices.put(serviceName, "1");

			info.setIsDeployed(1);

		}
	}

	public ServerDeployer getServerDeployer()
	{
		return serverDeployer;
	}

	public Map<String, WSRegistryInfo> getWSRegistryMap()
	{
		// Returns the live map reference. A reload swaps in a new map instead of changing this
		// one.
		return registryMap;
	}

	public WSRegistryInfo getWSRegistryInfo(String name)
	{
		return registryMap.get(name);
	}
}
