/*
 * Remote EJB home whose create method returns an MEAGateway reference, failing with
 * CreateException or RemoteException.
 */
package psdi.iface.gateway;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public abstract interface MEAGatewayHome extends EJBHome
{
  public abstract MEAGateway create()
    throws CreateException, RemoteException;
}
