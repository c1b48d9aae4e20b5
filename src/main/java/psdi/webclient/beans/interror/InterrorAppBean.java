/*
 * Runs the integration error list screen. On start it narrows the main set to rows that are not
 * flagged deleted and not in the extract status. Its command handlers check the selection and the
 * e-signature, then run delete or process work on the MaxIntErrorSet as a long operation. The
 * session calls a handler again while that operation runs, and once it has completed, REFRESH
 * resets both this list and the extract table bean. Every list reset keeps the user's page by
 * reading the page start index before reset and writing it back afterward.
 */
package psdi.webclient.beans.interror;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.iface.app.interror.MaxIntErrorRemote;
import psdi.iface.app.interror.MaxIntErrorSetRemote;
import psdi.iface.mic.MicUtil;
import psdi.mbo.Mbo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

// Type: psdi.webclient.beans.interror.InterrorAppBean
// Purpose: Application bean for the Integration Errors.
public class InterrorAppBean extends AppBean
{
    public InterrorAppBean() 
    {
    }

	@Override
	public void initializeApp() throws MXException, RemoteException {
        
        // Get the application dialog bean
        DataBean appBean = app.getAppBean();
        
        // Get the MBO set itself from the appBean
        MboSetRemote set = appBean.getMboSet();
            
        // Row 0 is fetched only to reach a translator; if the set is empty, no filter is applied
        // and the app starts with its existing where clause.
        Mbo mbo =(Mbo)set.getMbo( 0 );
        if ( mbo != null ) 
        {
        	// Converts the internal EXTRACT value to its external form, so the where clause below
        	// compares the status column against that external value and leaves extract rows out.
        	String status = mbo.getTranslator().toExternalDefaultValue("INTERRORSTATUS", "EXTRACT", null, null);
        	
        	// We are reset the where clause and reset the bean
        	String where = "(deleteflag=0) and (status != '" + SqlFormat.getSQLString( status ) + "')";
        	appBean.setAppWhere( where );
        	// Reset re-queries the set so the new where clause takes effect before the base
        	// initialization runs.
        	appBean.reset();
        }		
		
		super.initializeApp();
	}
	
	public boolean setPageStartIndex(int nRow)
	{
		// Writes the inherited startrow field directly; it always reports success.
		startrow = nRow; 
		return true;
	}

    public int resetErrorList() throws MXException, RemoteException
    {
    	// If the list was showing rows from index 20, reset would return to the first page; saving
    	// 20 here and writing it back keeps the user on the same page.
    	int listStartRow = getPageStartIndex();
    	reset();
    	// Restore the page start row after the reset
    	setPageStartIndex(listStartRow);
        return 1;
    }	
	
	
	public int SAVE() throws MXException, RemoteException
	{
		int retValue = super.SAVE();
		
		resetErrorList();
		fireStructureChangedEvent();
		fireDataChangedEvent();
		
		// Get the second data bean for refresh
		ExtractErrorsBean extractBean =(ExtractErrorsBean) app.getDataBean( "select_error_extract_table" );		
		// The extract table bean is saved before its list is reset, so its pending changes are
		// written before the rows are re-read.
		extractBean.save();
        extractBean.resetExtractList();
        extractBean.fireStructureChangedEvent();
        extractBean.fireDataChangedEvent();
		
		return retValue;
	}	
	
	public int REFRESH() throws MXException, RemoteException
	{
   		resetErrorList();
		fireStructureChangedEvent();
		fireDataChangedEvent();
		
		// Get the second data bean for refresh
		ExtractErrorsBean extractBean =(ExtractErrorsBean) app.getDataBean( "select_error_extract_table" );		
        extractBean.resetExtractList();
        extractBean.fireStructureChangedEvent();
        extractBean.fireDataChangedEvent();
		
		return 1;
	}	
	
	/**
	 * User should have at least one error selected.
	 */
    public int STATUS() throws MXException, RemoteException
    {
    	// An empty set and a non-empty set with nothing ticked raise the same message; the size
    	// check below catches the second case.
    	if ( app.getAppBean().isEmpty() ) 
        {
            throw new MXApplicationException("jspmessages", "table_noselectedrows");
        }

    	Vector selected = app.getAppBean().getSelection();
        if ( selected.size() == 0 ) 
        {
            throw new MXApplicationException("jspmessages", "table_noselectedrows");
        }
        
        return 2;
    }	
    
	/**
	 * Delete all errors and then refresh the app.
	 */    
	public int DELETEALL() throws MXException, RemoteException
	{
        WebClientEvent event = clientSession.getCurrentEvent();
        int msgRet = event.getMessageReturn();
        
        // A negative message return with no long operation started marks the first click. This
        // pass checks the e-signature and the rows, then throws the ProceedDeleteAll message, so
        // the work waits for a later call that carries the user's answer.
        if( ( msgRet < 0 ) && ( ! clientSession.hasLongOpStarted() ) )
        {
        	// Check the e-signature here since this is a command event, rather than 
        	// waiting for an execute event
            checkESigAuthenticated("DELETEALL");
            
        	// The list is reset before the empty check so the check sees the rows as they are now,
        	// not a stale page.
        	resetErrorList();
        	
        	if ( app.getAppBean().isEmpty() ) 
            {
                throw new MXApplicationException("jspmessages", "table_noselectedrows");
            }
             
        	throw new MXApplicationException("iface", "ProceedDeleteAll" );           
        }
		
        // The delete runs when the answer is 2 and runLongOp starts it, or on a later call while a
        // started operation has not yet completed.
        if( ( ( msgRet == 2 ) && ( clientSession.runLongOp( this, "DELETEALL" ) ) )
        		|| ( ( msgRet != 2 ) && ( clientSession.hasLongOpStarted() ) && ( !clientSession.hasLongOpCompleted() ) ) ) 
        {
        	// Deleting all error records
            ((MaxIntErrorSetRemote)app.getAppBean().getMboSet()).processAll( true );
        }
        
        if ( app.getWebClientSession().hasLongOpCompleted() )
        {
        	REFRESH();
        	return 1;
        }
        
        return 1;		
	}    
	
    public int DELETE() throws MXException, RemoteException
    {

   		Vector selected = app.getAppBean().getSelection();
        WebClientEvent event = clientSession.getCurrentEvent();
        int msgRet = event.getMessageReturn();
        
        // Same two-pass flow as DELETEALL, but the selection must also be non-empty, and the
        // selection read above is the one passed to processSelected.
        if( ( msgRet < 0 ) && ( ! clientSession.hasLongOpStarted() ) )
        {
        	// Check the e-signature here since this is a command event, rather than 
        	// waiting for an execute event
            checkESigAuthenticated("DELETE");
            
            if ( app.getAppBean().isEmpty() ) 
            {
                throw new MXApplicationException("jspmessages", "table_noselectedrows");
            } else if ( selected.size() == 0 ) 
            {
                throw new MXApplicationException("jspmessages", "table_noselectedrows");
            }

        	
        	throw new MXApplicationException("iface", "ProceedDelete" );
        }
		
        if( ( ( msgRet == 2 ) && ( clientSession.runLongOp( this, "DELETE" ) ) )
        		|| ( ( msgRet != 2 ) && ( clientSession.hasLongOpStarted() ) && ( !clientSession.hasLongOpCompleted() ) ) ) 
        {
        	// Deleting selected records
            ((MaxIntErrorSetRemote)app.getAppBean().getMboSet()).processSelected( selected, true );
        }
        
        if ( app.getWebClientSession().hasLongOpCompleted() )
        {
        	REFRESH();
        	return 1;
        }
        
        return 1;
    }
    
	/**
	 * Process all errors and then refresh the app.
	 */    
    public int PROCESSALL() throws MXException, RemoteException
	{
        // Completion is checked first, so the last call only refreshes and skips validation and
        // the e-signature.
        if ( app.getWebClientSession().hasLongOpCompleted() )
        {
        	REFRESH();
        	return 1;
        }
        
    	if ( app.getAppBean().isEmpty() ) 
        {
            throw new MXApplicationException("jspmessages", "table_noselectedrows");
        }
    	checkESigAuthenticated("PROCESSALL");
    	
    	// Only the first pass resets the list; later calls while the operation runs leave the set
    	// being processed unchanged.
    	if ( ! app.getWebClientSession().hasLongOpStarted() )
        {
    		resetErrorList();
        }    	
    	
    	// Process all the errors 
        if( app.getWebClientSession().runLongOp( this, "PROCESSALL" ) ) 
        {
            ((MaxIntErrorSetRemote)app.getAppBean().getMboSet()).processAll( false );
        }
		
		return 1;
	}

	
	   public int PROCESSSEL() throws MXException, RemoteException
	    {
	        if ( app.getWebClientSession().hasLongOpCompleted() )
	        {
	        	REFRESH();
	        	return 1;
	        }
	        
	    	if ( app.getAppBean().isEmpty() ) 
	        {
	            throw new MXApplicationException("jspmessages", "table_noselectedrows");
	        }

	    	
	    	Vector selected = app.getAppBean().getSelection();
	        if ( selected.size() == 0 ) 
	        {
	            throw new MXApplicationException("jspmessages", "table_noselectedrows");
	        }

	    	checkESigAuthenticated("PROCESSSEL");
	    	

	    	// Process the selected errors 
	        if( app.getWebClientSession().runLongOp( this, "PROCESSSEL" ) ) 
	        {
	            ((MaxIntErrorSetRemote)app.getAppBean().getMboSet()).processSelected( selected, false );
	        }
			
			return 1;
	    }	

	    
	   
    /**
	 * Show the details of this error; a held error is first checked with canContinue.
	 */ 
   public int detail() throws MXException, RemoteException
   {
	   // The stored status is mapped to its internal value so the HOLD test does not depend on the
	   // external wording.
	   String status = MicUtil.getInternalValueList("INTERRORSTATUS", getMbo().getString("status"));
	   if ( status.equals("HOLD") )
	   {
		   ((MaxIntErrorRemote) getMbo()).canContinue();
	   }
	   
       // Sends a details event for the current page to open the error's details view.
       WebClientRuntime.sendEvent(new WebClientEvent("details",  app.getCurrentPageId(), null, clientSession));
	   return 1;
   }     
    
}
