/*
 * Reconciles inventory balances from a dialog. For LIFO or FIFO items that need costs specified it
 * opens SPECIFYINVCOST instead. Otherwise it runs the INVADJUSTMENT set of the first inventory
 * record, totals the errors as warnings, saves and closes the dialog.
 */
package psdi.webclient.beans.inventory;

import java.rmi.RemoteException;

import psdi.app.inventory.InventoryRemote;
import psdi.app.inventory.InventorySetRemote;
import psdi.app.inventory.virtual.InvAdjustmentSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class ReconcileBalanceBean extends DataBean
{
	public int reconcile() throws MXException, RemoteException
	{		
		checkForAppError();
		
		boolean ischkReconcile = false;
		MboSetRemote inventorySet = null;
		AppBean invBean = (AppBean) app.getAppBean();
		
		if(app.getAppBean() instanceof InventoryAppBean)
		{
			inventorySet = (InventorySetRemote) invBean.getMboSet();
			String costtype = ((InventoryRemote) invBean.getMbo()).getCostType();
		
		// Only LIFO or FIFO cost types, in any case, can divert to the cost dialog, and only when
		// both checks return true.
		if (costtype.equalsIgnoreCase("LIFO") || costtype.equalsIgnoreCase("FIFO"))
		{
			if (((InventorySetRemote) inventorySet).checkInvLifoFifoCostForReconcile() 
					&& ((InventorySetRemote) inventorySet).needLifoFifoforReconcile())
			{ 
				ischkReconcile = true;
		        clientSession.loadDialog("SPECIFYINVCOST");
			}			
		}		
		}
		else inventorySet = app.getAppBean().getMboSet();
		
		// The adjustment runs through the first record of the set only.
		if (!ischkReconcile)
		{
			((InvAdjustmentSet) inventorySet.getMbo(0).getMboSet("INVADJUSTMENT")).execute();
			
			((InventorySetRemote) inventorySet).totalReconcileErrors();
			clientSession.addMXWarnings(inventorySet.getWarnings());
			clientSession.handleMXWarnings(false);
			// The inventory set is saved first, then the app bean.
			inventorySet.save();
			invBean.save();			
			WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, clientSession));
		}
		
		return EVENT_HANDLED;
	}
	
	public synchronized void close()
    {
		cleanup();
    }
}
