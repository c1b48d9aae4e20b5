package psdi.webclient.beans.report;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.ProfileRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

public class ReportDialogListBean extends ReportDialogBean 
{
	
	public ReportDialogListBean()
	{
	}

	public void initialize() throws MXException, RemoteException
	{
		super.initialize();
		
		MboSetRemote rsbSet = null;
		
		rsbSet = getMboSet();
		ProfileRemote p = rsbSet.getProfile();
			
			String groupList = p.getGroupsString(); 
			String userid = clientSession.getUserInfo().getUserName();
			// A report is listed when one of the user's groups is authorized for it, one of those
			// groups is authorized for its app and run type while it has no owner, or the user
			// owns it; quotes in the user id are doubled.
			rsbSet.setAppWhere("( exists (select 1 from reportauth where reportauth.reportnum=report.reportnum "+
							 " and reportauth.groupname in "+groupList+") or " +
							" exists (select 1 from reportappauth "+
							" where reportappauth.groupname in "+
							groupList+
							" and reportappauth.appname=report.appname "+
							" and reportappauth.runtype=report.runtype and report.userid is null) "+ 
							" or userid = '" + userid.replace("'", "''") +
							"')");			
		
		// this needs to be MSSQL compatible
		String dbType = MXServer.getMXServer().getDatabaseProductName();
		// The product name is compared in upper case, so the SQL Server test matches whatever the
		// driver's casing is.
		dbType = dbType.toUpperCase();
		// On SQL Server null display orders are mapped to a high value so they sort last
		if (dbType.indexOf("MICROSOFT") >= 0)
			rsbSet.setOrderBy("(CASE WHEN displayorder IS NULL THEN 99999 ELSE displayorder END ),description");
		else
			rsbSet.setOrderBy("displayorder,description");
		
	    rsbSet.reset();
	    // set description
		MboRemote mi = null;
		// The loop ends at the first index where getMbo returns null, which covers an empty set.
		for (int j=0;(mi = rsbSet.getMbo(j)) != null; j++) 
		{
			if (mi.isNull("description"))
			{
				// Reports with no description show their report name in its place.
				mi.setValue("description",mi.getString("reportname"));
			}
			
			if (!mi.isNull("userid"))
			{
				// A report that has an owner is marked FROMRUNREPORTS.
				mi.setValue("FROMRUNREPORTS",true);
			}
	    }
		getId();
	}

	/**
	 * The report of the row chosen: its request page.
	 */
	public int openreport() throws MXException, RemoteException
	{
		selectrecord();
		String pageName = DIALOG_PREFIX + getMbo().getInt("reportnum");
		if (clientSession.findDialog(pageName) == null)
		{
			clientSession.showMessageBox(clientSession.getCurrentEvent(), "reports", "noxml", new String[] {pageName});
			return 1;
		}
		clientSession.loadDialog(pageName);
		return 1;
	}

	/**
	 * The report of the row chosen opened in the report builder, which reads the row on this
	 * event.
	 */
	public int editadhocreport() throws MXException, RemoteException
	{
		selectrecord();
		clientSession.loadDialog("createrept");
		return 1;
	}
}
