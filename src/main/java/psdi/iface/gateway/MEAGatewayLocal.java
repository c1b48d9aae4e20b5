/*
 * Local EJB view of the gateway, declaring the same nine byte-array operations and parameter lists
 * as the remote MEAGateway but extending EJBLocalObject, so callers in the same container invoke
 * them without RemoteException.
 */
package psdi.iface.gateway;

import javax.ejb.EJBLocalObject;

public abstract interface MEAGatewayLocal extends EJBLocalObject
{
  public abstract byte[] processExternalDataSync(byte[] data, String extSysName, String msgType);

  public abstract byte[] secureProcessExternalDataSync(byte[] data, String extSysName, String msgType);

  /**
   * Credentials come first, then payload, external system and message type, matching the remote
   * signature.
   */
  public abstract byte[] maxSecureProcessExternalDataSync(String maxUserName, String maxPassword, byte[] data, String extSysName, String msgType);

  public abstract byte[] processExternalDataAsync(byte[] data, String extSysName, String msgType);

  public abstract byte[] secureProcessExternalDataAsync(byte[] data, String extSysName, String msgType);

  public abstract byte[] maxSecureProcessExternalDataAsync(String maxUserName, String maxPassword, byte[] data, String extSysName, String msgType);

  /**
   * As in the remote view, the ws forms carry no message type.
   */
  public abstract byte[] wsProcessExternalData(byte[] data, String extSysName);

  public abstract byte[] wsSecureProcessExternalData(byte[] data, String extSysName);

  public abstract byte[] wsMaxSecureProcessExternalData(String maxUserName, String maxPassword, byte[] data, String extSysName);
}
