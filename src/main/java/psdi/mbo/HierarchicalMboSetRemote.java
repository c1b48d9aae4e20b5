package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * A set whose records stand in a hierarchy: the set holds the records of the object under a
 * parent.
 */
public interface HierarchicalMboSetRemote extends MboSetRemote
{
	/**
	 * The object, the unique id value and the parent value that the set's hierarchy is taken from.
	 */
	public void setHierarchy(String objectName, String uniqueIdValue, String parentValue) throws MXException, RemoteException;
}
