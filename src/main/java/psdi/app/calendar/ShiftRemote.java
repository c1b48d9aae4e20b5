package psdi.app.calendar;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A shift of a calendar and the days of its pattern.
 */
public interface ShiftRemote extends MboRemote
{
	/**
	 * One overload resizes the pattern and returns its days; the other copies one row to the next
	 * four.
	 */
	public MboSetRemote setPatternDays(int daysInPattern) throws MXException, RemoteException;

	public void setPatternDays(ShiftPatternDaySetRemote days, int row) throws MXException, RemoteException;
}
