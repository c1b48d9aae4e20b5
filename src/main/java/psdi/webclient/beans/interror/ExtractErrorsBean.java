package psdi.webclient.beans.interror;

import java.rmi.RemoteException;

import psdi.iface.app.interror.MaxIntErrorExtractRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

// Type: psdi.webclient.beans.interror.ExtractErrorsBean
// Purpose: Bean for the MaxIntError table.


public class ExtractErrorsBean extends DataBean
{
    public ExtractErrorsBean() 
    {
    }


	public int extracterrors() throws MXException, RemoteException
	{

		// On the first pass of the long operation the row comes from the event; on later passes
		// the row set then is kept.
		if ( ! app.getWebClientSession().hasLongOpStarted() )
        {
			WebClientEvent event = app.getWebClientSession().getCurrentEvent();
			// Find the row number from the invocation
			int row = getRowIndexFromEvent( event );
			// Set the current row
			setCurrentRow( row );        	
        }

		String fileName = "";
        // runLongOp is true only on the pass that does the work, so the extract and the download
        // URL happen once.
        if( app.getWebClientSession().runLongOp(this, "extracterrors" ) ) 
        {	fileName = ((MaxIntErrorExtractRemote)getMbo()).extracterrors();


    		String type = getMbo().getString("fileformat").toLowerCase();
    		String extSysName = getMbo().getString("extsysname");
            // Example: extsysname EXT1, fileformat XML and file a.xml give
            // ../intdownload/errorextract/EXT1/xmlfiles/a.xml.
            String url = "../intdownload/errorextract/" + extSysName + "/" + type + "files" + "/" + fileName;
            clientSession.getCurrentApp().openURL(url,true);
    		
        }
        
        if ( app.getWebClientSession().hasLongOpCompleted() )
        {
        }
		
		return 2;		
	}
	
	//	override
	public void delete() throws MXException, RemoteException 
	{
		if ( ! app.getWebClientSession().hasLongOpStarted() )
		{
			WebClientEvent event = app.getWebClientSession().getCurrentEvent();
			// Find the row number from the invocation
			int row = getRowIndexFromEvent( event );
			// Set the current row
			setCurrentRow( row );        	

		}

        // The delete runs as a long operation, so the row chosen on the first pass is the one
        // deleted.
        if( app.getWebClientSession().runLongOp(this, "delete") ) 
        {
        	super.delete();
        }
        
        if ( app.getWebClientSession().hasLongOpCompleted() )
        {
        	
        } 		
	}	
	
	
    public int resetExtractList() throws MXException, RemoteException
    {
    	// reset() moves the list back to its first page, so the page start is saved first and
    	// restored after.
    	int listStartRow = getPageStartIndex();
    	reset();
    	// Restore the page start row after the reset
    	setPageStartIndex(listStartRow);
        return 1;
    }	
	
    
    // Define method that will be use to set internal property startrow
	public boolean setPageStartIndex(int nRow)
	{
		// Only the field is set; nothing checks nRow against the row count, and the result is
		// always true.
		startrow = nRow; 
		return true;
	}    
    
}
