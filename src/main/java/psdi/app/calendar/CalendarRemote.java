package psdi.app.calendar;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A calendar, to which shifts are applied.
 */
public interface CalendarRemote extends MboRemote
{
	/**
	 * Fills the calendar's work periods from each shift in the vector; an empty vector is refused.
	 */
	public void applyShift(Vector shifts) throws MXException, RemoteException;
}
