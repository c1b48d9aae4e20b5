package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.common.expbuilder.ExpBuilderObjectTreeSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The bean of the expression builder's relationship tree: its set is rooted as it is made, and
 * the node chosen is the path of the attribute of the row the event names.
 */
public class RelationshipTreeBean extends TreeControlBean
{
	public RelationshipTreeBean()
	{
		super();
	}

	public MboSetRemote getMboSet() throws MXException, RemoteException
	{
		// The set held before the call is kept, so the tree is rooted once for each newly fetched
		// set, not on every call.
		MboSetRemote before = mboSetRemote;
		MboSetRemote set = super.getMboSet();
		if (set != null && set != before)
		{
			setRelationshipTreeObject();
		}
		return set;
	}

	/**
	 * Roots the tree at the object of the record that owns it.
	 */
	public synchronized void setRelationshipTreeObject() throws RemoteException, MXException
	{
		// A set with no owner is left unrooted.
		MboRemote owner = mboSetRemote.getOwner();
		if (owner != null)
		{
			((ExpBuilderObjectTreeSetRemote) mboSetRemote).setRelationshipTreeObject(owner.getName());
		}
	}

	/**
	 * The node of the row the current event names (or of the current row).
	 */
	public String getSelectedNode() throws MXException, RemoteException
	{
		// A negative row means the event names none, and the current row stays.
		int row = getRowIndexFromEvent(clientSession.getCurrentEvent());
		if (row >= 0)
		{
			setCurrentRow(row);
		}
		MboRemote node = getMbo();
		// "" when there is no current record.
		return node == null ? "" : node.getString("node");
	}
}
