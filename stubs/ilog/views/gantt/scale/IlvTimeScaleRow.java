// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.scale;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** A row of a time scale: the periods of a calendar unit, each labelled in a date format. */
public class IlvTimeScaleRow
{
    private final int field;
    private final int amount;
    private String format;
    private String prefix = "";
    private int textPosition;

    public IlvTimeScaleRow(int field, int amount, String format)
    {
        this.field = field;
        this.amount = amount;
        this.format = format;
    }

    /**
     * Stored but unused here, so labels always sit after the period's start line, unlike the
     * library, which places them by this value.
     */
    public void setTextPosition(int position)
    {
        textPosition = position;
    }

    public void setFormatString(String format)
    {
        this.format = format;
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix == null ? "" : prefix;
    }

    public void setAdditionalString(String text)
    {
    }

    /** The start of the period that holds the time. */
    public Date periodStart(Date time, TimeZone zone, Locale locale)
    {
        Calendar c = Calendar.getInstance(zone, locale);
        c.setTime(time);
        int[] below = { Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.MONTH };
        for (int f : below)
        {
            if (f == field || (field == Calendar.WEEK_OF_YEAR && f == Calendar.DAY_OF_MONTH))
                break;
            c.set(f, c.getActualMinimum(f));
        }
        if (field == Calendar.WEEK_OF_YEAR)
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        if (amount == 3)
            c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
        return c.getTime();
    }

    public Date next(Date time, TimeZone zone, Locale locale)
    {
        Calendar c = Calendar.getInstance(zone, locale);
        c.setTime(time);
        c.add(field, amount);
        return c.getTime();
    }

    public String label(Date time, TimeZone zone, Locale locale)
    {
        SimpleDateFormat f = new SimpleDateFormat(format, locale);
        f.setTimeZone(zone);
        return prefix + f.format(time);
    }

    /** The usual length of a period, in hours. */
    public double hours()
    {
        switch (field)
        {
        case Calendar.YEAR:
            return 24 * 365;
        case Calendar.MONTH:
            return 24 * 30.4 * amount;
        case Calendar.WEEK_OF_YEAR:
            return 24 * 7;
        case Calendar.DAY_OF_MONTH:
            return 24;
        default:
            return 1;
        }
    }
}
