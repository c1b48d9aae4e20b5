package psdi.mbo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A SQL text with numbered bind variables (:1, :2, ...) that format fills with the values
 * set for them, each written as a SQL literal: strings quoted, with their quotes doubled.
 * A colon inside a quoted string is left as it is, as is a variable with no value set.
 */
public class SqlFormat
{
    private final String sql;
    private final Map<Integer, String> values = new HashMap<Integer, String>();

    public SqlFormat(String sql)
    {
        this.sql = sql;
    }

    public void setObject(int index, String objectName, String attributeName, String value)
    {
        setString(index, value);
    }

    public void setString(int index, String value)
    {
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
        values.put(index, value == null ? "null" : "DATE '" + new SimpleDateFormat("yyyy-MM-dd").format(value) + "'");
    }

    public void setTimestamp(int index, Date value)
    {
        values.put(index, value == null ? "null"
            : "TIMESTAMP '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(value) + "'");
    }

    public String format()
    {
        StringBuilder out = new StringBuilder(sql.length() + 16);
        boolean inQuote = false;
        int i = 0;
        while (i < sql.length())
        {
            char c = sql.charAt(i);
            if (c == '\'')
                inQuote = !inQuote;
            if (c == ':' && !inQuote)
            {
                int end = i + 1;
                while (end < sql.length() && Character.isDigit(sql.charAt(end)))
                    end++;
                if (end > i + 1)
                {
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
}
