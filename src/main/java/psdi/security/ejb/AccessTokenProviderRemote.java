/*
 * Remote counterpart of the local provider; both methods can throw RemoteException.
 */
package psdi.security.ejb;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface AccessTokenProviderRemote extends EJBObject {
    public AccessToken getAccessToken() throws RemoteException;
    
    public String getBindingName() throws RemoteException;
}
