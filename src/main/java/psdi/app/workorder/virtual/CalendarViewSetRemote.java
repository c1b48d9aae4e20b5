package psdi.app.workorder.virtual;

import psdi.mbo.NonPersistentMboSetRemote;

/**
 * The days shown by the calendar buttons of the assignment manager: one row per day, its date
 * in CALENDARDATE.
 */
public interface CalendarViewSetRemote extends NonPersistentMboSetRemote
{
}
