package psdi.util;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Values formatted for a user: in the user's locale and time zone.
 */
public class MXFormat
{
    private MXFormat()
    {
    }

    /**
     * The date with its time of day cleared (00:00:00.000), or null for no date.
     */
    public static Date getDateOnly(Date date)
    {
        if (date == null)
            return null;
        // The time is cleared in the JVM's default time zone, not the user's.
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(date);
        cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
        cal.set(java.util.Calendar.MINUTE, 0);
        cal.set(java.util.Calendar.SECOND, 0);
        cal.set(java.util.Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * The date and time as the user reads them, or an empty string for no date.
     */
    public static String dateToString(Date date, Locale locale, TimeZone timeZone)
    {
        if (date == null)
            return "";
        // Both date and time use the SHORT style. A null locale or zone falls back to the JVM
        // default.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale == null ? Locale.getDefault() : locale);
        df.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
        return df.format(date);
    }

    /**
     * The date and time as the user writes them (as dateToString), or an empty string for no date.
     */
    public static String dateTimeToString(Date date, Locale locale, TimeZone timeZone)
    {
        return dateToString(date, locale, timeZone);
    }

    /**
     * The whole number as the user reads it, in the default locale's digits and grouping.
     */
    public static String intToString(int value)
    {
        return java.text.NumberFormat.getIntegerInstance().format(value);
    }

    /**
     * The whole number as the user of the locale reads it (its digits and grouping).
     */
    public static String intToString(int value, Locale locale)
    {
        return java.text.NumberFormat.getIntegerInstance(locale == null ? Locale.getDefault() : locale).format(value);
    }

    /**
     * The number as the user of the locale reads it, with up to ten decimals.
     */
    public static String doubleToString(double value, Locale locale)
    {
        java.text.NumberFormat nf = java.text.NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale);
        // NumberFormat rounds half-even past ten decimals. 2.5 gives "2.5" in US English and "2,5"
        // in German.
        nf.setMaximumFractionDigits(10);
        return nf.format(value);
    }

    /**
     * Whether the text stands for true: Y, YES, TRUE or 1, in any case; anything else, or no
     * text, is false.
     */
    public static boolean stringToBoolean(String value)
    {
        if (value == null)
            return false;
        String v = value.trim();
        // The text is trimmed first, so " yes " is true. Anything unrecognised, including "2", is
        // false.
        return v.equalsIgnoreCase("Y") || v.equalsIgnoreCase("YES") || v.equalsIgnoreCase("TRUE") || v.equals("1");
    }

    /**
     * The date that the text gives in the form values are written in (yyyy-MM-dd, with a time
     * of day where one is given).
     */
    public static Date stringToDate(String value) throws MXException
    {
        try
        {
            return new MaxType(MaxType.DATETIME, value).asDate();
        }
        catch (IllegalArgumentException e)
        {
            // Only IllegalArgumentException becomes system#invaliddate; other failures propagate
            // as they are.
            throw new MXApplicationException("system", "invaliddate", new Object[] {value});
        }
    }

    /**
     * The number that the text gives; NumberFormatException where it gives none.
     */
    public static double stringToDouble(String value)
    {
        // A null value throws NullPointerException from trim.
        return Double.parseDouble(value.trim());
    }

    /**
     * The whole number that the text gives; NumberFormatException where it gives none.
     */
    public static int stringToInt(String value)
    {
        return Integer.parseInt(value.trim());
    }

    /**
     * The stored form (Y or N) of a yes or no value as a user of the locale writes it.
     */
    public static String convertToStoreYNValue(String value, Locale locale)
    {
        return stringToBoolean(value) ? "Y" : "N";
    }

    /**
     * The text of a boolean in the locale: Y or N (the stored form of yes/no values).
     */
    public static boolean stringToBoolean(String value, Locale locale)
    {
        return stringToBoolean(value);
    }

    public static String booleanToString(boolean value, Locale locale)
    {
        return value ? "Y" : "N";
    }

    /**
     * The text of yes in the locale.
     */
    public static String getDisplayYesValue(Locale locale)
    {
        return booleanToString(true, locale);
    }

    public static String getDisplayNoValue(Locale locale)
    {
        return booleanToString(false, locale);
    }

    /**
     * The hours that a duration written hours:minutes (or as a plain number of hours) gives.
     */
    public static double durationToDouble(String value, Locale locale) throws MXException
    {
        // A null value throws NullPointerException, not invalidduration.
        String v = value.trim();
        try
        {
            int colon = v.indexOf(':');
            if (colon < 0)
                return Double.parseDouble(v);
            // The sign is read from the text, so "-0:30" gives -0.5, though "-0" parses to 0.
            // "-1:30" gives -1.5.
            boolean negative = v.startsWith("-");
            double hours = Math.abs(Long.parseLong(v.substring(0, colon).trim()));
            // Minutes are not limited to 0..59: "1:90" gives 2.5.
            double minutes = Long.parseLong(v.substring(colon + 1).trim());
            double d = hours + minutes / 60.0;
            return negative ? -d : d;
        }
        catch (NumberFormatException e)
        {
            throw new MXApplicationException("system", "invalidduration", new Object[] {value});
        }
    }

    /**
     * The hours of a duration written hours:minutes in the server's locale.
     */
    public static double durationToDouble(String value) throws MXException
    {
        return durationToDouble(value, Locale.getDefault());
    }

    /**
     * The pattern of dates as the locale writes them.
     */
    public static String getDatePattern(Locale locale)
    {
        // The cast relies on the JDK's DateFormat factories returning SimpleDateFormat.
        return ((java.text.SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, locale)).toPattern();
    }

    /**
     * The pattern of times of day as the locale writes them.
     */
    public static String getTimePattern(Locale locale)
    {
        return ((java.text.SimpleDateFormat)DateFormat.getTimeInstance(DateFormat.SHORT, locale)).toPattern();
    }

    public static String getDisplayTimePattern(Locale locale)
    {
        return getTimePattern(locale);
    }

    public static String getDateTimePattern(Locale locale)
    {
        return ((java.text.SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale)).toPattern();
    }
}
