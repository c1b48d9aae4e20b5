/*
 * Builds the work order specification set's rows as WorkOrderSpec objects.
 */
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of the specification attributes of work orders.
 */
public class WorkOrderSpecSet extends MboSet
{
	public WorkOrderSpecSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	/**
	 * Each row is a WorkOrderSpec; its add copies a work order owner's wonum and siteid without
	 * any plan-lock check.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new WorkOrderSpec(ms);
	}
}
