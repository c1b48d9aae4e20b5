package psdi.app.calendar;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The shifts of calendars (SHIFT).
 */
public class ShiftSet extends MboSet implements ShiftSetRemote
{
	public ShiftSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException
	{
		return new Shift(ms);
	}

	/**
	 * The row of the shift with the unique id, or -1.
	 */
	public int indexOf(long uniqueId) throws MXException, RemoteException
	{
		// This is a linear search over the set's rows. The first match wins, and -1 means no row
		// has that unique id.
		MboRemote shift;
		for (int i = 0; (shift = getMbo(i)) != null; i++)
			if (shift.getUniqueIDValue() == uniqueId)
				return i;
		return -1;
	}
}
