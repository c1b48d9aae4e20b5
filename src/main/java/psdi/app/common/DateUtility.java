package psdi.app.common;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic on the server's calendar.
 */
public class DateUtility
{
    /**
     * The day of the date at the time of day of the time.
     */
    public static Date combineDate(Date date, Date time)
    {
        // A null time returns the date unchanged, and a null date returns null.
        if (date == null || time == null)
            return date;
        Calendar t = Calendar.getInstance();
        t.setTime(time);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
        c.set(Calendar.SECOND, t.get(Calendar.SECOND));
        // Milliseconds are set to zero, so results made from the same inputs compare equal at
        // second precision.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date addDays(Date date, int days)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    /**
     * The order of the times of day of two dates: negative, 0 or positive.
     */
    public static int compareTime(Date time1, Date time2)
    {
        return Long.compare(timeOfDay(time1), timeOfDay(time2));
    }

    private static long timeOfDay(Date date)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // This is milliseconds since midnight: 08:30:15.250 gives 30615250.
        return ((c.get(Calendar.HOUR_OF_DAY) * 60L + c.get(Calendar.MINUTE)) * 60L + c.get(Calendar.SECOND)) * 1000L + c.get(Calendar.MILLISECOND);
    }
}
