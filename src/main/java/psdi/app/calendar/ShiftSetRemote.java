/*
 * Adds to the remote shift set of a calendar a lookup that gives an int index for a unique id.
 */
package psdi.app.calendar;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The shifts of a calendar.
 */
public interface ShiftSetRemote extends MboSetRemote
{
	public int indexOf(long uniqueId) throws MXException, RemoteException;
}
