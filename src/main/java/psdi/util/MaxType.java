package psdi.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A value of one of the program's attribute types (MAXATTRIBUTE.MAXTYPE), held as the Java
 * object of that type and read back as any other where it converts.
 */
public class MaxType
{
    public static final int ALN = 0;
    public static final int DATE = 3;
    public static final int DATETIME = 4;
    public static final int INTEGER = 6;
    public static final int DECIMAL = 8;
    public static final int YORN = 12;
    public static final int BIGINT = 19;
    /** Binary data (an image, a file), held as a byte array. */
    public static final int BLOB = 18;

    private final int type;
    private Object value;

    public MaxType(int type)
    {
        this.type = type;
    }

    public MaxType(int type, Object value)
    {
        this.type = type;
        setValue(value);
    }

    /**
     * The type of a MAXATTRIBUTE.MAXTYPE name.
     */
    public static int getTypeFromName(String maxType)
    {
        String t = maxType == null ? "ALN" : maxType.toUpperCase();
        if (t.equals("INTEGER") || t.equals("SMALLINT"))
            return INTEGER;
        if (t.equals("BIGINT"))
            return BIGINT;
        if (t.equals("DECIMAL") || t.equals("AMOUNT") || t.equals("FLOAT") || t.equals("DURATION"))
            return DECIMAL;
        if (t.equals("YORN"))
            return YORN;
        if (t.equals("DATE"))
            return DATE;
        if (t.equals("DATETIME") || t.equals("TIME"))
            return DATETIME;
        if (t.equals("BLOB"))
            return BLOB;
        return ALN;
    }

    public int getType()
    {
        return type;
    }

    /**
     * Sets the value, converted to this type; an empty string is null.
     */
    public void setValue(Object newValue)
    {
        if (newValue == null || (newValue instanceof String && ((String)newValue).isEmpty()))
        {
            value = null;
            return;
        }
        switch (type)
        {
        case INTEGER:
            value = newValue instanceof Number ? ((Number)newValue).intValue() : (int)Double.parseDouble(newValue.toString().trim());
            break;
        case BIGINT:
            value = newValue instanceof Number ? ((Number)newValue).longValue() : (long)Double.parseDouble(newValue.toString().trim());
            break;
        case DECIMAL:
            value = newValue instanceof Number ? ((Number)newValue).doubleValue() : Double.parseDouble(newValue.toString().trim());
            break;
        case YORN:
            value = toBoolean(newValue);
            break;
        case BLOB:
            value = toBytes(newValue);
            break;
        case DATE:
        case DATETIME:
            value = newValue instanceof Date ? new Date(((Date)newValue).getTime()) : parseDate(newValue.toString().trim());
            break;
        default:
            value = newValue instanceof Date ? format((Date)newValue) : newValue.toString();
        }
    }

    private static byte[] toBytes(Object v)
    {
        if (v instanceof byte[])
            return (byte[])v;
        if (v instanceof java.sql.Blob)
        {
            try
            {
                java.sql.Blob blob = (java.sql.Blob)v;
                return blob.getBytes(1, (int)blob.length());
            }
            catch (java.sql.SQLException e)
            {
                throw new IllegalArgumentException("The binary value cannot be read", e);
            }
        }
        return v.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    private static boolean toBoolean(Object v)
    {
        if (v instanceof Boolean)
            return (Boolean)v;
        if (v instanceof Number)
            return ((Number)v).intValue() != 0;
        String s = v.toString().trim();
        return s.equals("1") || s.equalsIgnoreCase("Y") || s.equalsIgnoreCase("YES") || s.equalsIgnoreCase("true");
    }

    private static Date parseDate(String s)
    {
        String[] patterns = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns)
        {
            try
            {
                SimpleDateFormat f = new SimpleDateFormat(pattern);
                f.setLenient(false);
                return f.parse(s);
            }
            catch (ParseException e)
            {
            }
        }
        throw new IllegalArgumentException("Not a date: " + s);
    }

    private String format(Date d)
    {
        return new SimpleDateFormat(type == DATE ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format(d);
    }

    public Object asObject()
    {
        return value;
    }

    public boolean isNull()
    {
        return value == null;
    }

    public String asString()
    {
        if (value == null)
            return "";
        if (value instanceof Date)
            return format((Date)value);
        if (value instanceof Boolean)
            return (Boolean)value ? "Y" : "N";
        if (value instanceof byte[])
            return new String((byte[])value, java.nio.charset.StandardCharsets.UTF_8);
        if (value instanceof Double && ((Double)value) == Math.rint((Double)value) && !((Double)value).isInfinite())
            return Long.toString(((Double)value).longValue());
        return value.toString();
    }

    /**
     * The value as a user of the default locale reads it: dates and numbers in that locale's
     * form, text as it is.
     */
    public String asLocaleString()
    {
        if (value instanceof Date)
            return (type == DATE ? java.text.DateFormat.getDateInstance() : java.text.DateFormat.getDateTimeInstance()).format((Date)value);
        if (value instanceof Number)
            return java.text.NumberFormat.getInstance().format(value);
        return asString();
    }

    public int asInt()
    {
        return (int)asDouble();
    }

    public long asLong()
    {
        if (value instanceof Number)
            return ((Number)value).longValue();
        return (long)asDouble();
    }

    public double asDouble()
    {
        if (value == null)
            return 0;
        if (value instanceof Number)
            return ((Number)value).doubleValue();
        if (value instanceof Boolean)
            return (Boolean)value ? 1 : 0;
        if (value instanceof Date)
            return ((Date)value).getTime();
        return Double.parseDouble(value.toString().trim());
    }

    public float asFloat()
    {
        return (float)asDouble();
    }

    public boolean asBoolean()
    {
        return value != null && toBoolean(value);
    }

    public Date asDate()
    {
        if (value == null)
            return null;
        if (value instanceof Date)
            return new Date(((Date)value).getTime());
        return parseDate(value.toString());
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof MaxType))
            return false;
        Object other = ((MaxType)o).value;
        if (value == null || other == null)
            return value == other;
        if (value instanceof Date && other instanceof Date)
            return ((Date)value).getTime() == ((Date)other).getTime();
        if (value instanceof Number && other instanceof Number)
            return ((Number)value).doubleValue() == ((Number)other).doubleValue();
        if (value instanceof byte[] && other instanceof byte[])
            return java.util.Arrays.equals((byte[])value, (byte[])other);
        return asString().equals(((MaxType)o).asString());
    }

    public int hashCode()
    {
        return asString().hashCode();
    }

    public String toString()
    {
        return asString();
    }
}
