/*
 * Handles item-application events on the current item record. Some actions save the record and
 * then run a server-side check. Others refuse to continue while the record is new and unsaved.
 * Status changes are blocked for obsolete items. Event methods return 2 to go on, or show the
 * server error and return 0. Setup limits the quick-find set to item types whose ITEMTYPE synonym
 * maps to ITEM, unless the set holds tools. Outside app-link mode it also hides obsolete items
 * from the results list, and new rows get a default item type.
 */
package psdi.webclient.beans.item;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.servlet.ServletException;

import psdi.app.item.ItemRemote;
import psdi.app.item.ToolItemSetRemote;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.Translate;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;

public class ItemAppBean extends AppBean {

    /**
     * <p>Saves the item and checks that the kit can be added to a store</p>
     */
    public int ADDITEMS() throws RemoteException, IOException, ServletException {
        int retValue = 2;
       
        try 
        {
            ItemRemote item = (ItemRemote) this.getMbo();

            if (item != null) 
            {
            	// The save runs before the kit check, so the record is already stored even when
            	// canAddKitToStore then throws and the method returns 0.
            	this.save();
                item.canAddKitToStore();
            }
        } catch (MXException mxe) {
            // Any MXException from either the save or the kit check lands here, is shown to the
            // user and turns the result into 0.
            Utility.showMessageBox(sessionContext.getCurrentEvent(), mxe);
            retValue = 0;
        }        
        
        return retValue;
    }
    
    public int CONVERSION() throws RemoteException, IOException, ServletException
    {
    	int retValue = 2;
        try
        {
        	ItemRemote item = (ItemRemote) this.getMbo();

            if (item != null)
            {
            	this.save();
            }
        }
        catch (MXException mxe)
        {
            Utility.showMessageBox(sessionContext.getCurrentEvent(), mxe);
            retValue = 0;
        }
        return retValue;
    }
    
    public void ADDTOOLS() throws RemoteException, IOException, ServletException
    {
    	// The result of ADDITEMS is dropped, so a failed save or kit check only surfaces through
    	// its message box.
    	ADDITEMS();
    }
    
    public int COPYIAS() throws RemoteException, IOException, ServletException
    {
        int retValue = 2;
       
        try 
        {
        	// Saving comes first so canModifyKitStructure runs against stored data; a failure from
        	// either step is shown and gives 0.
        	this.save();
            ItemRemote item = (ItemRemote) this.getMbo();
            /*
             * Check if the kit structure can
             * be modified
             */
           
            item.canModifyKitStructure();
        } catch (MXException mxe) {
            Utility.showMessageBox(sessionContext.getCurrentEvent(), mxe);
            retValue = 0;
        }        
        
        return retValue;
    }

    /*
     * A new item has to be saved before continuing.
     */
    public int ITEMORG() throws RemoteException, MXApplicationException, MXException
    {
    	// toBeAdded is true for a row not yet saved, and the savecontinue error makes the user
    	// save before this event continues.
    	if (this.getMbo().toBeAdded())
    	{
  		   throw new MXApplicationException("inventory", "savecontinue");
    	}

    	return 2;
    }
    
    public int TOOLCHARGE() throws RemoteException, MXApplicationException, MXException
    {
    	if (this.getMbo().toBeAdded())
    	{
  		   throw new MXApplicationException("inventory", "savecontinue");
    	}

    	return 2;
    }

    /*
     * Obsolete items cannot have their status changed.
     */
    public int STATUS() throws RemoteException, MXApplicationException, MXException
    {
    	
    	Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
        // The displayed status is mapped back to its internal ITEMSTATUS value, so the check
        // compares against OBSOLETE whatever external value the field shows.
        String status = translate.toInternalString("ITEMSTATUS",this.getString("status"));          
        if (status.equals("OBSOLETE"))
        {
        	throw new MXApplicationException("jspmessages", "closestatus");
        }
        	

    	return 2;
    }    
    /**
     * Set QuickFind Where
     */
    public void initialize() throws MXException, RemoteException
    {
    	try
    	{

    		super.initialize();
    		MboSetRemote itemSet = super.getQuickFindRemote();                    
    		
    		// Tool sets keep their own filter; every other quick-find set is limited to item types
    		// whose synonym maps to ITEM.
    		if (!(itemSet instanceof ToolItemSetRemote))
    		{    			
    			// exclude all non-"ITEM" types
    			itemSet.setRelationship("itemtype in (select value from synonymdomain where domainid='ITEMTYPE' and maxvalue = 'ITEM')");
    		}
    	}
    	catch (MXException e)
    	{

    		// The error is shown rather than rethrown, so setup goes on after super.initialize has
    		// already run.
    		Utility.showMessageBox(sessionContext.getCurrentEvent(), e);
    	}
    }
    
    public void initializeApp() throws MXException, RemoteException
    {
        if (!app.inAppLinkMode())
        {
        	DataBean resultsBean = app.getResultsBean();
	        
        	Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
	
			// The QBE is "!=" followed by the default external value for OBSOLETE, so obsolete
			// items drop out of the list; it is set and the bean reset before super.initializeApp,
			// and skipped in app-link mode.
			String status = "!=" + translate.toExternalDefaultValue("ITEMSTATUS", "OBSOLETE", null, null);
	
			resultsBean.setQbe("status", status);
	
			resultsBean.reset();
        }	
    	
    	super.initializeApp();
    }

    public int CAPCSTADG() throws RemoteException, MXApplicationException, MXException
    {
    	if (this.getMbo().toBeAdded())
    	{
  		   throw new MXApplicationException("inventory", "savecontinue");
    	}

    	return 2;
    }
    
    /**
     * Defaults the item type of a newly inserted item to ITEM when it is empty.
     */
    public int INSERT() throws MXException, RemoteException
    {
    	// super.INSERT adds the new row first, so getMbo returns that new row here.
    	int returnInt = super.INSERT();
 
    	MboRemote mbo = this.getMbo();
    	if (mbo != null && mbo instanceof ItemRemote && mbo.isNull("itemtype"))
	    {
    		Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
    		// NOACCESSCHECK skips the field access check, so the default is written even if
    		// itemtype is not editable for the user at this point.
    		mbo.setValue("ITEMTYPE", translate.toExternalDefaultValue("ITEMTYPE", "ITEM", mbo), 
        				MboConstants.NOACCESSCHECK);
	    		
    	}
    	return returnInt;
    }
	
}
