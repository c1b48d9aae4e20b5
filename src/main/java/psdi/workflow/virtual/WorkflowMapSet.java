/*
 * Holds a non-persistent workflow map row tied to the record that owns the set. setup takes the
 * row returned by the parent class's setup and stamps the owner's name and unique ID on it as
 * OWNERTABLE and OWNERID. It then copies PROCESSNAME, STARTTIME and WFID from the first active
 * record in the row's INSTANCES set. If no instance is active, those three fields are left unset.
 */
package psdi.workflow.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetEnumeration;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

public class WorkflowMapSet extends NonPersistentMboSet implements WorkflowMapSetRemote
{
    
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException 
    {
        return (new WorkflowMap(ms));
    }
    
    public WorkflowMapSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

	public MboRemote setup() throws MXException, RemoteException
	{
		// Add a workflow map, and fill in the necessary info
		MboRemote param = super.setup();
		MboRemote owner = getOwner();
		param.setValue("OWNERTABLE", owner.getName(), MboConstants.NOACCESSCHECK);
		param.setValue("OWNERID", owner.getUniqueIDValue(), MboConstants.NOACCESSCHECK);
		
		// Process the processes returned to get the first active one
		MboSetEnumeration mse = new MboSetEnumeration(param.getMboSet("INSTANCES"));
		// Stops at the first active instance, in the order the INSTANCES set returns them.
		while (mse.hasMoreElements())
		{
			MboRemote instance = mse.nextMbo();
			if (instance.getBoolean("ACTIVE"))
			{
				param.setValue("PROCESSNAME", instance.getString("PROCESSNAME"), MboConstants.NOACCESSCHECK);
				param.setValue("STARTTIME", instance.getDate("STARTTIME"), MboConstants.NOACCESSCHECK);
				param.setValue("WFID", instance.getInt("WFID"), MboConstants.NOACCESSCHECK);
				break;
			}
		}
		return param;
	}
}
