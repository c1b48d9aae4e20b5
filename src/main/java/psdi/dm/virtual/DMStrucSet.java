package psdi.dm.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

/**
 * The nodes of a structure of records (DMSTRUC): each node stands for a record, found again by
 * the node's id (DMSTRUCID), and names in OBJECTNAME the relationship of that record that
 * leads to the node's children; the top node's OBJECTNAME is DMSTRUC.
 */
public class DMStrucSet extends NonPersistentMboSet
{
	/**
	 * The node ids and the records they stand for come from here, which getRelatedMbo reads back.
	 */
	private final DMMapTreeSequence treeMap = new DMMapTreeSequence();

	public DMStrucSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new DMStruc(ms);
	}

	/**
	 * Adds the node of the record, or the top node where the record is null.
	 *
	 * @param relationName the relationship that leads from the record to the node's children
	 */
	public DMStruc addNode(MboRemote related, String relationName) throws MXException, RemoteException
	{
		DMStruc node = (DMStruc)add(NOACCESSCHECK);
		// The top node takes a fresh id and stands for no record; any other node takes the id that
		// treeMap gives its record.
		long nodeId = related == null ? treeMap.getNextSequence() : treeMap.getTreeUniqueID(related);
		node.setValue("dmstrucid", nodeId, NOACCESSCHECK);
		// The top node's OBJECTNAME is DMSTRUC whatever relationName is passed.
		node.setValue("objectname", related == null ? "DMSTRUC" : relationName, NOACCESSCHECK);
		return node;
	}

	/**
	 * The record that the node of the id stands for, or null.
	 */
	public MboRemote getRelatedMbo(long nodeId) throws MXException, RemoteException
	{
		return treeMap.getMbo(nodeId);
	}
}
