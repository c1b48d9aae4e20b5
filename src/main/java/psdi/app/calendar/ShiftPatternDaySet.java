/*
 * Holds pattern days as plain records; Shift.setPatternDays adds and trims them, and
 * Calendar.applyShift reads them by position in the set.
 */
package psdi.app.calendar;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;

/**
 * The days of the shifts' patterns (SHIFTPATTERNDAY).
 */
public class ShiftPatternDaySet extends MboSet implements ShiftPatternDaySetRemote
{
	public ShiftPatternDaySet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException
	{
		return new Mbo(ms);
	}

}
