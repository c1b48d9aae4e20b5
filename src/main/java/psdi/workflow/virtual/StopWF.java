/*
 * A non-persistent record that, when added, sets EmailOpen and EmailComplete to false and copies
 * WFID from its owner. The owner must be a workflow instance, because getOwner is cast to
 * WFInstanceRemote.
 */
package psdi.workflow.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.mbo.NonPersistentMboRemote;
import psdi.util.MXException;
import psdi.workflow.WFInstanceRemote;

public class StopWF extends NonPersistentMbo implements NonPersistentMboRemote
    {
    
    public StopWF(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }
    
    public void add() throws MXException, RemoteException
    {
        WFInstanceRemote instanceToStop = (WFInstanceRemote) getOwner();
        setValue("EmailOpen", false, 11L);
        setValue("EmailComplete", false, 11L);
        setValue("WFID", instanceToStop.getInt("WFID"), 11L);
    }
}
