package psdi.common.expbuilder;

import java.rmi.RemoteException;

import psdi.mbo.NonPersistentMboSetRemote;
import psdi.util.MXException;

/**
 * Remote view of the expression builder's relationship tree.
 */
public interface ExpBuilderObjectTreeSetRemote extends NonPersistentMboSetRemote
{
	/**
	 * Rebuilds the tree rooted at the named object; an unknown object leaves it empty.
	 */
	public void setRelationshipTreeObject(String objectName) throws MXException, RemoteException;
}
