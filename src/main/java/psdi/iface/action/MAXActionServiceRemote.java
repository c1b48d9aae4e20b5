/*
 * Remote EJB view of the action service. It has the same six byte-in, byte-out methods as the
 * local view, and each declares RemoteException. All take a byte payload and an interface name,
 * and the two MaxSecure variants also take a user and password.
 */
package psdi.iface.action;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public abstract interface MAXActionServiceRemote extends EJBObject
{
  public abstract byte[] action(byte[] data, String interfaceName)
    throws RemoteException;
  public abstract byte[] secureAction(byte[] data, String interfaceName)
    throws RemoteException;
  public abstract byte[] maxSecureAction(String user, String password, byte[] data, String interfaceName)
    throws RemoteException;
  public abstract byte[] wsAction(byte[] data, String interfaceName)
    throws RemoteException;
  public abstract byte[] wsSecureAction(byte[] data, String interfaceName)
    throws RemoteException;
  public abstract byte[] wsMaxSecureAction(String user, String password, byte[] data, String interfaceName)
    throws RemoteException;
}
