/*
 * Applies current-balance adjustments from a dialog over inventory balances. When a cost must be
 * specified first, it opens the SPECIFYINVCOST dialog instead. Otherwise it adjusts, reports error
 * totals as warnings, saves and closes the dialog.
 */
package psdi.webclient.beans.inventory;

import java.rmi.RemoteException;

import psdi.app.inventory.InvBalancesSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class AdjustCurBalanceBean extends DataBean
{	
	public int adjustCurBalance() throws MXException, RemoteException
	{				
        InvBalancesSetRemote invBal = (InvBalancesSetRemote) getMboSetRemote();        
        // In this branch nothing is adjusted or saved.
        if (invBal.checkSpecifyCost())
        {        	
        	clientSession.queueEvent(new WebClientEvent("SPECIFYINVCOST", app.getId(), null, clientSession));
        }
		else             	
		{	
			invBal.adjustCurrentBalance();
			invBal.totalCurBalErrors();
			clientSession.addMXWarnings(invBal.getWarnings());
			clientSession.handleMXWarnings(false);
			
			// The parent bean is saved before this bean.
			parent.save();
			save();
			WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app
					.getCurrentPageId(), null, clientSession));
		}
		
		return EVENT_HANDLED;
	}
}
