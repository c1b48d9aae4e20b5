/*
 * Rows of this in-memory set of rotating shipment inspection lines are each built as a
 * RotInspection; the set itself holds no state.
 */
package psdi.app.inventory.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

/**
 * Non-persistent set of rotating shipment inspection lines.
 */
public class RotInspectionSet extends NonPersistentMboSet
{
	public RotInspectionSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new RotInspection(ms);
	}
}
