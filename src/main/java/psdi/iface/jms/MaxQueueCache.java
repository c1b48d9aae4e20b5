/*
 * Caches one configuration object per row of the maxqueue table, keyed by queue name, in a single
 * shared instance that registers with the server's cache under the name QUEUE. The static
 * initializer creates that instance, and its constructor loads the rows and registers it. The
 * server's reload calls re-run the same load and then refresh the error handlers. Each load clears
 * the map, closes every pooled producer, builds a QueueConfig per row with the password column
 * decrypted, and pre-creates a producer pool for each queue. Load errors are logged, not thrown,
 * so a failed load leaves the map empty or only partly filled.
 */
package psdi.iface.jms;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class MaxQueueCache implements MaximoCache {
	
	
	/**
	 * One map instance for the object's lifetime; each load clears and refills it in place rather
	 * than replacing it.
	 */
	private Map<String, QueueConfig> queueMap = null;
	public static final String NAME = "QUEUE";
	
	/**
	 * Set once by the static block before any caller can reach getInstance.
	 */
	private static MaxQueueCache maxQueueCache = null;
	
	protected static final MXLogger integrationLogger 
	  = MXLoggerFactory.getLogger("maximo.integration");
	
	static{
		maxQueueCache = new MaxQueueCache();
	}

    /**
     * Exceptions from loading or registering are logged and swallowed, so getInstance still
     * returns this object even when registration failed.
     */
    private MaxQueueCache(){
    	
    
		try {
			queueMap = new HashMap<String, QueueConfig>();
			init();
			// Registering under getName() is what lets the server's cache reload calls reach
			// reload() here.
			MXServer.getMXServer().addToMaximoCache(getName(), this);
			integrationLogger.debug("after loading config");
			
		} catch (Exception e) {
			if (integrationLogger.isErrorEnabled())
			{
				integrationLogger.error(e.getMessage(), e);
			}
			
		}
	}
    
    public static MaxQueueCache getInstance(){
    	return maxQueueCache;
    }
    /* (non-Javadoc)
	 * @see psdi.mbo.MaximoCache#init()
	 */
	public void init() throws MXException {
		loadConfig();
	}

	/* (non-Javadoc)
	 * @see psdi.mbo.MaximoCache#reload()
	 */
	public void reload() throws MXException {
		// Rows are re-read first, then the error-handler factory is asked to refresh.
		loadConfig();
		(MessageErrorHandlerFactory.getInstance()).refreshErrorHandlers();
	}

	/* (non-Javadoc)
	 * @see psdi.mbo.MaximoCache#reload(java.lang.String)
	 */
	public void reload(String key) throws MXException {
		// The key is ignored; any keyed reload rebuilds the whole cache.
		reload();
	}

	/* (non-Javadoc)
	 * @see psdi.mbo.MaximoCache#getName()
	 */
	public String getName() {
		return NAME;
	}

	/**
	 * Returns the live backing map as a raw type, so callers see later reloads and may observe it
	 * mid-refill.
	 */
	public Map getQueueConfig() {
		return queueMap;
	}
	
	/**
	 * Returns null for an unknown name, including every name after a load that failed before the
	 * loop.
	 */
	public QueueConfig getQueueConfig(String queueName) {
		return queueMap.get(queueName);
	}
	    
	/**
	 * load queue config info from database
	 */
	private void loadConfig() {

		// Cleared before anything can fail, so an error in the lookup or query leaves the cache
		// empty.
		queueMap.clear();
		Connection connection = null; 
		ResultSet rs = null;
		PreparedStatement ps = null;
		UserInfo systemUserInfo = null;
		try {

			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");

			systemUserInfo = secServ.getSystemUserInfo();
			connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());

			// The column order here fixes the indexes 1 to 11 read below.
			ps = connection.prepareStatement("select queuename, isinbound, issequential, qconfactjndiname, inconfactory, "
			   + "providerurl, emailaddr, maxtrycount, userid, password, iscompress from maxqueue");

			rs = ps.executeQuery();
			

			/*
			 * On a reload of the Queue setup, we need to ensure we clean out the
			 * old cache of Producer Sessions for outbound queues.
			 */
			JMSProducerPool.closeAll();

			while (rs.next()) {
			    String queueName = rs.getString(1);
			    // getInt returns 0 for SQL NULL, so a NULL flag column reads as false in the == 1
			    // tests below, as does any value other than 1.
			    int inbound = rs.getInt(2);
			    int issequential = rs.getInt(3);
			    String qConFactory = rs.getString(4);
			    String iniConFactory = rs.getString(5);
			    String providerUrl = rs.getString(6);
			    String emailAddr = rs.getString(7);
			    int maxtryCount = rs.getInt(8);
			    String userid = rs.getString(9);
			    byte[] crypPass = rs.getBytes(10);
			    int compress = rs.getInt(11);
			    String password = null;
			    // A null password column yields null bytes, so no decryption is attempted.
			    if (crypPass == null)
			      password = null;
			    else{
			      // The column holds encrypted bytes; the server cipher turns them into the clear
			      // password that goes into the JNDI environment.
			      password = MXServer.getMXServer().getMXCipher().decData(crypPass);
			    }
			    
				QueueConfig queueCfg = new QueueConfig(queueName, iniConFactory
						, qConFactory, providerUrl, emailAddr, issequential == 1, inbound == 1, maxtryCount, userid, password, compress == 1);

				// A repeated queue name replaces the earlier row's config.
				queueMap.put(queueName, queueCfg);
	
				// Preinitialize the producer factories
				JMSProducerPool.getInstance(queueCfg.getConfactName(), queueCfg.getEnv());
			}

		}
		catch (Exception e) {
			if (integrationLogger.isErrorEnabled())
			{
				integrationLogger.error(e.getMessage(), e);
			}
			// Logged after any failure in lookup, query or row handling, on top of the error
			// itself.
			integrationLogger.warn("unable to load config for Queue:: No consumers will be started");
		}
		finally {
			// The connection is keyed by the system user info, so nothing is freed when that
			// lookup never returned.
			if (systemUserInfo != null) {
				try {
					MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
				} 
				catch (RemoteException e) {
					MicUtil.INTEGRATIONLOGGER.error(e.getMessage(), e);
				}
				try {
					if (ps != null)
						ps.close();
				} 
				catch (Exception e1) {
					if (integrationLogger.isErrorEnabled())
					{
						integrationLogger.error(e1.getMessage(), e1);
					}
				}			
			}
	        
		}
		
	}
	
}
