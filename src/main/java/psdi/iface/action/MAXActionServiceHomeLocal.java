/*
 * EJB local home whose create method returns the local action-service view, with no
 * RemoteException.
 */
package psdi.iface.action;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public abstract interface MAXActionServiceHomeLocal extends EJBLocalHome
{
  public abstract MAXActionServiceLocal create()
    throws CreateException;
}
