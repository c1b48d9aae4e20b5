/*
 * Backs the database access screen for a user record. When the server uses application-server
 * security, the screen is refused as soon as it initializes. It can clear the record's database
 * user ID. After a save, it warns the user if the record had flagged its database user to be
 * dropped.
 */
package psdi.webclient.beans.user;

import java.rmi.RemoteException;

import psdi.app.signature.virtual.DatabaseAccessIDRemote;
import psdi.server.MXServer;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;

public class DatabaseAccessBean extends DataBean
{
	
	protected void initialize() throws MXException, RemoteException
	{
		super.initialize();

	    // The parent initialization runs first, then this check ends initialization with an access
	    // exception whenever application-server security is on.
	    if (MXServer.getMXServer().getMXServerInfo().useAppServerSecurity())      	
	    {
	        // do not allow DATABASEACCESS screen to be used
	        throw new MXAccessException("access","mxauthenabled");
	    }
	}

	public int clearDatabaseUserID() throws MXException, RemoteException {
		DatabaseAccessIDRemote mbo = (DatabaseAccessIDRemote) getMbo();
		mbo.clearDatabaseUserID();
		// Reloads the table and queues a page refresh so the cleared user ID is shown.
		refreshTable();        
		sessionContext.queueRefreshEvent();
		return 1;
	}    

	public synchronized int execute() throws MXException, RemoteException 
	{
	    // The drop flag is captured before super.execute(), so the warning reflects the record's
	    // state before that call; with no current record the warning is skipped.
	    boolean dbUserDrop = false;
	    DatabaseAccessIDRemote mbo = (DatabaseAccessIDRemote)getMbo();
	    if(mbo!=null && mbo.dbUserToBeDropped())
	        dbUserDrop = true;
	    super.execute();
	    if (dbUserDrop)
	    {
	        Utility.addMXWarnings(sessionContext, new MXException[] { new MXApplicationException("signature","DatabaseUserIDDropped") });
	    }
		return 1;
	}
}
