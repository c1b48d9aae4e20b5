package psdi.workflow;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

/**
 * The workflow service, as its callers see it: it starts processes on records and moves them on
 * as their assignments are completed.
 */
public interface WorkFlowServiceRemote extends Remote
{
    public MXLogger getWFLogger() throws RemoteException;

    /**
     * Null where no application has the object as its main table.
     */
    public String getDefaultAppForObject(UserInfo userInfo, String objectName) throws MXException, RemoteException;

    /**
     * The process must have an enabled revision on the target's object.
     */
    public WFInstanceRemote initiateWorkflow(String processName, MboRemote target) throws MXException, RemoteException;

    /**
     * The assignment must belong to an active workflow instance, or the call is refused.
     */
    public void completeWorkflowAssignment(int assignId, int actionId, String memo, UserInfo userInfo)
        throws MXException, RemoteException;
}
