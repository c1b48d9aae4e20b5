package psdi.iface.mic;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

public interface MicServiceRemote
{
    public byte[] processExternalData(byte[] data, String extSysName, String ifaceName, UserInfo userInfo) throws MXException, RemoteException;

    public void processExternalDataAsync(byte[] data, String extSysName, String ifaceName, UserInfo userInfo) throws MXException, RemoteException;
}
