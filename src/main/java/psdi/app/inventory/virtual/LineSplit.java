package psdi.app.inventory.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.util.MXException;

/**
 * One split of a usage line being split: the part taken from one bin, lot or rotating asset.
 */
public class LineSplit extends NonPersistentMbo
{
	/**
	 * Copied in this order from the line. The site is not among them; it comes from the usage.
	 */
	private static final String[] FROM_LINE = { "invusenum", "invuselineid", "invuselinenum", "itemnum", "itemsetid",
		"fromstoreloc", "fromconditioncode", "tositeid" };

	public LineSplit(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * A new split takes the line's usage, item, storeroom and destination from the line it
	 * splits, and its site from the usage.
	 */
	public void add() throws MXException, RemoteException
	{
		super.add();
		MboRemote line = getOwner();
		if (line == null)
			return;
		for (String attribute : FROM_LINE)
			setValue(attribute, line.getString(attribute), 11L);
		// A line with no usage leaves the split's site empty.
		if (line.getOwner() != null)
			setValue("siteid", line.getOwner().getString("siteid"), 11L);
	}
}
