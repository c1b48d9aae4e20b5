/*
 * Local EJB home whose create returns an MEAGatewayLocal; as a local view it throws no
 * RemoteException.
 */
package psdi.iface.gateway;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public abstract interface MEAGatewayHomeLocal extends EJBLocalHome
{
  public abstract MEAGatewayLocal create()
    throws CreateException;
}
