/*
 * Builds the planned tools set's rows as WPTool objects.
 */
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of the planned tools of work orders.
 */
public class WPToolSet extends MboSet
{
	public WPToolSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	/**
	 * Each row is a WPTool, whose add checks canEditRelatedSet and copies a work order owner's
	 * wonum and siteid.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new WPTool(ms);
	}
}
