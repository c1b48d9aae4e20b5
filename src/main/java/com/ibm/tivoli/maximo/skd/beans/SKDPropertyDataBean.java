package com.ibm.tivoli.maximo.skd.beans;

import java.rmi.RemoteException;
import java.util.HashSet;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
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

	/**
	 * The project's activity properties of the signed-in user, which the scheduler service reads
	 * for the Gantt view: an activity property of an object (SKDPROPERTY) that the user has no
	 * row for yet gets one with the property's settings, so that the user may change them.
	 */
	@Override
	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		MboSetRemote set = super.getMboSetRemote();
		if (set == mboSetRemote || parent == null || parent.getMbo() == null)
			return set;
		String user = clientSession.getUserInfo().getUserName();
		SqlFormat where = new SqlFormat("userid = :1 and skdobjectname = 'SKDACTIVITY'");
		where.setObject(1, "SKDUSERPROP", "USERID", user);
		set.setWhere(where.format());
		set.reset();
		HashSet<String> names = new HashSet<String>();
		MboRemote row;
		for (int i = 0; (row = set.getMbo(i)) != null; i++)
			names.add(row.getString("PROPERTYNAME"));
		MboSetRemote properties = MXServer.getMXServer().getMboSet("SKDPROPERTY", clientSession.getUserInfo());
		properties.setWhere("skdobjectname = 'SKDACTIVITY' and objectname is not null");
		properties.setOrderBy("propertyorder");
		MboRemote property;
		for (int i = 0; (property = properties.getMbo(i)) != null; i++)
		{
			if (!names.add(property.getString("PROPERTYNAME")))
				continue;
			row = set.addAtEnd();
			row.setValue("SKDPROJECTID", parent.getMbo().getLong("SKDPROJECTID"));
			row.setValue("USERID", user);
			row.setValue("SKDOBJECTNAME", "SKDACTIVITY");
			row.setValue("PROPERTYNAME", property.getString("PROPERTYNAME"));
			row.setValue("SHOWTABLE", property.getBoolean("SHOWTABLE"));
			row.setValue("PROPERTYORDER", property.getInt("PROPERTYORDER"));
			row.setValue("FILTERABLE", property.getBoolean("FILTERABLE"));
			row.setValue("CANBESORTED", property.getBoolean("CANBESORTED"));
		}
		return set;
	}
}
