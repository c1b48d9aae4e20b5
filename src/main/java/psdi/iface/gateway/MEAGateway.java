/*
 * Remote EJB component interface for the integration gateway: every operation takes a byte array
 * payload and an external system name, returns a byte array, and can throw RemoteException as EJB
 * remote methods must. The Sync, Async and ws groups each come in a plain, a secure and a
 * maxSecure form.
 */
package psdi.iface.gateway;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface MEAGateway extends EJBObject
{
  public byte[] processExternalDataSync(byte[] data, String extSysName, String msgType)
    throws RemoteException;

  public byte[] secureProcessExternalDataSync(byte[] data, String extSysName, String msgType)
    throws RemoteException;

  /**
   * The maxSecure forms take a user name and password ahead of the payload, then the same
   * arguments as the other forms.
   */
  public byte[] maxSecureProcessExternalDataSync(String maxUserName, String maxPassword, byte[] data, String extSysName, String msgType)
    throws RemoteException;

  public byte[] processExternalDataAsync(byte[] data, String extSysName, String msgType)
    throws RemoteException;

  public byte[] secureProcessExternalDataAsync(byte[] data, String extSysName, String msgType)
    throws RemoteException;

  public byte[] maxSecureProcessExternalDataAsync(String maxUserName, String maxPassword, byte[] data, String extSysName, String msgType)
    throws RemoteException;

  /**
   * The ws forms take no message type argument.
   */
  public byte[] wsProcessExternalData(byte[] data, String extSysName)
    throws RemoteException;

  public byte[] wsSecureProcessExternalData(byte[] data, String extSysName)
    throws RemoteException;

  public byte[] wsMaxSecureProcessExternalData(String maxUserName, String maxPassword, byte[] data, String extSysName)
    throws RemoteException;
}
