package psdi.iface.mos;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface declaring the methods of MOSServiceBean
 * 
 */  
public interface MOSServiceRemote extends EJBObject 
{
	/** 
	 * Processes the MOS document
	 */  
    public byte[] processMOS(byte[] xmlDoc, String mosName) throws RemoteException;
    /** 
	 *  Processes the MOS document with security
	 */ 
    public byte[] secureProcessMOS(byte[] xmlDoc, String mosName) throws RemoteException;
    /** 
	 *  Processes the MOS document with the given credentials
	 */ 
    public byte[] maxSecureProcessMOS(String username, String password, byte[] xmlDoc, String mosName) throws RemoteException;
    /** 
	 *  Web service variant without security information
	 */ 
    public byte[] wsProcessMOS(byte[] xmlDoc, String mosName) throws RemoteException;
    /** 
	 *  Web service variant with security
	 */ 
    public byte[] wsSecureProcessMOS(byte[] xmlDoc, String mosName) throws RemoteException;
    /** 
	 *  Web service variant with the credentials given as parameters
	 */ 
    public byte[] wsMaxSecureProcessMOS(String username, String password, byte[] xmlDoc, String mosName) throws RemoteException;
    
}
