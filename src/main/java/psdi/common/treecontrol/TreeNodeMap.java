package psdi.common.treecontrol;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * The records that the nodes of a tree stand for, under the ids that the tree gives its nodes.
 * A record is kept under its object's name and its unique id, so that the same record always
 * has the same node id; new node ids come from the subclass's getNextSequence.
 */
public abstract class TreeNodeMap
{
    /**
     * Object name (upper case), then unique id, to node id; this is what gives a record the same
     * node id each time.
     */
    private final Map<String, Map<Long, Long>> nodeIds = new HashMap<String, Map<Long, Long>>();
    /**
     * Node id to the record last kept under it.
     */
    private final Map<Long, MboRemote> records = new HashMap<Long, MboRemote>();

    /**
     * A node id not handed out before.
     */
    public abstract long getNextSequence();

    /**
     * Whether records of the object are kept.
     */
    public boolean containsMbo(String mboName)
    {
        // Compared in upper case, as names are stored.
        return nodeIds.containsKey(mboName.toUpperCase());
    }

    /**
     * Keeps the first record of its object, under its unique id.
     *
     * @return the record's node id
     */
    public long addNew(MboRemote mbo) throws RemoteException, MXException
    {
        // Forgets the object's earlier node ids, so its records kept before get new node ids when
        // added again.
        nodeIds.put(mbo.getName().toUpperCase(), new HashMap<Long, Long>());
        return addNew(mbo, Long.valueOf(mbo.getUniqueIDValue()));
    }

    /**
     * Keeps the record under the unique id: a record kept before keeps its node id.
     *
     * @return the record's node id
     */
    public long addNew(MboRemote mbo, Long uniqueId) throws RemoteException, MXException
    {
        String mboName = mbo.getName().toUpperCase();
        Map<Long, Long> ids = nodeIds.get(mboName);
        if (ids == null)
        {
            ids = new HashMap<Long, Long>();
            nodeIds.put(mboName, ids);
        }
        Long nodeId = ids.get(uniqueId);
        if (nodeId == null)
        {
            // Only a unique id not yet seen for this object draws a new node id.
            nodeId = getNextSequence();
            ids.put(uniqueId, nodeId);
        }
        // The latest record object replaces the one kept for the node id.
        records.put(nodeId, mbo);
        return nodeId;
    }

    /**
     * The record of the node id, or null.
     */
    public MboRemote getMbo(long nodeId)
    {
        return records.get(nodeId);
    }
}
