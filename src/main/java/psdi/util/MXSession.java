package psdi.util;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HexFormat;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import psdi.mbo.MboSetRemote;
import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.server.MXServerRemote;

/**
 * A client's connection to the server, one for each HTTP session. It signs a user in against
 * the program's user table: the user named by MAXUSER.LOGINID (or USERID), with STATUS ACTIVE,
 * whose MAXUSER.PASSWORD holds the salted hash of the password given (hash, matches). Once connected it hands
 * out the user's sets, profile, services and messages.
 */
public class MXSession implements Serializable
{
    private String userName;
    private transient String password;
    private String host;
    private String langCode;
    private Locale locale;
    private String clientHost;
    private String clientAddr;
    private UserInfo userInfo;

    protected MXSession()
    {
    }

    /**
     * A new session, not connected.
     */
    public static MXSession getSession()
    {
        return new MXSession();
    }

    /**
     * The login id (or user id) that connect signs in with.
     */
    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /**
     * The login id given, or the user's id once connected.
     */
    public String getUserName()
    {
        return userInfo != null ? userInfo.getUserName() : userName;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * The name of the server to connect to; the server runs in this process, whatever the name.
     */
    public void setHost(String host)
    {
        this.host = host;
    }

    /**
     * The language the user works in, where the user asks for one; else the base language.
     */
    public void setLangCode(String langCode)
    {
        this.langCode = langCode;
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    /**
     * The locale of the session: the one set for it, else its user's, else the server's.
     */
    public Locale getLocale()
    {
        if (locale != null)
            return locale;
        UserInfo info = getUserInfo();
        return info != null && info.getLocale() != null ? info.getLocale() : Locale.getDefault();
    }

    /**
     * The host and address of the client signing in, recorded in the log of the sign-in.
     */
    public void setClientHost(String clientHost)
    {
        this.clientHost = clientHost;
    }

    public void setClientAddr(String clientAddr)
    {
        this.clientAddr = clientAddr;
    }

    /**
     * Signs the user in with the user name and password set. A user name that no active user
     * has, or a wrong password, throws MXAccessException access#invaliduser; the password is
     * forgotten either way.
     */
    public void connect() throws MXException, RemoteException
    {
        String pw = password;
        password = null;
        if (userName == null || pw == null)
            throw new MXAccessException("access", "invaliduser");
        userInfo = signIn(userName, pw);
    }

    /**
     * Signs in as the user that self-registering users work as, named by the server property
     * mxe.system.reguser; access#invaliduser where none is named or that user is not active.
     */
    public void connectAsRegUser() throws MXException, RemoteException
    {
        String regUser = MXServer.getMXServer().getProperty("mxe.system.reguser");
        if (regUser == null || regUser.trim().length() == 0)
            throw new MXAccessException("access", "invaliduser");
        userInfo = signIn(regUser.trim(), null);
    }

    /**
     * The active user of the login id or user id, checked against the password unless that is
     * null.
     */
    private UserInfo signIn(String loginId, String password) throws MXException, RemoteException
    {
        MXServer server = MXServer.getMXServer();
        DBManager db = server.getDBManager();
        Connection con = db.getConnection(db.getSystemConnectionKey());
        if (con == null)
            throw new MXSystemException("system", "dbconnectionnull");
        try (PreparedStatement ps = con.prepareStatement("select userid, loginid, personid, password, screenreader,"
            + " (select varvalue from maxvars where varname = 'BASELANGUAGE' and siteid is null and orgid is null)"
            + " from maxuser where (upper(loginid) = ? or userid = ?) and status = 'ACTIVE'"))
        {
            ps.setString(1, loginId.toUpperCase());
            ps.setString(2, loginId.toUpperCase());
            try (ResultSet rs = ps.executeQuery())
            {
                if (!rs.next() || (password != null && !matches(password, rs.getString(4))))
                {
                    MXLoggerHolder.log(loginId, clientHost, clientAddr, false);
                    throw new MXAccessException("access", "invaliduser");
                }
                String lang = langCode != null ? langCode.toUpperCase() : rs.getString(6) == null ? "EN" : rs.getString(6);
                UserInfo info = new UserInfo(rs.getString(1), rs.getString(2), rs.getString(3), lang);
                info.setInteractive(true);
                info.setScreenReader(rs.getInt(5) != 0);
                if (locale != null && langCode != null)
                    info.setLocale(locale);
                MXLoggerHolder.log(loginId, clientHost, clientAddr, true);
                return info;
            }
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            db.freeConnection(db.getSystemConnectionKey());
        }
    }

    /** The rounds of PBKDF2 in a password hash written now. */
    private static final int HASH_ITERATIONS = 210000;

    /**
     * The password as MAXUSER.PASSWORD keeps it: "pbkdf2", the rounds, a random salt and the
     * PBKDF2 (HMAC-SHA256) of the password, the last two in lower-case hex, joined by colons.
     */
    public static String hash(String password)
    {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return "pbkdf2:" + HASH_ITERATIONS + ":" + HexFormat.of().formatHex(salt) + ":"
            + HexFormat.of().formatHex(pbkdf2(password, salt, HASH_ITERATIONS));
    }

    /**
     * Whether the password is the one whose hash MAXUSER.PASSWORD keeps: one written by hash, or
     * the bare SHA-256 in hex that the seed data holds.
     */
    public static boolean matches(String password, String kept)
    {
        if (kept == null)
            return false;
        try
        {
            String[] parts = kept.split(":");
            if (parts.length == 4 && parts[0].equals("pbkdf2"))
                return MessageDigest.isEqual(HexFormat.of().parseHex(parts[3]),
                    pbkdf2(password, HexFormat.of().parseHex(parts[2]), Integer.parseInt(parts[1])));
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest).equalsIgnoreCase(kept);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] pbkdf2(String password, byte[] salt, int iterations)
    {
        try
        {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, 256)).getEncoded();
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public boolean isConnected()
    {
        return userInfo != null;
    }

    /**
     * Signs the user out; the session may connect again.
     */
    public void disconnect() throws MXException, RemoteException
    {
        userInfo = null;
    }

    /**
     * The signed-in user, or null while not connected.
     */
    public UserInfo getUserInfo()
    {
        return userInfo;
    }

    private UserInfo connectedUser() throws MXException
    {
        UserInfo info = userInfo;
        if (info == null)
            throw new MXAccessException("access", "notconnected");
        return info;
    }

    /**
     * The signed-in user's profile, as it stands now.
     */
    public ProfileRemote getProfile() throws MXException, RemoteException
    {
        UserInfo info = connectedUser();
        AppService service = (AppService)MXServer.getMXServer().lookup("SIGNATURE");
        if (service == null)
            throw new MXSystemException("system", "noservice", new Object[] {"SIGNATURE"});
        return service.getProfile(info);
    }

    /**
     * A new set of the object for the signed-in user.
     */
    public MboSetRemote getMboSet(String objectName) throws MXException, RemoteException
    {
        return MXServer.getMXServer().getMboSet(objectName, connectedUser());
    }

    /**
     * The service of the name (MAXSERVICE), or null.
     */
    public Object lookup(String serviceName) throws MXException, RemoteException
    {
        return MXServer.getMXServer().lookup(serviceName);
    }

    /**
     * The text of the message (MAXMESSAGES); a message not kept reads group#key.
     */
    public String getMessage(String group, String key) throws MXException, RemoteException
    {
        return Resolver.getResolver().getMessage(group, key).getMessage();
    }

    /**
     * The server the session is connected to.
     */
    public MXServerRemote getMXServerRemote() throws MXException, RemoteException
    {
        return MXServer.getMXServer();
    }

    /**
     * The brand the product is shown under: the server property mxe.branding, 0 (the default
     * brand) where it is not set.
     */
    public int getBranding() throws MXException, RemoteException
    {
        String branding = MXServer.getMXServer().getProperty("mxe.branding");
        try
        {
            return branding == null ? 0 : Integer.parseInt(branding.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * Logs sign-ins and refused sign-ins.
     */
    private static class MXLoggerHolder
    {
        private static final psdi.util.logging.MXLogger LOGGER = psdi.util.logging.MXLoggerFactory.getLogger("maximo.service.SIGNATURE");

        static void log(String loginId, String clientHost, String clientAddr, boolean success)
        {
            String from = clientAddr == null ? "" : " from " + (clientHost == null ? clientAddr : clientHost + " (" + clientAddr + ")");
            if (success && LOGGER.isInfoEnabled())
                LOGGER.info("User " + loginId + " signed in" + from);
            else if (!success && LOGGER.isWarnEnabled())
                LOGGER.warn("Refused sign-in of " + loginId + from);
        }
    }
}
