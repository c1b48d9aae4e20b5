package psdi.server;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import psdi.mbo.MaximoCache;
import psdi.mbo.MaximoDD;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.FixedLoggers;

/**
 * The server of the business objects: started once from the program's properties, it opens
 * the database and hands out what the rest of the program works through.
 */
public class MXServer implements FixedLoggers, MXServerRemote
{
    /**
     * The field is replaced only by a start after the current server is destroyed.
     */
    private static MXServer mxServer = null;

    private final Properties config;
    private final String name;
    private DBManager dbManager;
    private MaximoDD maximoDD;
    private final Map<String, AppService> services = new HashMap<String, AppService>();
    private AppService defaultService;
    private final Map<String, MaximoCache> caches = new HashMap<String, MaximoCache>();
    private final Map<String, Integer> userInputs = new HashMap<String, Integer>();
    private boolean destroyed = false;

    private MXServer(Properties config)
    {
        this.config = config;
        this.name = config.getProperty("mxe.name", "MXServer");
    }

    /**
     * Starts the server from its properties, opening the database and creating its schema on
     * the first start, then starts its cron task manager. A server already started and not
     * destroyed is returned as it is.
     */
    public static synchronized MXServer start(Properties config) throws MXException
    {
        // A running server is returned even when config differs, and the new properties are then
        // ignored.
        if (mxServer != null && !mxServer.destroyed)
            return mxServer;
        if (mxServer != null)
            dropSingleton("psdi.iface.webservices.WSRegistryCache");
        MXServer server = new MXServer(config);
        server.dbManager = new DBManager(config);
        // The schema must exist before the dictionary is read, and both before the services start.
        // A failure here leaves the old server, or null, in place.
        server.dbManager.init();
        server.loadDataDictionary();
        // The server is published before the services' init, so init can reach it through
        // getMXServer.
        mxServer = server;
        // Only services from MAXSERVICE are initialised; the default SYSTEM service is not.
        for (AppService service : server.services.values())
            service.init();
        // Each start makes a new cron task manager thread. It is a daemon, so it does not keep the
        // JVM alive.
        new CronTaskManager(server).start();
        if (MAXIMOLOGGER.isInfoEnabled())
            MAXIMOLOGGER.info("The " + server.name + " server started on " + server.getDatabaseProductName()
                + " at " + config.getProperty("mxe.db.url"));
        return server;
    }

    /**
     * Loads the data dictionary and makes the services that MAXSERVICE names, each with its
     * class's MXServer constructor where it has one.
     */
    private void loadDataDictionary() throws MXException
    {
        Connection con = getSystemConnection();
        try (Statement s = con.createStatement())
        {
            maximoDD = new MaximoDD(con);
            try (ResultSet rs = s.executeQuery("select servicename, classname from maxservice"))
            {
                while (rs.next())
                    services.put(rs.getString(1).toUpperCase(), makeService(rs.getString(1), rs.getString(2)));
            }
            // The SYSTEM service is kept outside the map, so lookup cannot find it. It serves
            // objects that name no service or an unknown one.
            defaultService = new AppService(this);
            defaultService.setServer(this, "SYSTEM");
            // The admin mode methods below cast this entry and fail when it is missing.
            addToMaximoCache("ADMINMODE", new psdi.security.AdminModeManager());
        }
        catch (SQLException | RemoteException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            // This frees the use taken at the top. getSystemConnection is outside the try, so a
            // failed connect frees nothing.
            dbManager.freeConnection(dbManager.getSystemConnectionKey());
        }
    }

    private AppService makeService(String serviceName, String className) throws MXException
    {
        try
        {
            Class<?> c = Class.forName(className);
            AppService service;
            try
            {
                // A constructor taking MXServer is preferred, and the no-argument one is used
                // otherwise. setServer then sets the server either way. An exception from a
                // constructor becomes noservice.
                service = (AppService)c.getConstructor(MXServer.class).newInstance(this);
            }
            catch (NoSuchMethodException e)
            {
                service = (AppService)c.getConstructor().newInstance();
            }
            service.setServer(this, serviceName.toUpperCase());
            return service;
        }
        catch (ReflectiveOperationException e)
        {
            throw new MXSystemException("system", "noservice", new Object[] {serviceName, className}, e);
        }
    }

    private Connection getSystemConnection() throws MXException
    {
        Connection con = dbManager.getConnection(dbManager.getSystemConnectionKey());
        if (con == null)
            throw new MXSystemException("system", "dbconnectionnull");
        return con;
    }

    /**
     * The started server; a RemoteException when none is started, as no server answers.
     */
    public static MXServer getMXServer() throws RemoteException
    {
        MXServer server = mxServer;
        if (server == null)
            throw new RemoteException("The server is not started");
        return server;
    }

    /**
     * Shuts the server down: its connections are closed, it opens no more, and a new start
     * makes a new server.
     */
    public void destroy()
    {
        // Only the flag is set under the class lock, so a concurrent start sees it. The database
        // is closed outside the lock.
        synchronized (MXServer.class)
        {
            destroyed = true;
        }
        dbManager.destroy();
        if (MAXIMOLOGGER.isInfoEnabled())
            MAXIMOLOGGER.info("The " + name + " server stopped");
    }

    // set while the server is in admin mode (no user but the administrators signed in)
    private volatile boolean adminModeOn = false;

    /**
     * Whether admin mode is on (this server, or all of them: there is one server here).
     */
    public boolean isAdminModeOn(boolean allServers)
    {
        // allServers makes no difference.
        return adminModeOn;
    }

    public void setAdminModeOn(boolean on)
    {
        adminModeOn = on;
    }

    /**
     * Whether a change of admin mode to on is under way.
     */
    public boolean isAdminModePending()
    {
        return ((psdi.security.AdminModeManager)getFromMaximoCache("ADMINMODE")).isAdminModePending();
    }

    /**
     * The record (with a STATUS) follows admin mode's changes, or no longer does.
     */
    public void listenToAdmin(MboRemote mbo, boolean listen) throws MXException
    {
        ((psdi.security.AdminModeManager)getFromMaximoCache("ADMINMODE")).listen(mbo, listen);
    }

    /**
     * Starts the change of admin mode (AdminModeManager.ADMIN_ON or ADMIN_OFF), done by a thread
     * after mxe.adminmode.logoutmin minutes (none by default) left to the users to sign out; the
     * record follows the change.
     */
    public void reloadAdminModeByThread(final String key, MboRemote mbo) throws MXException
    {
        final psdi.security.AdminModeManager manager = (psdi.security.AdminModeManager)getFromMaximoCache("ADMINMODE");
        manager.listen(mbo, true);
        manager.reload(key);
        // Minutes become milliseconds: 5 gives 300000. The value is parsed after listen and reload
        // have already run.
        final long wait = Long.parseLong(config.getProperty("mxe.adminmode.logoutmin", "0")) * 60000L;
        Thread t = new Thread("adminmode")
        {
            public void run()
            {
                try
                {
                    // A wait of zero or less finishes at once, on the thread.
                    if (wait > 0)
                        Thread.sleep(wait);
                    manager.finish(key);
                }
                catch (InterruptedException | MXException e)
                {
                    MAXIMOLOGGER.error("The change of admin mode failed", e);
                }
            }
        };
        // As a daemon, the thread does not keep the JVM running, and a pending change is lost at
        // exit.
        t.setDaemon(true);
        t.start();
    }

    private final psdi.util.MXCipher mxCipher = new psdi.util.MXCipher();

    /**
     * The cipher of the values that the program keeps encrypted (passwords of its queues).
     */
    public psdi.util.MXCipher getMXCipher()
    {
        return mxCipher;
    }

    public Properties getConfig()
    {
        return config;
    }

    public String getProperty(String propName)
    {
        return config.getProperty(propName);
    }

    /**
     * The property for the user: the server's one, as no user has properties of his own here.
     */
    public String getProperty(String propName, UserInfo userInfo)
    {
        return config.getProperty(propName);
    }

    public MXServerInfo getMXServerInfo()
    {
        return new MXServerInfo(this);
    }

    /**
     * The property for the language: the server's one, as no language has properties of its
     * own here.
     */
    public String getProperty(String propName, String langCode)
    {
        return config.getProperty(propName);
    }

    /**
     * The port remote objects are exported on: 0, any free port.
     */
    public static final int RMIPORT = 0;

    /**
     * The licence keys the server holds: none is held, so the set is empty.
     */
    public java.util.HashSet<String> getLicenseKeys()
    {
        return new java.util.HashSet<String>();
    }

    /**
     * A transaction that sets join to be saved and committed together.
     */
    public psdi.txn.MXTransaction createMXTransaction()
    {
        return new psdi.txn.MXTransaction();
    }

    /**
     * The SQL dialect of the database (MaximoDD.ORACLE, SQLSERVER or DB2).
     */
    public int getDBPlatform()
    {
        return maximoDD.getDBPlatform();
    }

    /**
     * The data dictionary as the users read it, in their language.
     */
    public psdi.mbo.MaximoDD getMaximoMLDD()
    {
        return maximoDD;
    }

    public String getName()
    {
        return name;
    }

    /**
     * The address the server is bound to in an RMI registry; this server is reached in its own
     * process and bound to none, so there is none.
     */
    public String getURL()
    {
        return null;
    }

    /**
     * The name and version of the servlet container the server runs in, read from the
     * container's own classes, or Unknown when it cannot be told.
     */
    public String getAppServerNameandVersion()
    {
        try
        {
            Class<?> jetty = Class.forName("org.eclipse.jetty.util.Jetty");
            // Reflection keeps Jetty off the compile-time class path.
            return "Jetty " + jetty.getField("VERSION").get(null);
        }
        catch (Exception e)
        {
            return "Unknown";
        }
    }

    public MaximoDD getMaximoDD()
    {
        return maximoDD;
    }

    /**
     * The properties of the process the server runs in (os.name, java.version, ...).
     */
    public Properties getSystemProperties()
    {
        // This is a copy, so callers can change it without changing the JVM's own properties.
        return (Properties)System.getProperties().clone();
    }

    /**
     * The licence key the server holds: none is held, so null.
     */
    public String getUserLicenseKey()
    {
        return null;
    }

    /**
     * Whether the server holds a permanent licence: no licence key is held, so it does not.
     */
    public boolean isPermanentLicense()
    {
        return getUserLicenseKey() != null;
    }

    /**
     * The days left of an evaluation licence; none is held, so none are left.
     */
    public int getEvalDaysRemaining()
    {
        return 0;
    }

    /**
     * The version lines of the integration framework that runs in this server.
     */
    public java.util.List<String> getMEAServerVersion()
    {
        return java.util.Arrays.asList(psdi.util.Version.getStringForHelpAboutDialog());
    }

    private static final psdi.server.event.EventTopicTree eventTopicTree = new psdi.server.event.EventTopicTree();

    /**
     * The topics that the records' events (maximo.OBJECT.init, add, update, delete) are
     * published on.
     */
    public static psdi.server.event.EventTopicTree getEventTopicTree()
    {
        return eventTopicTree;
    }

    /**
     * The service that MAXSERVICE names, or null.
     */
    public Object lookup(String serviceName)
    {
        // The name is matched in any case, and a null name throws NullPointerException.
        return services.get(serviceName.toUpperCase());
    }

    /**
     * A new set of the object, made from the set class that MAXOBJECT names for it and handed
     * the object's service.
     */
    public MboSetRemote getMboSet(String objectName, UserInfo userInfo) throws MXException, RemoteException
    {
        MboSetInfo info = maximoDD.getMboSetInfo(objectName);
        if (info == null)
            throw new MXSystemException("system", "noobject", new Object[] {objectName});
        // An object that names no service, or one MAXSERVICE lacks, gets the SYSTEM default
        // service.
        AppService service = info.getServiceName() == null ? null : services.get(info.getServiceName().toUpperCase());
        try
        {
            // The set class needs a public constructor taking MboServerInterface.
            MboSet set = (MboSet)Class.forName(info.getClassName()).getConstructor(MboServerInterface.class)
                .newInstance(service == null ? defaultService : service);
            set.setup(info, userInfo);
            return set;
        }
        catch (ReflectiveOperationException e)
        {
            // An MXException from the set's constructor reaches the caller as it is. Other
            // failures become nosetclass.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            if (cause instanceof MXException)
                throw (MXException)cause;
            throw new MXSystemException("system", "nosetclass", new Object[] {objectName, info.getClassName()}, cause);
        }
    }

    /**
     * The user that the server's own work runs as: mxe.adminuserid in MAXUSER, with the base
     * language of MAXVARS.
     */
    public UserInfo getSystemUserInfo() throws MXException
    {
        String userId = config.getProperty("mxe.adminuserid", "MAXADMIN");
        Connection con = getSystemConnection();
        try (PreparedStatement ps = con.prepareStatement("select u.userid, u.loginid, u.personid,"
            + " (select varvalue from maxvars where varname = 'BASELANGUAGE') from maxuser u where u.userid = ?"))
        {
            // The id is upper-cased, so the stored USERID must be upper case to match.
            ps.setString(1, userId.toUpperCase());
            try (ResultSet rs = ps.executeQuery())
            {
                if (!rs.next())
                    throw new MXSystemException("system", "nosystemuser", new Object[] {userId});
                // With no BASELANGUAGE value, the language is EN.
                return new UserInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4) == null ? "EN" : rs.getString(4));
            }
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            dbManager.freeConnection(dbManager.getSystemConnectionKey());
        }
    }

    /**
     * Drops the instance that a cache class keeps in its static field singleton, made for a server
     * that is destroyed (with its web services' engine), so that the next server makes its own.
     */
    private static void dropSingleton(String className)
    {
        try
        {
            // The field must be a static one named singleton. Failures are logged, not thrown.
            java.lang.reflect.Field field = Class.forName(className).getDeclaredField("singleton");
            field.setAccessible(true);
            field.set(null, null);
        }
        catch (ReflectiveOperationException e)
        {
            MAXIMOLOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Keeps the cache under its name, initialised with this server.
     */
    public void addToMaximoCache(String name, MaximoCache cache) throws RemoteException
    {
        try
        {
            // Init runs before the put, so a cache that fails is never stored and lookups never
            // see it half set up.
            cache.init(this);
        }
        catch (MXException e)
        {
            throw new RemoteException(e.getMessage(), e);
        }
        synchronized (caches)
        {
            // Names are upper-cased, and the same name replaces the cache kept before.
            caches.put(name.toUpperCase(), cache);
        }
    }

    public MaximoCache getFromMaximoCache(String name)
    {
        synchronized (caches)
        {
            return caches.get(name.toUpperCase());
        }
    }

    /**
     * Tells the cache to reload the key, or all of it where the key is null.
     */
    public void reloadMaximoCache(String name, String key, boolean allServers) throws MXException
    {
        // An unknown cache name is ignored, and allServers makes no difference.
        MaximoCache cache = getFromMaximoCache(name);
        if (cache == null)
            return;
        if (key == null)
            cache.reload();
        else
            cache.reload(key);
    }

    /**
     * The user's answer to a question (MXApplicationYesNoCancelException), or -1 where none is
     * given.
     */
    public int getUserInput(String id, UserInfo userInfo)
    {
        synchronized (userInputs)
        {
            // Answers are keyed user#id, e.g. user USER1 and id q1 give USER1#q1.
            Integer answer = userInputs.get(userInfo.getUserName() + "#" + id);
            return answer == null ? -1 : answer;
        }
    }

    public void postUserInput(String id, int answer, UserInfo userInfo)
    {
        synchronized (userInputs)
        {
            userInputs.put(userInfo.getUserName() + "#" + id, answer);
        }
    }

    /**
     * Forgets the user's answers once the request that asked is done.
     */
    public void clearUserInput(UserInfo userInfo)
    {
        synchronized (userInputs)
        {
            // The # keeps clearing USER1's answers from touching USER10's.
            userInputs.keySet().removeIf(k -> k.startsWith(userInfo.getUserName() + "#"));
        }
    }

    private static final BulletinBoard bulletinBoard = new BulletinBoard();

    /**
     * The board where the program posts flags that change how later checks behave.
     */
    public static BulletinBoard getBulletinBoard()
    {
        return bulletinBoard;
    }

    /**
     * Flags posted by name, for one user or (no user) for everyone; names are read in any
     * letter case.
     */
    public static class BulletinBoard
    {
        private final java.util.Set<String> posts = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

        private static String key(String name, UserInfo userInfo)
        {
            // The name is upper-cased but the user name is not: flag and user U1 give FLAG#U1.
            return name.toUpperCase() + (userInfo == null ? "" : "#" + userInfo.getUserName());
        }

        public void post(String name, UserInfo userInfo)
        {
            posts.add(key(name, userInfo));
        }

        public void remove(String name, UserInfo userInfo)
        {
            posts.remove(key(name, userInfo));
        }

        /**
         * Whether the flag is posted for everyone.
         */
        public boolean isPosted(String name)
        {
            return posts.contains(key(name, null));
        }

        /**
         * Whether the flag is posted for the user or for everyone.
         */
        public boolean isPosted(String name, UserInfo userInfo)
        {
            return isPosted(name) || (userInfo != null && posts.contains(key(name, userInfo)));
        }
    }

    public DBManager getDBManager()
    {
        return dbManager;
    }

    /**
     * The program's messages.
     */
    public MaxMessageCache getMaxMessageCache()
    {
        // Each call makes a new cache.
        return new MaxMessageCache(this);
    }

    /**
     * Mails the message through the SMTP host of mail.smtp.host, from the address given (or
     * mxe.adminEmail where none is).
     */
    public static void sendEMail(String to, String from, String subject, String message) throws MXException, RemoteException
    {
        MXServer server = getMXServer();
        String host = server.getProperty("mail.smtp.host");
        // Unlike the array form below, a missing host throws here. Connecting and reading time out
        // after 10 seconds.
        if (host == null || to == null)
            throw new MXSystemException("system", "nomailhost", new Object[] {to});
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.connectiontimeout", "10000");
        props.put("mail.smtp.timeout", "10000");
        try
        {
            javax.mail.internet.MimeMessage mail = new javax.mail.internet.MimeMessage(javax.mail.Session.getInstance(props));
            // With no from given, the sender is mxe.adminEmail.
            mail.setFrom(new javax.mail.internet.InternetAddress(from != null ? from : server.getProperty("mxe.adminEmail")));
            // parse takes a comma-separated list of addresses.
            mail.setRecipients(javax.mail.Message.RecipientType.TO, javax.mail.internet.InternetAddress.parse(to));
            mail.setSubject(subject);
            mail.setText(message);
            javax.mail.Transport.send(mail);
        }
        catch (javax.mail.MessagingException e)
        {
            throw new MXSystemException("system", "mail", new Object[] {to}, e);
        }
    }

    /**
     * The database's current date and time.
     */
    public Date getDate() throws MXException
    {
        // This asks the database on each call.
        return new Date(dbManager.getDatabaseDate().getTime());
    }

    /**
     * The database's current date and time as a client in the time zone reads it, in the
     * server's time zone.
     */
    public Date getDate(java.util.Locale locale, java.util.TimeZone timeZone) throws MXException
    {
        Date now = getDate();
        if (timeZone == null)
            return now;
        // The client's offset is added and the server's taken away, both at this instant. With the
        // server zone at UTC and the client one hour ahead, the result is one hour later.
        return new Date(now.getTime() + timeZone.getOffset(now.getTime()) - java.util.TimeZone.getDefault().getOffset(now.getTime()));
    }

    public String getDatabaseProductName() throws MXException
    {
        return dbManager.getDatabaseProductName();
    }

    /**
     * Mails the message through the SMTP host that mail.smtp.host names (maximo.properties); where
     * none is named the mail is only logged.
     */
    public static void sendEMail(String[] to, String from, String subject, String message) throws MXException
    {
        // This reads the static field, so with no server started the mail is only logged, not
        // thrown.
        String host = mxServer == null ? null : mxServer.getProperty("mail.smtp.host");
        if (host == null || host.trim().length() == 0)
        {
            MAXIMOLOGGER.warn("No mail.smtp.host: mail to " + String.join(",", to) + " not sent: " + subject);
            return;
        }
        try
        {
            java.util.Properties props = new java.util.Properties();
            props.put("mail.smtp.host", host.trim());
            javax.mail.internet.MimeMessage mail = new javax.mail.internet.MimeMessage(javax.mail.Session.getInstance(props));
            if (from != null)
                mail.setFrom(new javax.mail.internet.InternetAddress(from));
            // Each array element must be a single address.
            for (String address : to)
                mail.addRecipient(javax.mail.Message.RecipientType.TO, new javax.mail.internet.InternetAddress(address));
            mail.setSubject(subject);
            mail.setText(message);
            javax.mail.Transport.send(mail);
        }
        catch (javax.mail.MessagingException e)
        {
            throw new MXSystemException("system", "mailfailed", e);
        }
    }
}
