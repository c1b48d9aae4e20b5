/*
 * A non-persistent hierarchical node. A row whose objectname is DMSTRUC, in any case, is the top,
 * and the top always reports children. For other rows, objectname is used as a relationship name
 * on the related mbo that the owning DMStrucSet returns for this row's DMStrucID.
 */
package psdi.dm.virtual;

import java.rmi.RemoteException;

import psdi.mbo.HierarchicalMboRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.util.MXException;
import psdi.util.logging.FixedLoggers;

public class DMStruc extends NonPersistentMbo implements DMStrucRemote, HierarchicalMboRemote, FixedLoggers
{
	public DMStruc(MboSet ms) throws RemoteException
    {
		super(ms);
    }

	public boolean hasChildren() throws MXException, RemoteException
	{
		if(isTop())
			return true;
		DMStrucSet mboSet = (DMStrucSet) getThisMboSet();
		MboRemote currentMbo = mboSet.getRelatedMbo(getLong("DMStrucID"));
		// With no related mbo or a null objectname there is nothing to count, so the row is a
		// leaf.
		if(currentMbo==null || isNull("objectname")) return false;
		
		String objectname = getString("objectname");
		if(DMLOGGER.isDebugEnabled())
			DMLOGGER.debug("relationship: "+objectname+" got "+currentMbo.getMboSet(objectname).count()+" children");
		// The child count is true when the relationship set holds at least one row. The count is
		// computed twice when debug logging is on.
		return currentMbo.getMboSet(objectname).count() > 0;
	}

	public boolean hasParents() throws MXException, RemoteException
	{
		// Every node reports that it has parents, including the top row.
		return true;
	}
		
	public boolean isTop() throws MXException, RemoteException
	{
		if(getString("objectname").equalsIgnoreCase("DMSTRUC"))	return true;
		return false;
	}
	
}
