package psdi.iface.mos;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home interface for MOSServiceBean
 * 
 */  
public interface  MOSServiceHome extends EJBHome
{
	/** 
	 * Creates the remote interface of MOSServiceBean
	 */    
    public MOSServiceRemote create() throws CreateException, RemoteException;
}
