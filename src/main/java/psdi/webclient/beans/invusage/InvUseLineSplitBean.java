/*
 * Handles the split-usage dialog. AUTOSPLITQTY has the split set split the quantities itself, then
 * redraws the three split tables and the main table. VALIDATEQTY checks the split lines and writes
 * them as usage line split records. It then moves on to the shipment dialog when the new status is
 * SHIPPED, or otherwise saves the status and closes. Cancelling resets the main set, so unsaved
 * split work is dropped.
 */
package psdi.webclient.beans.invusage;

import java.rmi.RemoteException;

import psdi.app.inventory.InvUseRemote;
import psdi.app.inventory.virtual.SplitUseLineSet;
import psdi.app.inventory.virtual.SplitUseLineSetRemote;
import psdi.mbo.Translate;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

/*
 * This Databean is to consolidate the Use Line split logic in backend
 */

public class InvUseLineSplitBean extends DataBean
{
    
    public int AUTOSPLITQTY() throws MXException, RemoteException
    {                
        InvUseAppBean invApp = (InvUseAppBean) app.getDataBean(); 
        // Uses row 0 of the app bean's set. When there is none, the split is skipped but the
        // tables are still refreshed.
        InvUseRemote invUse = (InvUseRemote) invApp.getMboSet().getMbo(0);
        if(invUse != null)
        {
            SplitUseLineSetRemote splitUseLineSet = (SplitUseLineSetRemote) invUse.getMboSet("SPLITUSELINE");                   
            splitUseLineSet.autoSplitRecordSet();
        }
        app.getDataBean("splitteduselinesRot").refreshTable();
        app.getDataBean("splitteduselinesRotCost").refreshTable();
        app.getDataBean("splitteduselines").refreshTable();
        app.getDataBean().refreshTable();
        return 1;
    }  

    public int VALIDATEQTY() throws MXException, RemoteException
    {                
      try 
      {
        InvUseAppBean invApp = (InvUseAppBean) app.getDataBean(); 
        InvUseRemote invUse = (InvUseRemote) invApp.getMboSet().getMbo(0);
        if(invUse != null)
        {
            SplitUseLineSet splitUseLineSet = (SplitUseLineSet) invUse.getMboSet("SPLITUSELINE");                   
            // Validation runs before anything is written, so an exception here leaves no split
            // records.
            splitUseLineSet.validateSplitLines();
            
            if (!splitUseLineSet.isEmpty())
            {
                // Split records are added only when the split set has rows.
                splitUseLineSet.addInvUseLineSplitRecords();
                
            }
            
            // The new status comes from the first INVUSECHANGESTATUS row and is compared by its
            // internal value.
            String newStatus = invUse.getMboSet("INVUSECHANGESTATUS").getMbo(0).getString("status");        
            
            Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
            
            String maxNewStatus = translate.toInternalString("INVUSESTATUS", newStatus);
            
            if(maxNewStatus.equalsIgnoreCase("SHIPPED"))
            {
                // For SHIPPED this dialog closes first and the shipment dialog is queued. Its
                // execute later saves the "status" bean and the records, so nothing is saved here.
                clientSession.handleEvent(new WebClientEvent("dialogclose", "SPLITUSAGEQTY", null, this.clientSession));                
                invUse.setShipmentLines();
                clientSession.queueEvent(new WebClientEvent("CREATESHIPMENT", app.getId(), null, clientSession));
            }
            else 
            {
                //status is saved when we go from status dialog to the SplitUseLineQty dialog
                // This save is particular to the SplitUseLineQty dialog
                app.getDataBean("status").save();
                // The "status" bean is saved before this bean, so the status change is stored
                // together with the split lines.
                save();
                boolean containsWarnings = parent.getMbo().getThisMboSet().hasWarnings();
                if(!containsWarnings)
                {
                    // The usage number fills the success message.
                    Object[] params =  {getString("invusenum")};
                    MXApplicationException[] exe =
                      {  new MXApplicationException("inventory", "StatusChangeSuccess",params)
                      };                                      
                      this.clientSession.addMXWarnings(exe);
                }
                clientSession.handleEvent(new WebClientEvent("dialogclose", "SPLITUSAGEQTY", null, this.clientSession));
                app.getDataBean().refreshTable();
                
            }
        }
      }
      catch (RemoteException e) 
      {
          // After handleRemoteException the method still returns 1.
          handleRemoteException(e);
      } catch (MXException mxe)
      { 
         throw mxe;
      }
        return 1;
    }  

    public int cancelDialog() throws MXException, RemoteException
    {
        // Resetting the main set drops the unsaved split changes before the dialog closes.
        app.getDataBean().getMboSet().reset();
        
        return super.cancelDialog();
    }

    
}
