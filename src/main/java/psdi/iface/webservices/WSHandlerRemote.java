/*
 * Remote EJB interface with one call that takes request bytes, credentials, target addresses,
 * operation, encoding, version, headers and timeout, and returns response bytes.
 */
package psdi.iface.webservices;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

public interface WSHandlerRemote extends EJBObject {


    public byte[] invoke (byte[] input, String loginId, String password, String uri,String operation,String invokeURL, String wsencoding, String version, Map<String, List<String>> headerMap,int timeout) throws RemoteException;
    
}
