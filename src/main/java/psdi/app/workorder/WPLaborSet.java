/*
 * Builds the planned labor set's rows as WPLabor objects.
 */
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of the planned labor of work orders.
 */
public class WPLaborSet extends MboSet
{
	public WPLaborSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	/**
	 * Each row is a WPLabor, whose add checks canEditRelatedSet and copies a work order owner's
	 * wonum and siteid.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new WPLabor(ms);
	}
}
