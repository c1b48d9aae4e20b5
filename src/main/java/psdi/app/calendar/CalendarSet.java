/*
 * Builds each record of the set as a Calendar, so shifts can be applied to it.
 */
package psdi.app.calendar;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;

/**
 * The calendars (CALENDAR).
 */
public class CalendarSet extends MboSet
{
	public CalendarSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException
	{
		return new Calendar(ms);
	}

}
