/*
 * Actions on the quotation lines of the RFQ vendor that is current in the parent table. Both
 * methods first check the vendor's sent or complete status. selrfqline only runs that check;
 * awardall also awards every line, saves, and reloads the parent. An MXException is shown in a
 * message box rather than thrown.
 */
package psdi.webclient.beans.rfq;

import java.rmi.RemoteException;

import psdi.app.rfq.QuotationLineSetRemote;
import psdi.app.rfq.RFQVendorRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class QuotationsVendorBean extends DataBean{


   public QuotationsVendorBean(){

    }
    
    /**
     * Returns 2 only when a vendor row exists and passes the status check; otherwise it shows the
     * error and returns 1.
     */
    public int selrfqline() throws MXException, RemoteException{
        WebClientEvent  event = sessionContext.getCurrentEvent();
        event = sessionContext.getCurrentEvent();
        try {
            RFQVendorRemote rfqvendorRemote = (RFQVendorRemote)parent.getMbo();
            
            if ( rfqvendorRemote == null) {
                throw new MXApplicationException("contract", "noVendor");
            }
            
            rfqvendorRemote.checkSentCompStatus("cannotCopyQuotation");
            return 2;  
        } 
        catch (MXException p) {
            Utility.showMessageBox(sessionContext.getCurrentEvent(),p);
        } 
        return 1;  
    } 
    
    public int awardall() throws MXException, RemoteException{
        WebClientEvent  event = sessionContext.getCurrentEvent();
        event = sessionContext.getCurrentEvent();
        try
        {

           RFQVendorRemote rfqvendorRemote = (RFQVendorRemote)parent.getMbo();
           rfqvendorRemote.checkSentCompStatus("cannotCopyQuotation");
           QuotationLineSetRemote qoulineSetRemote = (QuotationLineSetRemote)getMboSet();
           qoulineSetRemote.awardAll();
           // The parent's current row is remembered before the reload and restored after it, so
           // the user stays on the same vendor.
           int currentRow = parent.getCurrentRow();
           save();
           parent.reloadTable();
           sessionContext.queueRefreshEvent();
           parent.setCurrentRow(currentRow);
           return 1;
       } 
       catch (MXException p) {
            Utility.showMessageBox(sessionContext.getCurrentEvent(),p);
        } 
        // Both the success path and the error path return 1.
        return 1;  
   }
}
