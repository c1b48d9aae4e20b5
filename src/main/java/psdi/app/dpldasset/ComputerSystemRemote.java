/*
 * Declares the remote view of a discovered computer system that is both a deployed asset and a
 * node of a hierarchy of computers, with queries on its children and parents.
 */
package psdi.app.dpldasset;

import java.rmi.RemoteException;

import psdi.mbo.HierarchicalMboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A discovered computer system, in its hierarchy of computers.
 */
public interface ComputerSystemRemote extends DeployedAssetRemote, HierarchicalMboRemote
{
    public boolean hasChildren() throws MXException, RemoteException;

    public boolean hasParents() throws MXException, RemoteException;

    public MboSetRemote getParents() throws MXException, RemoteException;
}
