/*
 * Declares a remote interface whose methods take inbound data as bytes, or name a queue, end point
 * or external system, and each call passes a UserInfo and may throw MXException or
 * RemoteException.
 */
package psdi.iface.mic;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

public interface MicServiceRemote
{
    /**
     * Returns a byte array, so the caller gets a result in the same call, unlike the void async
     * variant below.
     */
    public byte[] processExternalData(byte[] data, String extSysName, String ifaceName, UserInfo userInfo) throws MXException, RemoteException;

    public void processExternalDataAsync(byte[] data, String extSysName, String ifaceName, UserInfo userInfo) throws MXException, RemoteException;

    public void deleteQueueData(String queueName, String selector, int count, UserInfo userInfo) throws MXException, RemoteException;

    /**
     * Reports its outcome as an int, as processErrorQueue does.
     */
    public int processQueue(String endPointName, UserInfo userInfo) throws MXException, RemoteException;

    public int processErrorQueue(String extSysName, UserInfo userInfo) throws MXException, RemoteException;
}
