package psdi.app.common;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Calculations of availability over work periods: a work period holds its date and its start and
 * end times in separate values.
 */
public class AvailCalc
{
    /**
     * These calendars are reused across calls, so one instance must not be shared between threads.
     */
    private final GregorianCalendar dateCal = new GregorianCalendar();
    private final GregorianCalendar timeCal = new GregorianCalendar();

    public AvailCalc()
    {
    }

    /**
     * The date of the first value at the time of day of the second: 2024-03-05 and 08:30 give
     * 2024-03-05 08:30.
     */
    public Date getDateTime(Date date, Date time)
    {
        dateCal.setTime(date);
        timeCal.setTime(time);
        // Milliseconds come from the time as well, whereas DateUtility.combineDate sets them to
        // zero.
        dateCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
        dateCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
        dateCal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
        dateCal.set(Calendar.MILLISECOND, timeCal.get(Calendar.MILLISECOND));
        return dateCal.getTime();
    }
}
