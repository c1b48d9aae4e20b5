package psdi.workflow.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;

/**
 * The choice that a user makes at an input node of a running workflow: the actions offered
 * are made under it (WFActionSet), numbered in the order they are listed.
 */
public class ShowWFInput extends NonPersistentMbo
{
    /**
     * Non-persistent: the choice has no table row of its own.
     */
    public ShowWFInput(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
