/*
 * Remote EJB view offering the same three workflow operations as the local interface: XML bytes
 * in, reply bytes out. Each call may fail with RemoteException across the remote boundary.
 */
package psdi.iface.workflow;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface WorkFlowServiceRemote
    extends EJBObject
{
    public abstract byte[] processWorkflow(byte workflowXml[], String callingSystem)
        throws RemoteException;

    public abstract byte[] maxSecureProcessWorkflow(String loginID, String password, byte xmlData[], String ipaddress)
        throws RemoteException;

    public abstract byte[] secureProcessWorkflow(byte workflowXml[], String loginID)
        throws RemoteException;
}
