package psdi.app.calendar;

import psdi.mbo.MboSetRemote;

/**
 * The days of a shift's pattern.
 */
public interface ShiftPatternDaySetRemote extends MboSetRemote
{
}
