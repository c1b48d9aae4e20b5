/*
 * Saves the dispatch assignments. When PRINTREPORT is set, it queues a RUNREPORTBYNAME event for
 * the chosen report, limited to the work orders found from the owner's first work order. In every
 * case it then resets the work and labor lists.
 */
package psdi.webclient.beans.workman;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;

import psdi.app.workorder.WORemote;
import psdi.app.workorder.virtual.DispatchAssignSetRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;
import psdi.webclient.system.controller.WebClientEvent;

public class AMDispatchBean extends AMBaseBean
{
	public int execute()
	    throws MXException, RemoteException
	{
		DispatchAssignSetRemote theDispatchAssignSet = (DispatchAssignSetRemote)getMboSet();
		theDispatchAssignSet.saveAssignSet();
		if(getBoolean("PRINTREPORT"))
		{
			ArrayList<Integer> WOList = new ArrayList<Integer>();
			WORemote wo = null;
			MboSetRemote workorderSet = null;
			// The root work order is the first WORKORDER record of the owner of the first
			// assignment row.
			MboSetRemote woSet = getMbo(0).getOwner().getMboSet("WORKORDER");
			wo = (WORemote)woSet.getMbo(0);
			// Finds non-task work orders that have the root as an ancestor at the root's site;
			// parameter :2 is bound once and used twice.
			SqlFormat sqf = new SqlFormat("wonum in (select wonum from woancestor where ancestor=:1 and siteid =:2) and siteid=:2 and istask=0");
			sqf.setObject(1, "WORKORDER", "WONUM", wo.getString("wonum"));
			sqf.setObject(2, "WORKORDER", "SITEID", wo.getString("siteid"));
			workorderSet = wo.getMboSet("$workorder", "WORKORDER", sqf.format());
			// A task root puts only its own id in the list; otherwise the ids come from the
			// ancestor query.
			if(wo.getBoolean("istask"))
			{
				WOList.add(Integer.valueOf(wo.getInt("workorderid")));
			} else
			{
				for(int x = 0; workorderSet.getMbo(x) != null; x++)
				{
					WOList.add(Integer.valueOf(workorderSet.getMbo(x).getInt("workorderid")));
				}
			}
	
			String sql = "";
			// Joins the ids with commas, e.g. 12, 15 and 20 give 12,15,20, which goes into
			// workorder.workorderid in (...).
			for(int x = 0; x < WOList.size(); x++)
			{
				Integer woid = WOList.get(x);
				if(sql.equals(""))
					sql = (new StringBuilder()).append("").append(woid).append("").toString();
				else
					sql = (new StringBuilder()).append(sql).append(",").append(woid).append("").toString();
			}
	
			Hashtable reportInfo = new Hashtable();
			reportInfo.put("appname", sessionContext.getCurrentApp().getApp());
			reportInfo.put("reportname", getString("reportname"));
			reportInfo.put("whereclause", "workorder.workorderid in (" + sql + ") ");
			sessionContext.queueEvent(new WebClientEvent("RUNREPORTBYNAME", "mainrec", reportInfo, sessionContext));
		}
		resetWorkAndLaborLists();
		return 1;
	}
}
