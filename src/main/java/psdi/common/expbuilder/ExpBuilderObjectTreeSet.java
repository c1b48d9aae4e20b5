package psdi.common.expbuilder;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.TreeMap;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboValueInfo;
import psdi.mbo.NonPersistentMbo;
import psdi.mbo.NonPersistentMboSet;
import psdi.mbo.RelationInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The expression builder's relationship tree (EXPBLDROBJTREE): the attributes of the object it is
 * rooted at, then, under each relationship of that object, the attributes of the related object.
 * Each record's node is the attribute's path as a bind (":ATTR" or ":RELATIONSHIP.ATTR").
 */
public class ExpBuilderObjectTreeSet extends NonPersistentMboSet implements ExpBuilderObjectTreeSetRemote
{
	public ExpBuilderObjectTreeSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new NonPersistentMbo(ms);
	}

	/**
	 * The tree is made anew, rooted at the object named.
	 */
	public void setRelationshipTreeObject(String objectName) throws MXException, RemoteException
	{
		// remove drops the current record; looping until moveFirst finds none empties the set
		// before the new tree is built.
		while (moveFirst() != null)
			remove();
		MboSetInfo root = MXServer.getMXServer().getMaximoDD().getMboSetInfo(objectName);
		// An object the data dictionary does not know leaves the tree empty.
		if (root == null)
			return;
		addAttributes(root, null);
		// Sorted by relationship name so the related objects' attributes follow in name order,
		// whatever order the dictionary gives.
		TreeMap<String, RelationInfo> relations = new TreeMap<String, RelationInfo>();
		for (java.util.Iterator<MboSetInfo.RelationInfo> it = root.getRelationsInfo(); it.hasNext();)
		{
			RelationInfo relation = it.next();
			relations.put(relation.getName(), relation);
		}
		for (RelationInfo relation : relations.values())
		{
			MboSetInfo child = MXServer.getMXServer().getMaximoDD().getMboSetInfo(relation.getDest());
			// A relationship to an object the dictionary does not know adds no nodes.
			if (child != null)
				addAttributes(child, relation.getName());
		}
		// Leaves the first node current for the caller.
		moveFirst();
	}

	private void addAttributes(MboSetInfo object, String relationship) throws MXException, RemoteException
	{
		for (MboValueInfo info : Collections.list(object.getMboValuesInfo()))
		{
			// Only persistent attributes become nodes.
			if (!info.isPersistent())
				continue;
			MboRemote node = addAtEnd(NOACCESSCHECK);
			node.setValue("objectname", object.getObjectName(), NOACCESSCHECK);
			// Root attributes have an empty relationship; e.g. relationship "asset" and attribute
			// ASSETNUM give the node ":ASSET.ASSETNUM".
			node.setValue("relationship", relationship == null ? "" : relationship.toUpperCase(), NOACCESSCHECK);
			node.setValue("attributename", info.getName(), NOACCESSCHECK);
			node.setValue("node", ":" + (relationship == null ? "" : relationship.toUpperCase() + ".") + info.getName(), NOACCESSCHECK);
		}
	}
}
