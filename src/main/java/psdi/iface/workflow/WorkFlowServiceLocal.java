/*
 * Local EJB view of the workflow service. Each operation takes workflow XML as bytes and returns
 * the reply as bytes; callers are identified differently.
 */
package psdi.iface.workflow;

import javax.ejb.EJBLocalObject;

public interface WorkFlowServiceLocal
    extends EJBLocalObject
{
    public abstract byte[] processWorkflow(byte workflowXml[], String callingSystem);

    public abstract byte[] maxSecureProcessWorkflow(String loginID, String password, byte xmlData[], String ipaddress);

    public abstract byte[] secureProcessWorkflow(byte workflowXml[], String loginID);
}
