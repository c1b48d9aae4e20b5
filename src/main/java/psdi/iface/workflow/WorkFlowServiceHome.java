/*
 * EJB remote home through which clients create the remote workflow service interface.
 */
package psdi.iface.workflow;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface WorkFlowServiceHome
    extends EJBHome
{
    public WorkFlowServiceRemote create() throws CreateException, RemoteException;

}
