/*
 * Drives inventory usage records. On save it validates the current row of the line tab, and the
 * toolbar save also validates the header record, before the base save runs. Each of the four
 * status buttons writes the same status to the bean fields and to the current StatefulMbo, runs
 * STATUSSUB, and opens the status dialog that fits the tab on screen.
 */
package psdi.webclient.beans.invusage;

import java.rmi.RemoteException;

import psdi.app.inventory.InvUseRemote;
import psdi.app.inventory.InvUseSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.util.MXException;
import psdi.webclient.beans.common.StatefulAppBean;
import psdi.webclient.system.beans.DataBean;

public class InvUseAppBean extends StatefulAppBean
{
  
	/*
	 * This method invoked on save is to perform the validation for invuseline table   
	 */
	public synchronized void save() throws MXException
    {
		try
		{
		    // The line table is found by its control id. If that bean does not exist, no line is
		    // validated and the save still goes on.
		    DataBean invuselineTable = app.getDataBean("main_invuselinetab_table");
		    
		    if (invuselineTable != null)
		    {
		        ((InvUseLineDataBean) invuselineTable).validateRow();
		    }
		} 
		catch (RemoteException e)
		{
		    // After handleRemoteException the save still goes ahead.
		    handleRemoteException(e);
		}

		super.save();
		
		// The table is refreshed after the base save so the screen shows the saved state.
		refreshTable();
    }  
    
	/*
	 * This method is invoked by the complete status button  
	 */
	 public int COMPLETE() throws MXException, RemoteException
	 {
		 
		 // The target status and the signature option must match on both the bean and the mbo. A
		 // new status button has to set all four values the same way.
		 DataBean appBean = app.getAppBean();
		 StatefulMbo stateful = (StatefulMbo) appBean.getMbo();
		 this.targetStatusOption = "COMPLETE";
		 this.statusChangeButtonSigoption = "COMPLETE";		 
		 stateful.setTargetStatusOption("COMPLETE");
		 stateful.setStatusChangeButtonSigoption("COMPLETE");	        
		 
		 STATUSSUB();

		 // On the list tab the "list_status" dialog opens; on any other tab the "status" dialog
		 // opens.
		 if (app.onListTab())
		 {
			clientSession.loadDialog("list_status");
		 } else
		 {
			clientSession.loadDialog("status");
		 }

		 // Returns 1 once the dialog load has been requested.
		 return 1;

	 }  
	 
	/*
	 * This method is invoked by the staged status button  
	 */
	 public int STAGED() throws MXException, RemoteException
	 {
		 
		 DataBean appBean = app.getAppBean();
		 StatefulMbo stateful = (StatefulMbo) appBean.getMbo();
		 this.targetStatusOption = "STAGED";
		 this.statusChangeButtonSigoption = "STAGED";		 
		 stateful.setTargetStatusOption("STAGED");
		 stateful.setStatusChangeButtonSigoption("STAGED");	        
		 
		 STATUSSUB();

		 if (app.onListTab())
		 {
			clientSession.loadDialog("list_status");
		 } else
		 {
			clientSession.loadDialog("status");
		 }

		 return 1;

	 }  

	/*
	 * This method is invoked by the shipped status button  
	 */
	 public int SHIPPED() throws MXException, RemoteException
	 {
		 
		 DataBean appBean = app.getAppBean();
		 StatefulMbo stateful = (StatefulMbo) appBean.getMbo();
		 this.targetStatusOption = "SHIPPED";
		 this.statusChangeButtonSigoption = "SHIPPED";		 
		 stateful.setTargetStatusOption("SHIPPED");
		 stateful.setStatusChangeButtonSigoption("SHIPPED");	        
		 
		 STATUSSUB();

		 if (app.onListTab())
		 {
			clientSession.loadDialog("list_status");
		 } else
		 {
			clientSession.loadDialog("status");
		 }

		 return 1;

	 }  
	 
	/*
	 * This method is invoked by the cancelled status button  
	 */
	 public int CANCELLED() throws MXException, RemoteException
	 {
		 
		 DataBean appBean = app.getAppBean();
		 StatefulMbo stateful = (StatefulMbo) appBean.getMbo();
		 this.targetStatusOption = "CANCELLED";
		 this.statusChangeButtonSigoption = "CANCELLED";		 
		 stateful.setTargetStatusOption("CANCELLED");
		 stateful.setStatusChangeButtonSigoption("CANCELLED");	        
		 
		 STATUSSUB();

		 if (app.onListTab())
		 {
			clientSession.loadDialog("list_status");
		 } else
		 {
			clientSession.loadDialog("status");
		 }

		 return 1;

	 }   
	
    /*
	 * This method invokes mbo validatedata method on save
	 */
    public int SAVE() throws MXException, RemoteException
    {
    	
    	// validatedata runs on the set's current record only, and is skipped when there is none.
    	// If it throws, super.SAVE is never reached.
    	InvUseSetRemote invUseSet = (InvUseSetRemote) getMboSet();
    	InvUseRemote invUse = (InvUseRemote) invUseSet.getMbo();
    	if (invUse != null)
    	{
    		invUse.validatedata();
    	}
    	
    	return super.SAVE();  	
    	
    }  
    
	
}
