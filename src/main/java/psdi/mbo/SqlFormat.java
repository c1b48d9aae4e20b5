package psdi.mbo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.util.MaxType;

/**
 * A SQL text with numbered bind variables (:1, :2, ...) that format fills with the values
 * set for them, each written as a SQL literal: strings quoted, with their quotes doubled.
 * Made on a record, it also fills :attribute with the record's value, and :yes and :no
 * with 1 and 0. A colon inside a quoted string is left as it is, as is a variable with no
 * value.
 */
public class SqlFormat
{
    private final String sql;
    private final Map<Integer, String> values = new HashMap<Integer, String>();
    private MboRemote mbo;
    private UserInfo userInfo;

    public SqlFormat(String sql)
    {
        this.sql = sql;
    }

    /**
     * The user's locale and time zone read the dates that setObject is given. Without a user, the
     * default locale and zone apply.
     */
    public SqlFormat(UserInfo userInfo, String sql)
    {
        this.sql = sql;
        this.userInfo = userInfo;
    }

    public SqlFormat(MboRemote mbo, String sql)
    {
        this.sql = sql;
        this.mbo = mbo;
    }

    /**
     * The text with its quotes doubled, to stand inside a quoted SQL string.
     */
    /**
     * The SQL expression giving the value where the expression is null.
     */
    public static String getNullValueFunction(String expression, String nullValue)
    {
        return "coalesce(" + expression + ", " + nullValue + ")";
    }

    /**
     * A null text stays null. Example: O'Brien gives O''Brien, and the surrounding quotes are the
     * caller's.
     */
    public static String getSQLString(String text)
    {
        return text == null ? null : text.replace("'", "''");
    }

    /**
     * The value as the user wrote it, of the object's attribute: a date of a date attribute is
     * read in the user's locale and time zone and written as a timestamp; any other as text.
     */
    public void setObject(int index, String objectName, String attributeName, String value)
    {
        MboSetInfo info;
        try
        {
            // Where the dictionary cannot be reached, info is null and the value is bound as text.
            info = psdi.server.MXServer.getMXServer().getMaximoDD().getMboSetInfo(objectName);
        }
        catch (java.rmi.RemoteException e)
        {
            info = null;
        }
        // A null value skips the date parse and binds SQL null through setString.
        MboValueInfo attr = info == null || value == null ? null : info.getMboValueInfo(attributeName);
        if (attr != null && (attr.getTypeAsInt() == MaxType.DATE || attr.getTypeAsInt() == MaxType.DATETIME))
        {
            java.util.Locale locale = userInfo == null ? java.util.Locale.getDefault() : userInfo.getLocale();
            // Only the short date-and-time form parses. A date alone fails and is bound as text.
            java.text.DateFormat df = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT, locale);
            if (userInfo != null && userInfo.getTimeZone() != null)
                df.setTimeZone(userInfo.getTimeZone());
            try
            {
                setTimestamp(index, df.parse(value));
                return;
            }
            catch (java.text.ParseException e)
            {
                // not a date and time as the user writes them: kept as text
            }
        }
        setString(index, value);
    }

    public void setString(int index, String value)
    {
        // Example: setString(1, "O'K") binds 'O''K'. A null value binds the bare word null,
        // unquoted.
        values.put(index, value == null ? "null" : "'" + value.replace("'", "''") + "'");
    }

    public void setInt(int index, int value)
    {
        values.put(index, Integer.toString(value));
    }

    public void setLong(int index, long value)
    {
        values.put(index, Long.toString(value));
    }

    public void setDouble(int index, double value)
    {
        values.put(index, Double.toString(value));
    }

    /**
     * A boolean is stored as 1 or 0.
     */
    public void setBoolean(int index, boolean value)
    {
        values.put(index, value ? "1" : "0");
    }

    public void setDate(int index, Date value)
    {
        // The time of day is dropped: only year, month and day are written, read in the default
        // time zone.
        values.put(index, value == null ? "null" : "DATE '" + new SimpleDateFormat("yyyy-MM-dd").format(value) + "'");
    }

    public void setTimestamp(int index, Date value)
    {
        // The value is written to the millisecond, in the default time zone.
        values.put(index, value == null ? "null"
            : "TIMESTAMP '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(value) + "'");
    }

    private String attributeLiteral(String name)
    {
        // yes and no are matched before any attribute, so an attribute of either name is never
        // read.
        if (name.equalsIgnoreCase("yes"))
            return "1";
        if (name.equalsIgnoreCase("no"))
            return "0";
        try
        {
            // This is only reached with mbo set: format calls it only where mbo is not null, and
            // getFieldValue sets it first.
            MboValue value = ((Mbo)mbo).getMboValue(name);
            if (value.isNull())
                return "null";
            switch (value.getMboValueInfo().getTypeAsInt())
            {
            case MaxType.INTEGER:
            case MaxType.BIGINT:
            case MaxType.DECIMAL:
                return value.getCurrentValue().asString();
            case MaxType.YORN:
                return value.getBoolean() ? "1" : "0";
            case MaxType.DATE:
            case MaxType.DATETIME:
                return "TIMESTAMP '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(value.getDate()) + "'";
            default:
                return "'" + value.getString().replace("'", "''") + "'";
            }
        }
        catch (MXException e)
        {
            // format declares no checked exception, so the MXException travels wrapped here and
            // getFieldValue unwraps it.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * The statement for the set of the object: the binds filled as format does.
     */
    public String format(MboSetInfo setInfo, MboSetRemote set)
    {
        return format();
    }

    /**
     * Example: with setString(1, "A"), status = :1 and memo = 'x:1' becomes status = 'A' and memo
     * = 'x:1'. An unset :2 stays :2.
     */
    public String format()
    {
        StringBuilder out = new StringBuilder(sql.length() + 16);
        boolean inQuote = false;
        int i = 0;
        while (i < sql.length())
        {
            char c = sql.charAt(i);
            // The flag flips on every quote. A doubled quote inside a string flips it twice and so
            // leaves the scan inside the string.
            if (c == '\'')
                inQuote = !inQuote;
            // :yes and :no, in any case, stand for the stored values of a YORN column
            if (c == ':' && !inQuote && i + 1 < sql.length() && Character.isLetter(sql.charAt(i + 1)))
            {
                int end = i + 1;
                while (end < sql.length() && Character.isLetterOrDigit(sql.charAt(end)))
                    end++;
                String word = sql.substring(i + 1, end);
                if (word.equalsIgnoreCase("yes") || word.equalsIgnoreCase("no"))
                {
                    out.append(word.equalsIgnoreCase("yes") ? "1" : "0");
                    i = end;
                    continue;
                }
            }
            // Any other :word needs a record. Without one it falls through and is copied as
            // written.
            if (c == ':' && !inQuote && mbo != null && i + 1 < sql.length() && Character.isLetter(sql.charAt(i + 1)))
            {
                int end = i + 1;
                while (end < sql.length() && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_'))
                    end++;
                out.append(attributeLiteral(sql.substring(i + 1, end)));
                i = end;
                continue;
            }
            if (c == ':' && !inQuote)
            {
                int end = i + 1;
                while (end < sql.length() && Character.isDigit(sql.charAt(end)))
                    end++;
                // A colon followed by no digits is copied as it stands.
                if (end > i + 1)
                {
                    // A number beyond int range throws NumberFormatException.
                    String value = values.get(Integer.valueOf(sql.substring(i + 1, end)));
                    if (value != null)
                    {
                        out.append(value);
                        i = end;
                        continue;
                    }
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    /**
     * The value of the record's attribute as it stands in SQL: a literal of the attribute's type
     * (quoted text, a number, 1 or 0, a timestamp) or null; where asText is true, a value that
     * is not null is given as quoted text whatever its type.
     */
    public String getFieldValue(String attributeName, MboRemote record, boolean asText) throws MXException, java.rmi.RemoteException
    {
        String name = attributeName.startsWith(":") ? attributeName.substring(1) : attributeName;
        // asText skips the type, so a number comes back quoted, e.g. 12 as '12'.
        if (asText)
            return record.isNull(name) ? "null" : "'" + record.getString(name).replace("'", "''") + "'";
        // The record is swapped in for the lookup, and the one set on this format is put back in
        // finally even when it throws.
        MboRemote kept = mbo;
        mbo = record;
        try
        {
            return attributeLiteral(name);
        }
        catch (IllegalArgumentException e)
        {
            // attributeLiteral wraps MXException, so it is unwrapped here and callers see the
            // checked exception.
            if (e.getCause() instanceof MXException)
                throw (MXException)e.getCause();
            throw e;
        }
        finally
        {
            mbo = kept;
        }
    }
}
