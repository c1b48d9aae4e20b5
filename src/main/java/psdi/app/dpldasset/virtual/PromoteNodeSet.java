package psdi.app.dpldasset.virtual;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.Resolver;

/**
 * The nodes to be promoted to assets, each read from its deployed asset, with the results of
 * a promotion: the node ids already promoted, already linked and newly promoted, and a warning
 * for each node that could not be promoted.
 */
public class PromoteNodeSet extends MboSet implements PromoteNodeSetRemote
{
    /** The nodes of the set by node id. */
    protected Map<Long, PromoteNodeRemote> nodeMap = null;

    /**
     * Node ids in the order they were recorded; a node recorded twice appears twice.
     */
    protected Collection<Long> alreadyPromoted = new ArrayList<Long>();
    protected Collection<Long> alreadyLinked = new ArrayList<Long>();
    protected Collection<Long> newlyPromoted = new ArrayList<Long>();

    public PromoteNodeSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new PromoteNode(ms);
    }

    /**
     * Maps the nodes of the set by their node ids.
     */
    public void initNodeMap() throws MXException, RemoteException
    {
        // Rebuilt from scratch on each call. A duplicate node id keeps the later record, and nodes
        // added afterwards are not found until this runs again.
        nodeMap = new HashMap<Long, PromoteNodeRemote>();
        PromoteNodeRemote node;
        for (int i = 0; (node = (PromoteNodeRemote) getMbo(i)) != null; i++)
            nodeMap.put(node.getLong("nodeid"), node);
    }

    /**
     * Reads for each node the asset that its deployed asset is linked to, if any: a linked node
     * shows the asset's number, site and values.
     */
    public void initLinkedAssets() throws MXException, RemoteException
    {
        PromoteNode node;
        // The cast holds because getMboInstance makes every record a PromoteNode.
        for (int i = 0; (node = (PromoteNode) getMbo(i)) != null; i++)
            node.getLinkedAsset();
    }

    /**
     * The node of the set with the node id, or null.
     */
    public PromoteNodeRemote findByNodeID(Long nodeid) throws MXException, RemoteException
    {
        // Built on first lookup when initNodeMap has not been called.
        if (nodeMap == null)
            initNodeMap();
        return nodeMap.get(nodeid);
    }

    /**
     * Promotes every node of the set, each parent in the set before its children.
     *
     * @param defaults Default values of the promotion.
     * @throws MXException Application error
     * @throws RemoteException Network error
     */
    public void promoteToAssets(PromoteValuesRemote defaults) throws MXException, RemoteException
    {
        // Node ids already handled, shared across the whole walk, so a parent reached through its
        // child is not promoted again when the loop comes to it.
        Set<Long> done = new HashSet<Long>();
        PromoteNodeRemote node;
        for (int i = 0; (node = (PromoteNodeRemote) getMbo(i)) != null; i++)
            promoteAfterParent(node, defaults, done);
    }

    private void promoteAfterParent(PromoteNodeRemote node, PromoteValuesRemote defaults, Set<Long> done)
        throws MXException, RemoteException
    {
        // The id is marked before the parent is visited, so every node is promoted once and a loop
        // of parent ids ends instead of recursing forever.
        if (!done.add(node.getLong("nodeid")))
            return;
        if (!node.isNull("tloamparentid"))
        {
            // A parent outside the set is not promoted here; the child is promoted regardless.
            PromoteNodeRemote parent = findByNodeID(node.getLong("tloamparentid"));
            if (parent != null)
                promoteAfterParent(parent, defaults, done);
        }
        // With child C listed before parent P, P is promoted first and is then skipped when the
        // loop reaches it.
        node.promote(defaults, true);
    }

    /**
     * Records the status that promote returned for the node: 1 already linked, 2 already
     * promoted, 3 newly promoted. A node not promoted (4) has left its warning in the set; the
     * asset and link begun for it and not saved are dropped, so that the next save of the set
     * does not write them.
     */
    public void addResult(PromoteNodeRemote node, int status) throws MXException, RemoteException
    {
        Long nodeid = node.getLong("nodeid");
        if (status == 1)
            alreadyLinked.add(nodeid);
        else if (status == 2)
            alreadyPromoted.add(nodeid);
        else if (status == 3)
            newlyPromoted.add(nodeid);
        else
        {
            // The where clause 1=2 fetches no rows, so the set holds only the records added to it
            // in memory.
            discardUnsaved(node.getMboSet("$assetset", "ASSET", "1=2"));
            discardUnsaved(node.getMboSet("$linkset", "RECONLINK", "1=2"));
        }
    }

    private static void discardUnsaved(MboSetRemote set) throws MXException, RemoteException
    {
        // Walks backwards so that removing a record does not shift the ones still to be visited;
        // records already saved are kept.
        for (int i = set.count() - 1; i >= 0; i--)
        {
            if (set.getMbo(i).toBeAdded())
                set.deleteAndRemove(i, NOACCESSCHECK);
        }
    }

    /**
     * Returns the live collection, so later results appear in it.
     */
    public Collection getAlreadyPromoted()
    {
        return alreadyPromoted;
    }

    public Collection getAlreadyLinked()
    {
        return alreadyLinked;
    }

    public Collection getNewlyPromoted()
    {
        return newlyPromoted;
    }

    /**
     * The result of the promotion for the user: how many nodes were promoted, already
     * promoted, already linked and not promoted, followed by the warning of each node not
     * promoted, one a line.
     */
    public String getUserMessage() throws MXException, RemoteException
    {
        MXApplicationException[] warnings = getWarnings();
        // The count of nodes not promoted is the number of warnings in the set.
        Object[] params = { Integer.toString(newlyPromoted.size()), Integer.toString(alreadyPromoted.size()),
                            Integer.toString(alreadyLinked.size()), Integer.toString(warnings.length) };
        StringBuilder msg = new StringBuilder(Resolver.getResolver().getMessage(PromoteNode.MSG_GROUP_PROMOTION, "promoteResult").getMessage(params));
        for (MXApplicationException warning : warnings)
        {
            // Each warning is resolved with its own group, key and parameters, one a line after
            // the summary.
            msg.append("\n").append(Resolver.getResolver().getMessage(warning.getErrorGroup(), warning.getErrorKey()).getMessage(warning.getParameters()));
        }
        return msg.toString();
    }

    /**
     * Saves the assets and links made for the nodes. A node only presents its deployed asset
     * and is never written back: its promoted flag is saved on the deployed asset itself.
     */
    public void saveTransaction(MXTransaction txn) throws MXException, RemoteException
    {
        Mbo node;
        // Clearing the flag before the parent's save keeps the nodes from being written, while
        // their assets and links are still saved.
        for (int i = 0; (node = (Mbo) getMbo(i)) != null; i++)
            node.setModified(false);
        super.saveTransaction(txn);
    }
}
