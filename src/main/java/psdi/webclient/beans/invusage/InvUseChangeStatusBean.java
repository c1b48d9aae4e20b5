/*
 * Applies the status chosen in the inventory usage status dialog. On the list tab the work runs as
 * a long operation over the results. When table state flag 32768 is set, it acts on the results
 * only if hasRecordsForAction is true. Otherwise it first selects every fetched row. Either way it
 * saves from the first row and shows a success message unless the set has warnings. On the main
 * tab it validates the lines against the new status, then either queues the split-usage dialog,
 * queues the create-shipment dialog, or saves at once.
 */
package psdi.webclient.beans.invusage;

import java.rmi.RemoteException;

import psdi.app.inventory.InvUseRemote;
import psdi.app.inventory.virtual.SplitUseLineSet;
import psdi.mbo.MboRemote;
import psdi.mbo.Translate;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.webclient.beans.common.ChangeStatusBean;
import psdi.webclient.system.controller.WebClientEvent;

public class InvUseChangeStatusBean extends ChangeStatusBean
{

    /*
     * Changes the status and also has logic to display the Split usage or Create shipment dialog if necessary
     */
    public int execute() throws MXException, RemoteException
    {
        MboRemote invUseChangeStatus = null;
        // The usage number is read up front to fill the success message.
        Object[] params =  {getString("invusenum")};
        if (app.onListTab())
        {
            if (app.getResultsBean().getTableStateFlags().isFlagSet(32768L))
            {
                if (app.getResultsBean().hasRecordsForAction())
                {
                    // We're acting on results in the query
                    if (clientSession.runLongOp(this, "execute"))
                    {
                        // The save runs only when runLongOp returns true. The results bean is
                        // reset afterwards so it drops its cached rows.
                        invUseChangeStatus = app.getResultsBean().getMbo(0);
                        save(invUseChangeStatus);
                        app.getResultsBean().reset();
                    }
                    
    
                    // Completion is checked on its own, outside the runLongOp branch, so the
                    // message and refresh follow the finished long operation.
                    if (clientSession.hasLongOpCompleted())
                    {
                        // Show a success message when no warnings were raised
                        boolean containsWarnings = getMbo().getOwner().getThisMboSet().hasWarnings();
                        
                        if(!containsWarnings)
                        {
                        	MXApplicationException[] exe =
                                      {  new MXApplicationException("item", "StatusChangeSuccess",params)
                                      };                                      
                                      clientSession.addMXWarnings(exe);
                        }
                        
                        if (app.onListTab())
                        {
                            app.getResultsBean().refreshTable();
                        }
                    }
                    
                }
                
            }
            
            else
            {
                if (clientSession.runLongOp(this, "execute"))
                {
                    // First make sure all records are selected
                	int i = 0;
                    // Walks the rows from index 0 until getMbo returns null and selects each one,
                    // so every fetched row is selected before the save.
                    for (invUseChangeStatus = app.getResultsBean().getMbo(i); invUseChangeStatus != null;  invUseChangeStatus = app.getResultsBean().getMbo(i))
                    {
                        invUseChangeStatus.select();
                        i++;
                    }

                    // Now save starting from the first record
                    if (app.getResultsBean().getMbo(0) != null)
                    {
                        // With an empty result set nothing is saved, but the bean is still reset.
                        save(app.getResultsBean().getMbo(0));
                    }
                    
                    app.getResultsBean().reset();
                }
                

                if (clientSession.hasLongOpCompleted())
                {
                    // Show a success message when no warnings were raised
                    boolean containsWarnings = getMbo().getOwner().getThisMboSet().hasWarnings();
                    
                    if(!containsWarnings)
                    {
                    	MXApplicationException[] exe =
                                  {  new MXApplicationException("item", "StatusChangeSuccess",params)
                                  };                                      
                                  clientSession.addMXWarnings(exe);
                    }    
                    
                    if (app.onListTab())
                    {
                        app.getResultsBean().refreshTable();
                    }
                    
                }

            }
        }
        
        else
		 {
        	MboRemote owner = null;
        	
        	// Both a current record and its owner are needed. Without them the code only refreshes
        	// the table.
        	if (getMbo() != null && (owner = getMbo().getOwner()) != null)
        	{        		
        		SplitUseLineSet splitUseLineSet = (SplitUseLineSet)owner.getMboSet("SPLITUSELINE");
        		Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();       		
       	        
       	        // The old and new display values are turned into internal INVUSESTATUS values, so
       	        // the checks below work whatever synonym the user picked.
       	        String oldStatus = translate.toInternalString("INVUSESTATUS", getString("invusestatus"));
       	        String status = translate.toInternalString("INVUSESTATUS", getString("status"));

       	        
       	        ((InvUseRemote) owner).validateLines(getString("status"));
        		
        		// The split dialog is used only when a status was chosen, it is not CANCELLED, the
        		// record is still ENTERED, and setSplitUseLineSet returns a non-empty collection.
        		// For example, ENTERED to SHIPPED with split lines goes here, not to the shipment
        		// branch.
        		if (!(getString("status")).equals("") && !status.equals("CANCELLED") && (oldStatus.equalsIgnoreCase("ENTERED")) && !splitUseLineSet.setSplitUseLineSet().isEmpty())
                {
                    // Nothing is saved here; the split dialog's VALIDATEQTY finishes the change.
                    clientSession.queueEvent(new WebClientEvent("SPLITUSAGEQTY", app.getId(), null, clientSession)); 
                }
        		else if(status.equalsIgnoreCase("SHIPPED") && parent.getMbo().getMboSet("INVUSELINE").count() > 0)
        		{
        			((InvUseRemote) owner).setShipmentLines();     	        	
                    // For SHIPPED with at least one usage line, the shipment lines are prepared
                    // and the shipment dialog is queued. That dialog then saves the status.
                    clientSession.queueEvent(new WebClientEvent("CREATESHIPMENT", app.getId(), null, clientSession));        	       	
        			
        		}
        		else 
        		{
        			try 
        			{
	        			// When neither dialog is needed, the status is saved straight away.
	        			save();
	        	        
	                    // Show a success message when no warnings were raised
	                    boolean containsWarnings = getMbo().getOwner().getThisMboSet().hasWarnings();
	                    
	                    if(!containsWarnings)
	                    {
	                    	MXApplicationException[] exe =
	                                  {  new MXApplicationException("item", "StatusChangeSuccess",params)
	                                  };                                      
	                                  clientSession.addMXWarnings(exe);
	                    }
        			} catch (MXApplicationYesNoCancelException mxyesno) 
               	    {
               		 	    // A yes/no/cancel exception is rethrown unchanged so the prompt
               		 	    // reaches the user.
               		 	    throw mxyesno;
               	    } catch (MXException mxe)
               	    { 
               		 	    throw mxe;
               	    }        	        	
        		}
        	}
        	// On the main tab the app table is refreshed whichever branch ran, even when there was
        	// no record.
        	app.getAppBean().refreshTable();
		 }
        // Returns 1 on every path that does not throw.
        return 1;
    }
    
}
