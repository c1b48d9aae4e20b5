/*
 * Limits this bean to the item of the record behind the source control, using exact-match query
 * values for item number and item set.
 */
package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlHandler;
import psdi.webclient.system.controller.Utility;

public class ViewItemAvailabilityBean extends DataBean
{
	

	/**
	 * Set during initialize from the creating event; sourceDataBean supplies the item values.
	 */
	ControlHandler sourceControl = null;
	DataBean sourceDataBean = null;
	
	protected void initialize() throws MXException, RemoteException {
		sourceControl = creatingEvent.getSourceControl();

		if(sourceControl != null)
		{
			sourceDataBean = Utility.getDataSource(sessionContext, sourceControl);	
		}

		String itemNum = sourceDataBean.getString("itemnum");
		String itemAttr = sourceDataBean.getKeyAttribute();
		
		// Example: when the source bean's key attribute is altitemnum, the itemnum filter gets the
		// altitemnum value instead.
		if(itemAttr.equalsIgnoreCase("ALTITEMNUM")){
			itemNum = sourceDataBean.getString("altitemnum");
		}

		String itemSetId = sourceDataBean.getString("itemsetid");
		
		// Exact match applies to both filters set next.
		setQbeExactMatch(true);
		setQbe("itemnum", itemNum);
		setQbe("itemsetid", itemSetId);
		// reset applies the query values before super.initialize runs.
		reset();
		
		super.initialize();
		
	}    


}
