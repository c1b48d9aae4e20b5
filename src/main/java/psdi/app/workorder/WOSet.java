package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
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

	/**
	 * A work order of the set's class of work, or a plain work order.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		// The class of work comes from the set's object name, so one set never mixes classes. Any
		// other name gives plain WO rows.
		String woclass = getObjectWOClass();
		if ("ACTIVITY".equals(woclass))
			return new WOActivity(ms);
		if ("CHANGE".equals(woclass))
			return new WOChange(ms);
		if ("RELEASE".equals(woclass))
			return new WORelease(ms);
		return new WO(ms);
	}

	public void init() throws MXException, RemoteException
	{
		super.init();
		String woclass = getObjectWOClass();
		// A null class adds no filter, so WORKORDER lists every class. The filter matches every
		// external synonym of the class rather than the internal value.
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

	/**
	 * Each selected work order of the set takes the new parent (none where it is null).
	 */
	public void changeWorkOrderParent(MboRemote newParent) throws MXException, RemoteException
	{
		// Each selected row is moved on its own. If one throws, the loop stops and the rows moved
		// before it keep their new parent.
		for (Object selected : getSelection())
			((WORemote) selected).changeWorkOrderParent(newParent);
	}

	public String getExternalValues(String domainId, String internalValue, String orgId, String siteId)
			throws MXException, RemoteException
	{
		// Values are joined with commas and no spaces. No values gives an empty string.
		return String.join(",", getTranslator().getExternalValues(domainId, internalValue));
	}
}
