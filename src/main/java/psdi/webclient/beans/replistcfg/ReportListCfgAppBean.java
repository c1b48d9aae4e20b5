package psdi.webclient.beans.replistcfg;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.beans.startcntr.PortletAppBean;
import psdi.webclient.system.beans.DataBean;

/**
 * The setup of a report list portlet (application REPLISTCFG on its LAYOUT record): the reports
 * it lists (REPORTLISTCFG), to which the dialog selectreports (SelectReports) adds those selected.
 */
public class ReportListCfgAppBean extends PortletAppBean
{
	/**
	 * The OK of selectreports: each selected report that the portlet does not list yet is added
	 * to its list.
	 */
	public int addReports(MboSetRemote reports) throws MXException, RemoteException
	{
		MboRemote layout = getMbo();
		MboSetRemote chosen = layout.getMboSet("REPORTLISTCFG");
		// An empty selection adds nothing, but the table is still refreshed.
		for (Object selected : reports.getSelection())
		{
			int reportNum = ((MboRemote) selected).getInt("reportnum");
			boolean listed = false;
			MboRemote row;
			// Scanning stops at the first match. Rows marked for deletion do not count, so a
			// report removed and then selected again is added as a new row.
			for (int i = 0; (row = chosen.getMbo(i)) != null && !listed; i++)
				listed = !row.toBeDeleted() && row.getInt("reportnum") == reportNum;
			if (listed)
				continue;
			MboRemote added = chosen.add(MboConstants.NOACCESSCHECK);
			// The layout id is set from the current record explicitly.
			added.setValue("layoutid", layout.getLong("layoutid"), MboConstants.NOACCESSCHECK);
			added.setValue("reportnum", reportNum, MboConstants.NOACCESSCHECK);
		}
		DataBean table = app.getDataBean("replistcfg_reports");
		// The table is refreshed only where this dialog's application has it, so the added rows
		// show.
		if (table != null)
			table.refreshTable();
		return 1;
	}
}
