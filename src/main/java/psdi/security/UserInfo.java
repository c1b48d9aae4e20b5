package psdi.security;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Who a piece of work runs as: the user of the program's user table (MAXUSER), the person
 * behind it, the language, and the connection key that the user's database work uses.
 */
public class UserInfo implements Serializable
{
    /**
     * The login id is not held in a field of its own: getLoginID returns the same value as
     * getLoginUserName.
     */
    private final String userName;
    private final String loginUserName;
    private final String personId;
    private final String langCode;
    private final ConnectionKey connectionKey;
    private boolean interactive = false;
    private Locale locale;
    private boolean screenReader = false;

    public UserInfo(String userName, String loginUserName, String personId, String langCode)
    {
        this.userName = userName;
        this.loginUserName = loginUserName;
        this.personId = personId;
        this.langCode = langCode;
        // The key comes from the login name, not the user name, and stays fixed for the life of
        // the object.
        this.connectionKey = new ConnectionKey(loginUserName);
    }

    public String getUserName()
    {
        return userName;
    }

    public String getLoginUserName()
    {
        return loginUserName;
    }

    /**
     * The id the user signed in with (MAXUSER.LOGINID).
     */
    public String getLoginID()
    {
        return loginUserName;
    }

    public String getPersonId()
    {
        return personId;
    }

    public String getLangCode()
    {
        return langCode;
    }

    /**
     * The locale the user asked for at sign-in, else that of the language.
     */
    public Locale getLocale()
    {
        // With no locale set, the lower-cased language code gives the locale, e.g. EN gives en. A
        // null code then throws NullPointerException.
        return locale != null ? locale : new Locale(langCode.toLowerCase());
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    /**
     * Whether the user works with a screen reader (MAXUSER.SCREENREADER).
     */
    public boolean getScreenReader()
    {
        return screenReader;
    }

    public void setScreenReader(boolean screenReader)
    {
        this.screenReader = screenReader;
    }

    public TimeZone getTimeZone()
    {
        // Every user gets the JVM's default zone, since no zone of the user's own is kept.
        return TimeZone.getDefault();
    }

    public ConnectionKey getConnectionKey()
    {
        return connectionKey;
    }

    public boolean isInteractive()
    {
        return interactive;
    }

    public void setInteractive(boolean interactive)
    {
        this.interactive = interactive;
    }
}
