package psdi.webclient.beans.invusage;

import java.rmi.RemoteException;

import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class InvUseLineShipmentBean extends DataBean
{
    /*
     * Executes the Shipped status and also has logic to display Shipment information in create shipment dialog
     */
	public int execute() throws MXException, RemoteException
	{
	       try
	        {    
	    	 // The status bean must be saved before this bean; the status change and the shipment
	    	 // lines are saved in that order.
	    	 app.getDataBean("status").save(); // status is saved when we go from status dialog to inventory use line shipment information dialog 	
	    	 
	    	  save();
	    	  
              // Show a success message when no warnings were raised
              boolean containsWarnings = app.getDataBean().getMbo().getThisMboSet().hasWarnings();
        
              if(!containsWarnings)
              {
            	Object[] params =  {this.app.getDataBean().getMbo().getString("invusenum")};
              	MXApplicationException[] exe =
                               {  new MXApplicationException("inventory", "StatusChangeSuccess",params)
                               };                                      
                               this.clientSession.addMXWarnings(exe);
              }     	       
        	  return 1;
	        } catch (MXApplicationYesNoCancelException mxyesno) 
    	    {
    		 	    // Rethrown unchanged, so a failed save adds no success message.
    		 	    throw mxyesno;
    	    } catch (MXException mxe)
    	    { 
    		 	    throw mxe;
    	    }
	}	
	
	public int cancelDialog() throws MXException, RemoteException
	{
	    // removes the unsaved shipment lines in memory as user clicks cancel
		this.app.getDataBean().getMboSet().reset();
	    return super.cancelDialog();
	}
	

}
