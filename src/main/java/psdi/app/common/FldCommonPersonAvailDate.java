package psdi.app.common;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class FldCommonPersonAvailDate extends MboValueAdapter {

    MboValue starttime;
    MboValue endtime;
    MboValue workhours;
    public FldCommonPersonAvailDate(MboValue mbv)
        throws MXException, RemoteException
    {
        super(mbv);
    }


    public void action() throws MXException, RemoteException
    {
        MboValue thisMbv = getMboValue();

        /*
         * Leave ACTION for empty values
         */
        if(thisMbv.isNull()) {
            return;
        }

        starttime = getMboValue("starttime");
        endtime = getMboValue("endtime");
        workhours = getMboValue("workhours");

        /*
         * Check to see if the user changed the value or if we changed the value with the action statement
         */
        if(userModified()) {
            if(thisMbv.getName().equals("STARTTIME")) {  //Modified starttime, so we need to ensure endtime and/or workhours are not null
                // With neither workhours nor endtime set there is nothing to derive from the new
                // start time.
                if(workhours.isNull() && endtime.isNull()) //Both workhours and endtime are null, leave 
                    return;
                if(workhours.isNull()) { //If the workhours field is null then calculate the time difference
                    workhours.setValue(getTimeRange(starttime.getDate(), endtime.getDate()), 11L);
                }
                if(endtime.isNull()) //If the endtime field is null, set it by adding the workhours to the starttime
                    endtime.setValue(getDateFromTimeAndHours(), 11L);
            } else { //Modified workhours or endtime, so we need to ensure the starttime and/or workhours are not null
                if(workhours.isNull() && starttime.isNull()) {  //Both workhours and starttime are null, leave
                    return;
                }
                if(workhours.isNull()) { //If the workhours field is null then calculate the time difference
                    workhours.setValue(getTimeRange(starttime.getDate(), endtime.getDate()), 11L);
                }
                else if(starttime.isNull()) { //If the starttime field is null, set it by subtracting the workhours from the endtime
                    starttime.setValue(getDateFromTimeAndHours(), 11L);
                }
            }
        } else { //ACTION statement modified a field so recalculate workhours from starttime and endtime
            // Assumes both times are set; a null date reaching getTimeRange would fail in setTime.
            workhours.setValue(getTimeRange(starttime.getDate(), endtime.getDate()), 11L);
        }
    }

    /*
     * This routine is used to check if the value was modified by the user, or if it
     * was modified as the result of an Action statement.
     */
    private boolean userModified() throws MXException, RemoteException
    {
        Date date1 = null;
        Date date2 = null;
        
        if(getMboValue().getName().equals("STARTTIME")) {
            date1 = getMboValue().getPreviousValue().asDate();
            date2 = getMboValue("endtime").getDate();
        } else {
            date1 = getMboValue("starttime").getDate();
            date2 = getMboValue("endtime").getPreviousValue().asDate();
        }
        
        // Any missing value means the fields cannot be compared, so the change counts as a user
        // edit.
        if(date1 == null || date2 == null || workhours.isNull())  //If one of the fields is null then its got to be a user modification
            return true;
        
        // The previous value of the changed field is paired with the other field; if that old pair
        // still yields the stored workhours, the fields were in step before, so the change is
        // treated as a user edit only when they were not.
        return getTimeRange(date1, date2) != workhours.getLong(); //If the new calculated time range DOES NOT match the old one then this must be a user modification
    }

    private long getTimeRange(Date d1, Date d2) throws MXException
    {
        long timeRange = 0;
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(d1);
        GregorianCalendar gc2 = new GregorianCalendar();
        gc2.setTime(d2);
        // Minutes are divided as integers, so MINUTE/60 is always 0 and only the whole hour
        // counts; 08:45 to 17:30 gives 17 - 8 = 9 hours.
        long d1Time = gc.get(Calendar.HOUR_OF_DAY) + (gc.get(Calendar.MINUTE)/60);
        long d2Time = gc2.get(Calendar.HOUR_OF_DAY) + (gc2.get(Calendar.MINUTE)/60);
        if(d1Time < d2Time) {
            timeRange = d2Time - d1Time;
        } else {
            // When the end hour is not after the start hour the range wraps past midnight: 22:00
            // to 06:00 gives 24 - (22 - 6) = 8, and equal hours give 24, not 0.
            timeRange = 24-(d1Time-d2Time);
        }
        return timeRange;
    }

    private Date getDateFromTimeAndHours() throws MXException, RemoteException
    {
        GregorianCalendar gc = new GregorianCalendar();
        // With starttime null the result is endtime minus workhours, otherwise starttime plus
        // workhours; callers pick the branch by which field is null.
        if(starttime.isNull()) {
            gc.setTime(endtime.getDate());
            // Workhours is cut to an int before multiplying by 60, so only whole hours shift the
            // date.
            int minutes = (int)workhours.getLong()*60;
            gc.add(Calendar.MINUTE, -minutes);
            return gc.getTime();
        } else {
            gc.setTime(starttime.getDate());
            int minutes = (int)workhours.getLong()*60;
            gc.add(Calendar.MINUTE, minutes);
            return gc.getTime();
        }
    }
}
