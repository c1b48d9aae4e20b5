/*
 * Local EJB view of the action service. Each of the six methods takes a byte payload and an
 * interface name and returns bytes. The two MaxSecure variants also take a user and password.
 */
package psdi.iface.action;

import javax.ejb.EJBLocalObject;

public abstract interface MAXActionServiceLocal extends EJBLocalObject
{
  public abstract byte[] action(byte[] data, String interfaceName);
  public abstract byte[] secureAction(byte[] data, String interfaceName);
  public abstract byte[] maxSecureAction(String user, String password, byte[] data, String interfaceName);
  public abstract byte[] wsAction(byte[] data, String interfaceName);
  public abstract byte[] wsSecureAction(byte[] data, String interfaceName);
  public abstract byte[] wsMaxSecureAction(String user, String password, byte[] data, String interfaceName);
}
