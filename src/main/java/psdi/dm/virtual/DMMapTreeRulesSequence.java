/*
 * Gives tree nodes their unique ids. A non-persistent mbo takes the next value of a local counter.
 * A persistent mbo is registered with the TreeNodeMap: addNew(mbo) is used when its name is not
 * yet known, and otherwise addNew with the mbo's unique id value.
 */
package psdi.dm.virtual;

import java.rmi.RemoteException;

import psdi.common.treecontrol.TreeNodeMap;
import psdi.mbo.MboRemote;
import psdi.mbo.NonPersistentMboRemote;
import psdi.util.MXException;

public class DMMapTreeRulesSequence extends TreeNodeMap
{
	protected long nextSeq = 1;

	public DMMapTreeRulesSequence()
	{
	}

	public long getTreeUniqueID(MboRemote mbo) throws RemoteException, MXException
	{
		if(mbo instanceof NonPersistentMboRemote)
			return getNextSequence();
		String mboname = mbo.getName();
		long returnVal = 0;
		if (!containsMbo(mboname))
		{
			returnVal = addNew(mbo);
		}
		else
		{
			long mboUID = mbo.getUniqueIDValue();
			returnVal = addNew(mbo, new Long(mboUID));
		}
		return returnVal;
	}
	
	/**
	 * This should generate unique sequences. Useful for non persistent beans.
	 */
	public long getNextSequence() {
		// The counter starts at 1 and is increased before it is returned, so the first id is 2,
		// then 3. Each instance keeps its own count.
		nextSeq++;
		return nextSeq;
	}
}
