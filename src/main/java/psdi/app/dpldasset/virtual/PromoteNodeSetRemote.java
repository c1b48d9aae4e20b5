/*
 * Exposes the promotion set's steps to remote callers: mapping the nodes by node id, reading their
 * linked assets, promoting every node with each parent before its children, and reporting counts
 * and warnings.
 */
package psdi.app.dpldasset.virtual;

import java.rmi.RemoteException;
import java.util.Collection;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The nodes to be promoted to assets, with the results of a promotion.
 */
public interface PromoteNodeSetRemote extends MboSetRemote
{
    public void initNodeMap() throws MXException, RemoteException;

    public void initLinkedAssets() throws MXException, RemoteException;

    public void promoteToAssets(PromoteValuesRemote defaults) throws MXException, RemoteException;

    public String getUserMessage() throws MXException, RemoteException;

    /**
     * Returns null where no node of the set has the id; the map is built on the first lookup if
     * initNodeMap has not run.
     */
    public PromoteNodeRemote findByNodeID(Long nodeid) throws MXException, RemoteException;

    /**
     * These collections are filled by addResult from the status that promote reports for each
     * node.
     */
    public Collection getAlreadyPromoted() throws RemoteException;

    public Collection getAlreadyLinked() throws RemoteException;

    public Collection getNewlyPromoted() throws RemoteException;
}
