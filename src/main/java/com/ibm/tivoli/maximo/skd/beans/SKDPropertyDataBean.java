package com.ibm.tivoli.maximo.skd.beans;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

public class SKDPropertyDataBean extends DataBean
{
	@Override
	public int addrow() throws MXException
	{
		super.addrow();
		/* check source of addrow and set 
		 *  SKDOBJECTNAME accordingly
		 *   SKDPROPERTY   SKDACTIVITY
		 *   SKDPROPERTY   SKDRESOURCE
		 */
		WebClientEvent event = clientSession.getCurrentEvent();
		String targetId = event.getTargetId();
		
		// SKDOBJECTNAME is set from the table that raised the event; adds from any other table
		// leave it unset.
		if (targetId.equals("skdprop_activity_table")) {
			setValue("SKDOBJECTNAME", "SKDACTIVITY");
		} else {
			if (targetId.equals("skdprop_resource_table")) {			
				setValue("SKDOBJECTNAME", "SKDRESOURCE");
			}
		}
		// Refreshes the table so the new row shows its object name.
		refreshTable();
		return 1;
	}
}
