/*
 * Handles the actions on an invoice line table. After a row is inserted, it sets the work order
 * field on row 0 again. Before cost distribution, a purchase order line copy or a transfer line
 * copy, it clears the vendor on the parent invoice with nullVendor. Where a backend check runs,
 * any MXException is shown in a message box. The handlers return 2 when the action goes ahead and
 * 1 when it is stopped.
 */
package psdi.webclient.beans.invoice;

import java.rmi.RemoteException;

import psdi.app.invoice.InvoiceLineRemote;
import psdi.app.invoice.InvoiceRemote;
import psdi.mbo.MboConstants;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

/**
 * An instance of the InvoiceLineBean class is the application bean 
 * for the invoiceline object.
 */
@SuppressWarnings("serial")
public class InvoiceLineBean extends DataBean
{
	/**
	 * Override method sets the wonum value back to 
	 * invoicecost.wonumnonper after inserting new row.
	 */
	public int addrow() throws MXException
	{
		// The base addrow runs first. The code then reads invoicecost.wonumnonper on row 0, clears
		// it and writes the same value back with NOACCESSCHECK, so the value goes through a fresh
		// set after being nulled.
		int retValue = super.addrow(); 
		try 
		{
			String woNum = getMbo(0).getString("invoicecost.wonumnonper");
			getMbo(0).setValueNull("invoicecost.wonumnonper", MboConstants.NOACCESSCHECK);
			getMbo(0).setValue("invoicecost.wonumnonper", woNum, MboConstants.NOACCESSCHECK);
		}
		catch (RemoteException e)
		{
			// A RemoteException is only printed here, and the result of the base addrow is still
			// returned.
			e.printStackTrace();
		}
	
		return retValue;
	}
	
	
    public int DISTCOSTS() throws MXException, RemoteException
    {
    	WebClientEvent event = this.sessionContext.getCurrentEvent();
    	event = this.sessionContext.getCurrentEvent();	     
        try
        { 
        	// parent is the invoice bean, so nullVendor acts on the header before the current line
        	// is even checked.
        	InvoiceRemote invoiceRemote = (InvoiceRemote)  parent.getMbo();

        	invoiceRemote.nullVendor();

        	
  		    InvoiceLineRemote invoiceline =(InvoiceLineRemote) this.getMbo();
  		          		  		   
  		    // With no current line it returns 1 without running the distribution check, but the
  		    // vendor has already been cleared by then.
  		    if (invoiceline == null)
  		    {
  		        return 1;
  		    }
  		  
  		  // If this check throws an MXException, the catch shows the message and returns 1 instead
  		  // of 2.
  		  invoiceline.canDistributeIssueInvoiceLine();

          return 2;

        }
        catch (MXException e)
        {
            Utility.showMessageBox(event, e);
            return 1;
        }
    }

    public int COPYPOLINE() throws MXException, RemoteException
    {
    	WebClientEvent event = this.sessionContext.getCurrentEvent();
    	event = this.sessionContext.getCurrentEvent();	     
        try
        { 
        	InvoiceRemote invoiceRemote = (InvoiceRemote)  parent.getMbo();

        	// canCopyPOLines runs before nullVendor, so a failed check leaves the vendor as it
        	// was.
        	invoiceRemote.canCopyPOLines();

        	invoiceRemote.nullVendor();
        	
        	return 2;

        }
        catch (MXException e)
        {
            Utility.showMessageBox(event, e);
            return 1;
        }
    }

    public int COPYTRLINE() throws MXException, RemoteException
    {
        // There is no catch here, so any MXException from nullVendor goes straight to the caller.
        InvoiceRemote invoiceRemote = (InvoiceRemote)  parent.getMbo();

        invoiceRemote.nullVendor();

        return 2;
    }    
}
