/*
 * Remote EJB home; create returns the remote provider and can also throw RemoteException.
 */
package psdi.security.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface AccessTokenProviderHomeRemote extends EJBHome {
    /**
     * Creates an instance.
     */
    public AccessTokenProviderRemote create() throws CreateException, RemoteException;
}
