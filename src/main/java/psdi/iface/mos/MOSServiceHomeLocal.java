package psdi.iface.mos;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home interface for MOSServiceBean
 * 
 */  
public interface MOSServiceHomeLocal extends EJBLocalHome  
{
	/** 
	 * Creates the local interface of MOSServiceBean
	 */    
    public MOSServiceLocal create() throws CreateException;
}
