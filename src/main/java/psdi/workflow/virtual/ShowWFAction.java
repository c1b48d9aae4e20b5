package psdi.workflow.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;

/**
 * The copy of a workflow action (WFACTION) that a user edits; a new one becomes a new action of
 * the node, with the action's own ids.
 */
public class ShowWFAction extends ShowWFObject
{
    /**
     * Adds nothing to ShowWFObject; ShowWFActionSet makes these.
     */
    public ShowWFAction(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
