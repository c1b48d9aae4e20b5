package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * The bean of a tree of records: a node chosen becomes the current record; the node held is
 * named by its unique id, and a tree whose node is cleared takes its set anew from its parent.
 */
public class TreeControlBean extends DataBean
{
	private String uniqueIdValue = null;

	public TreeControlBean()
	{
		super();
	}

	/**
	 * The node of the event's row becomes the current record.
	 */
	public int selectnode() throws MXException, RemoteException
	{
		selectrecord();
		// The id is kept only when a record is current after the selection; otherwise the previous
		// id stays.
		if (getMbo() != null)
		{
			uniqueIdValue = String.valueOf(getMbo().getUniqueIDValue());
		}
		return 1;
	}

	/**
	 * Holds the node of the unique id; null clears it, and the tree is read again from its parent.
	 */
	public void setuniqueidvalue(String uniqueId) throws MXException, RemoteException
	{
		uniqueIdValue = uniqueId;
		if (uniqueId == null)
		{
			// With the held set dropped, the reset takes the set again from the parent.
			mboSetRemote = null;
			super.reset();
			return;
		}
		// A non-null id must be a decimal long, or parseLong throws NumberFormatException.
		getMboForUniqueId(Long.parseLong(uniqueId));
	}

	public String getuniqueidvalue()
	{
		return uniqueIdValue;
	}
}
