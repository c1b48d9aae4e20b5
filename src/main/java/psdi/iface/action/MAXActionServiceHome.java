/*
 * EJB remote home for the action service. Its create method returns the remote interface and
 * throws CreateException when creation fails.
 */
package psdi.iface.action;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public abstract interface MAXActionServiceHome extends EJBHome
{
  public abstract MAXActionServiceRemote create()
    throws RemoteException, CreateException;
}
