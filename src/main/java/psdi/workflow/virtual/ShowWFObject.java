package psdi.workflow.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.mbo.NonPersistentMboRemote;

/**
 * The copy of a workflow object that a user edits (ShowWFObjectSet): its values go back to the
 * object when the set is executed.
 */
public class ShowWFObject extends NonPersistentMbo implements NonPersistentMboRemote
{
    /**
     * Non-persistent: its values reach the workflow object only when the set is executed.
     */
    public ShowWFObject(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
