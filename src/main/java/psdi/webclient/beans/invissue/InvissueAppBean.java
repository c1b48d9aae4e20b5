package psdi.webclient.beans.invissue;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.servlet.ServletException;

import psdi.app.location.LocationRemote;
import psdi.app.location.LocationSetRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.ResultsBean;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

/*
 * This application bean is to provide the methods that are configured in the UI Controller
 */
public class InvissueAppBean extends AppBean
{
	/*
	 * Initialize method is to set the storeroom in quickfind and advanced search
	 */
	public void initialize() throws MXException, RemoteException
	{
		// Both the results set and the quick-find set are limited to storerooms, because each
		// search type queries its own Mbo set.
		super.initialize();

		try
		{
			super.initialize();

			ResultsBean rsb = this.getResultsBean();

			// The result's Mbo set is used for the advanced search
			LocationSetRemote rsbLocationSet = (LocationSetRemote) rsb.getMboSet();

			rsbLocationSet.setStoreroom();

			// The quickfind's Mbo set is used when doing a quickfind
			LocationSetRemote quickFindLocationSet = (LocationSetRemote) this.getQuickFindRemote();

			quickFindLocationSet.setStoreroom();

		} catch (MXException e)
		{
			// A failure from either set is shown in a message box and initialize returns normally,
			// so the bean still opens.
			Utility.showMessageBox(this.sessionContext.getCurrentEvent(), e);
		}
	}
	
	public int EDITRESV() throws java.rmi.RemoteException, IOException, ServletException
	{
		// Returns 2 when the save check lets the caller go on, and 0 when it stops or raises; a
		// raised error is also shown to the user.
		int retValue = 2;

		try
		{
			if (saveYesNoCheckForAddModifyRes()) // Go behind edit row option
			{
				retValue = 2;
			} else
			{
				retValue = 0;
			}
				
		} catch (MXException mxe)
		{
			Utility.showMessageBox(this.sessionContext.getCurrentEvent(), mxe);

			retValue = 0;
		}

		return retValue;
	}
	
	/**
	 * Checks whether unsaved data has to be saved before going on
	 *
	 * @return Returns <code>true</code> if the caller may go on.
	 *         Returns <code>false</code> if the user did not answer yes
	 *         to saving the data.
	 *
	 * @throws MXException if we detect that there's an unsaved row
	 */
	public boolean saveYesNoCheckForAddModifyRes() throws MXException
	{
		WebClientEvent event = this.sessionContext.getCurrentEvent();

		int msgRet = event.getMessageReturn();

		// A negative return means no answer is recorded yet. With unsaved changes, the exception
		// raises the save-and-continue prompt; with none, the caller may go on.
		if (msgRet < 0)
		{
			if (this.toBeSaved())
			{
				throw new MXApplicationException("jspmessages", "savecontinue");
			}
		} else
		{
			// Only 8 counts as yes and saves before going on. Any other answer, 16 included, makes
			// the caller stop.
			if (msgRet != 8)
			{
				if (msgRet == 16)
				{
					return false; // Cancel
				}

				return false;
			} else // YES
			{
				save();
			}
		}

		return true;
	}



	/*
	 * This method is to append the set where clause with the storerooms the user is authorized for
	 */
	private void appendStoreAuth(MboSetRemote locationSet) throws MXException, RemoteException
	{
		String sql = locationSet.getCompleteWhere();
		String authSql = ((LocationSetRemote) mboSetRemote).getSqlForAuthorizedStorerooms();

		// A missing authorization clause becomes 1=2, which no row matches, so the set returns
		// nothing rather than every storeroom. For example, siteid='A' becomes siteid='A' and
		// (1=2).
		if (authSql == null || authSql.equals(""))
		{
			authSql = "1=2";
		}

		String newSql = sql + " and (" + authSql + ")";

		locationSet.setWhere(newSql);
	}
	
	public int SAVE() throws MXException, RemoteException
	{
	     // The order quantity is checked before the save, so a failing check throws and nothing is
	     // saved.
	     LocationRemote loc = (LocationRemote) this.getMbo();
	     loc.validateOrderQty();
	     return super.SAVE();
	}

}
