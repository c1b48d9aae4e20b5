package psdi.webclient.beans.replistcfg;

import java.rmi.RemoteException;

import psdi.app.report.ReportService;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.MultiselectDataBean;

/**
 * custom multiselect bean used in report list configuration.
*/
public class SelectReports extends MultiselectDataBean
{
	/**
	 * Returns the set of reports the current user can access.
	 * @return the accessible reports
	 * @throws MXException
	 * @throws RemoteException
	 */
	protected MboSetRemote getMboSetRemote() throws MXException,RemoteException
	{
		// Looks up the report service by its registered name on the server session.
		ReportService reps = (ReportService)clientSession.getMXSession().lookup("REPORT");
		// Filters the report list to what the logged-in user's UserInfo allows, so the multiselect
		// never offers other reports.
		return reps.getAccessibleReports(clientSession.getMXSession().getUserInfo());
	}
}
