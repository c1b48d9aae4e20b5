package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A condition of a workflow process written as a class (the CONDITIONCLASS of a node, action
 * or assignment) instead of a where clause.
 */
public interface WFCustomCondition
{
    /**
     * Whether the condition holds for the record under workflow control.
     *
     * @param target the record the process runs on
     * @param source the process record whose condition this is
     */
    public boolean evaluateCondition(MboRemote target, MboRemote source) throws MXException, RemoteException;
}
