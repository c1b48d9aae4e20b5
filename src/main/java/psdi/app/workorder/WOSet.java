package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of work orders. The objects of one class of work (WOACTIVITY, WOCHANGE, WORELEASE) are
 * work orders of that class only.
 */
public class WOSet extends MboSet implements WOSetRemote
{
	public WOSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new WO(ms);
	}

	public void init() throws MXException, RemoteException
	{
		super.init();
		String woclass = getObjectWOClass();
		if (woclass != null)
			setAppWhere("woclass in (" + getTranslator().toExternalList("WOCLASS", woclass) + ")");
	}

	/**
	 * The internal class of work of the set's object, or null for all work orders.
	 */
	String getObjectWOClass()
	{
		if (getName().equals("WOACTIVITY"))
			return "ACTIVITY";
		if (getName().equals("WOCHANGE"))
			return "CHANGE";
		if (getName().equals("WORELEASE"))
			return "RELEASE";
		return null;
	}

	public String getExternalValues(String domainId, String internalValue, String orgId, String siteId)
			throws MXException, RemoteException
	{
		return String.join(",", getTranslator().getExternalValues(domainId, internalValue));
	}
}
