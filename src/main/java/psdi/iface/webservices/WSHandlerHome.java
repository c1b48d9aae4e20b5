/*
 * EJB home interface whose create call returns the remote web service handler.
 */
package psdi.iface.webservices;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface WSHandlerHome extends EJBHome {

	public WSHandlerRemote create() throws CreateException, RemoteException;
}
