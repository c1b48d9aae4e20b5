/*
 * Data bean for a multi-select list. initialize turns on table-domain lookup for the remote set.
 * callMethod calls event handlers with the bean's set as their only argument. setvalue selects or
 * unselects the event's row, depending on the value entered.
 */
package psdi.webclient.system.beans;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class MultiselectDataBean extends DataBean
{
	protected void initialize() throws MXException, RemoteException
	{
		super.initialize();
		// make sure we get the right value by setting this flag
		this.getMboSetRemote().setTableDomainLookup(true);
	}
	
	public int callMethod(WebClientEvent event) throws MXException
	{
		try
		{
			// Handler methods are looked up with a single MboSetRemote parameter.
			Class[] paramTypes = new Class[1];
			paramTypes[0] = MboSetRemote.class;
			Object[] params = new Object[1];
			params[0] = this.getMboSet();
			return this.callMethod(event, paramTypes, params);
		}
		catch (Exception mxe)
		{
			// An MXException is rethrown; any other failure is printed and 0 is returned.
			if (mxe instanceof MXException)
			{
				throw (MXException) mxe;
			}
			mxe.printStackTrace();
			return 0;
		}

	}
	
	public int setvalue() throws MXException, RemoteException
	{
		WebClientEvent event = clientSession.getCurrentEvent();
		// A negative row means the event targets no table row, so no selection changes.
		if(event.getRow() < 0) {
			return super.setvalue();
		}
		// The value is read before super.setvalue so it can decide the selection afterwards.
		String newValue = (String) event.getValue();
		int retValue = super.setvalue();
		// Selection changes only when the set returned 1: a blank value unselects the row, and any
		// other value selects it.
		if (retValue == 1)
		{
			if (WebClientRuntime.isNull(newValue))
			{
				unselect(event.getRow());	
			} else
				select(event.getRow());
		}
		return retValue;
	}
}
