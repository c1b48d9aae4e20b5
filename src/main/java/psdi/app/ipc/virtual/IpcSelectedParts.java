package psdi.app.ipc.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.util.MXException;

/**
 * One part picked in the illustrated parts catalog: a record that lives only in memory.
 */
public class IpcSelectedParts extends NonPersistentMbo
{
	/**
	 * Nothing here is saved; the record lasts only as long as its set.
	 */
	public IpcSelectedParts(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}
}
