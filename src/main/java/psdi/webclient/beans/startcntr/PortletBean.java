package psdi.webclient.beans.startcntr;

import java.rmi.RemoteException;
import java.util.Hashtable;

import psdi.app.scconfig.LayoutRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/********************************************************************************************************
 * PortletBean is the bean representing a Portlet. Portlet properties are held as name-value pairs in
 * portletInfo.
 ********************************************************************************************************/
public class PortletBean extends DataBean
{
	// Start index
	String start = "0";

	// Portlet properties stored as name-value pairs
	private Hashtable portletInfo = new Hashtable();

	// Flag if want to fire Structure Changed Event
	private boolean fireSCEvent = true;

	@Override
	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{

		MboSetRemote msb = null;
		String layoutIdValue = creator.getProperty("layoutid");

		// The layoutid property must hold a number; null or non-numeric text throws
		// NumberFormatException.
		long layoutId = Long.parseLong(layoutIdValue);
		LayoutRemote indLayout = null;

		// Walk through the whole parent set first
		for (int i = 0;; i++)
		{
			// getMbo returns null past the last row, which ends this loop after every row has been
			// fetched once.
			MboRemote thisMbo = parent.getMbo(i);
			if (thisMbo == null)
			{
				break;
			}
		}

		// Find the layout whose unique id matches the layoutid property
		for (int i = 0;; i++)
		{
			MboRemote thisMbo = parent.getMbo(i);
			if (thisMbo == null)
				break;
			long uniqueId = thisMbo.getUniqueIDValue();
			// The first row whose unique id equals layoutid is used.
			if (uniqueId == layoutId)
			{
				indLayout = (LayoutRemote) thisMbo;
				break;
			}
		}
		// With no matching layout or an empty relationship, null is returned.
		if (indLayout != null && (parentRelationship != null && !parentRelationship.equals("")))
		{

			msb = indLayout.getMboSet(parentRelationship);

		}

		if (clientSession.getDebug())
		{
			System.out.println("***StartCenter Debug : PortletBean#getMboSetRemote MboSet for layoutId:" + layoutIdValue + " for relationship:" + parentRelationship + " is null");
		}
		return msb;
	}

	/**
	 * Returns the value for the specified property name from the PortletInfo Hashtable.
	 * 
	 * @param name
	 *        the name of the desired property
	 * @return the property value, or NULL if the property doesn't exist
	 */
	public Object getPortletInfoValue(Object name)
	{
		if (isPropertyDefined(name))
		{
			return portletInfo.get(name);
		}

		// A Hashtable cannot store null values, so null here always means the property is absent.
		return null;
	}

	public Hashtable getPortletInfo()
	{
		return portletInfo;
	}

	public boolean isPropertyDefined(Object name)
	{
		if (portletInfo.containsKey(name))
			return true;
		else
			return false;
	}

	/**
	 * remove a property from the PortletInfo Hashtable
	 * 
	 * @param name
	 *        the name of the property to remove
	 */
	public void removeProperty(Object name)
	{
		if (portletInfo.containsKey(name))
			portletInfo.remove(name);

	}

	@Override
	public synchronized void structureChangedEvent(DataBean speaker)
	{
		// Override it to allow suppressing the Structure Changed Event for Portlets
		if (fireSCEvent)
			super.structureChangedEvent(speaker);
	}

	public void setFireSCEvent(boolean val)
	{
		this.fireSCEvent = val;
	}

}
