/*
 * Keeps the work-log set's action-modify flag on while the dialog is open and turns it off only
 * while the save runs. Initialize turns it on after the parent setup, and execute turns it off
 * around the parent save. Filtering, sorting and clearing the filter turn it back on after the
 * parent call.
 */
package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.app.ticket.WorkLogSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class ModifyDeleteWorkLogBean extends DataBean
{
	@Override
	public void initialize() throws MXException, RemoteException 
	{
		super.initialize();
		WorkLogSetRemote workLogSet = (WorkLogSetRemote) getMboSet();
		workLogSet.setActionModify(true);
	}

	@Override
	public int  execute() throws MXException, RemoteException 
	{
		WorkLogSetRemote workLogSet = (WorkLogSetRemote) getMboSet();
		// Cleared before the parent save runs, so the save sees the set out of modify mode.
		workLogSet.setActionModify(false);
		try
		{
			super.execute();
		}
		catch (MXException e) 
		{
			//set the flag back to its original value when super.execute fails
			workLogSet.setActionModify(true);
			throw e;
		}
		return 1;
	}
	
	public int filterrows() throws MXException 
	{		
		super.filterrows();
		try 
		{
			WorkLogSetRemote workLogSet = (WorkLogSetRemote) getMboSet();
			// Set after the parent filter has run, so it goes on whatever set getMboSet returns
			// afterwards; sortcolumn and clearfilter follow the same order.
			workLogSet.setActionModify(true);
		} 
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return 1;
    }
	
	  public int sortcolumn() throws MXException 
	  {		
			super.sortcolumn();
			try 
			{
				WorkLogSetRemote workLogSet = (WorkLogSetRemote) getMboSet();
				workLogSet.setActionModify(true);
			} 
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
			return 1;
	    }
	  
	  public int clearfilter() throws MXException 
	  {		
			super.clearfilter();
			try 
			{
				WorkLogSetRemote workLogSet = (WorkLogSetRemote) getMboSet();
				workLogSet.setActionModify(true);
			} 
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
			return 1;
	    }
}
