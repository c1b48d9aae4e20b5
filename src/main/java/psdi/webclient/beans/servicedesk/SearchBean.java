/*
 * Backs a solution search form. initialize may seed one search row with the current ticket's
 * classification path. find turns that row's classification and description, plus the results
 * table's solution and type filters, into query-by-example values and a user where clause on a
 * results bean: SearchSol for ticket-based apps and results_showlist for others. The description
 * clause is built differently per database, which getDBType detects through connection metadata.
 * clear, clearsr and returnSolution reset those filters.
 */
package psdi.webclient.beans.servicedesk;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Map;
import java.util.StringTokenizer;

import psdi.app.assetcatalog.AssetCatalogServiceRemote;
import psdi.app.solution.virtual.SearchSolutionSetRemote;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.ConnectionKey;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.RequestHandler;
import psdi.webclient.system.controller.WebClientEvent;

public class SearchBean extends AppBean
{

	/**
	 * Oracle text operator words. A description token equal to any of them, ignoring case, is
	 * wrapped in braces so contains() reads it as a plain word.
	 */
	private String oracleOpLiteralList[] = 
	{
		"and", "or", "not", "equiv", "accum", "minus", "near", "NT", "BT", "BTG", "BTP", "BTI", "fuzzy", "HASPATH", "INPATH", 
		"MDATA", "NT", "NTG", "NTP", "NTI", "PT", "RT", "SQE", "SYN", "TR", "TT", "WITHIN"
	};

	protected void initialize() throws MXException, RemoteException
	{
		super.initialize();

		if(app.getAppBean().getMbo()!=null && app.getAppBean().getMbo().isBasedOn("TICKET"))
		{
			// Looks up this app's MAXAPPS row to read its originalapp value.
			SqlFormat sqlf = new SqlFormat(app.getAppBean().getMbo().getUserInfo(), "app = :1");
			sqlf.setObject(1, "MAXAPPS", "APP", app.getApp());
			MboSetRemote mboSet = app.getAppBean().getMbo().getMboSet("$MAXAPP", "MAXAPPS", sqlf.format());
			String appName = mboSet.getMbo(0).getString("originalapp");
			// Seeding is skipped when either the original app or the current app is viewsr.
			if(!appName.equalsIgnoreCase("viewsr") && !app.getApp().equalsIgnoreCase("viewsr"))
			{
				String classstructureid = app.getAppBean().getString("CLASSSTRUCTURE.HIERARCHYPATH");
				MboSetRemote searchSolution = getMboSet();
				searchSolution.add();
				// The classification is written without an access check, and the two change events
				// make the form show the new row.
				searchSolution.getMbo(0).setValue("classification", classstructureid, MboConstants.NOACCESSCHECK);
				fireDataChangedEvent();
				fireStructureChangedEvent();
			}
		}
	}

	public int searchsr() throws MXException, RemoteException
	{
		DataBean tableBean;
		tableBean = app.getDataBean("results_showlist");
		// Matching is made case-insensitive before reset runs the results query again.
		tableBean.setQbeCaseSensitive(false);
		tableBean.reset();
		sessionContext.queueRefreshEvent();
		return 1;
	}

	public int clearsr() throws MXException, RemoteException
	{
		resultsBean.clearSavedQbeSettings();
		return resultsBean.clearfilter();
	}

	public int clear() throws MXException, RemoteException
	{
		// The status filter compares against the external value the translator gives for the
		// internal ACTIVE status.
		String status = MXServer.getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("SOLUTIONSTATUS", "ACTIVE", getMbo());
		setValue("classification", "", MboConstants.NOACCESSCHECK);
		setValue("classstructureid", "", MboConstants.NOACCESSCHECK);
		setValue("description", "", MboConstants.NOACCESSCHECK);
		DataBean tableBean = null;
		if(app.getAppBean().getMboSet().isBasedOn("TICKET"))
			tableBean = app.getDataBean("SearchSol");
		else
			tableBean = app.getDataBean("results_showlist");
		tableBean.resetQbe();
		tableBean.setQbe("STATUS", "=" + status);
		// In searchsol only self-service solutions are listed.
		if(appName.equalsIgnoreCase("searchsol"))
			tableBean.setQbe("SELFSERVACCESS", "1");
		// The user where clause repeats the active restriction through the SOLUTIONSTATUS synonym
		// domain. For a non-ticket app outside searchsol the clause is not changed.
		if(app.getAppBean().getMboSet().isBasedOn("TICKET"))
			tableBean.setUserWhere("1=1 and status in (select value from synonymdomain where domainid ='SOLUTIONSTATUS' and maxvalue='ACTIVE')");
		else
		if(appName.equalsIgnoreCase("searchsol"))
			tableBean.setUserWhere("1=1 and selfservaccess=1 and status in (select value from synonymdomain where domainid ='SOLUTIONSTATUS' and maxvalue='ACTIVE')");
		tableBean.reset();
		sessionContext.queueRefreshEvent();
		return 1;
	}

	public int selectrecord() throws MXException, RemoteException
	{
		int ret = super.selectrecord();
		sessionContext.queueEvent(new WebClientEvent("gototab", sessionContext.getCurrentAppId(), "insert", sessionContext));
		sessionContext.queueRefreshEvent();
		return ret;
	}

	public int find() throws MXException, RemoteException
	{
		DataBean tableBean;
		tableBean = null;
		// Without a current record on the app bean, no filter changes and no refresh happen.
		if(app.getAppBean().getMbo() != null)
		{
			if(app.getAppBean().getMbo().isBasedOn("TICKET"))
				tableBean = app.getDataBean("SearchSol");
			else
				tableBean = app.getDataBean("results_showlist");
			String hierarchy = getString("classification");
			String classstructure = findClassStructureFromHierarchy(hierarchy);
			// The table's existing solution and type filters are read here and written back after
			// the other filters are set.
			String solution = tableBean.getQbe("solution");
			String type = tableBean.getQbe("type");
			String activeSolStatus = MXServer.getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("SOLUTIONSTATUS", "ACTIVE", getMbo());
			if(getMbo() != null)
			{
				String description = getMbo().getString("description");
				addDescriptionSearch(tableBean, description);
			}
			if(appName.equalsIgnoreCase("searchsol"))
				tableBean.setQbe("SELFSERVACCESS", "1");
			tableBean.setQbe("STATUS", "=" + activeSolStatus);
			// An empty hierarchy gives an empty ancestor filter, and an unresolved one gives the
			// --NOTFOUND-- marker.
			tableBean.setQbe("CLASSANCESTOR.ANCESTOR", classstructure);
			tableBean.setQbe("solution", solution);
			tableBean.setQbe("type", type);
			tableBean.setQbeCaseSensitive(false);
			tableBean.reset();
			sessionContext.queueRefreshEvent();
		}
		return 1;
	}

	private void addDescriptionSearch(DataBean tableBean, String description)
		throws RemoteException, MXException
	{
		// A blank or null description clears the user where clause instead.
		if(description != null && description.trim().length() != 0)
		{
			String quotedDesc = SqlFormat.getSQLString(description);
			String ldtext = "";
			String desc = "";
			String getDB = getDBType();
			// getDBType returns one of the fixed strings ORACLE, SQLSERVER, DB2 or UNKNOWN.
			if(getDB == "ORACLE")
			{
				// For the description pump and valve*, the tokens become pump, {and} and valve*,
				// each padded with spaces, and the * is then replaced by %.
				StringTokenizer st  = new StringTokenizer(quotedDesc);
				String token ="";
				StringBuffer sbf = new StringBuffer();
				while (st.hasMoreTokens())
				{
					token=st.nextToken();
					if(isStrOracleOpLiteral(token))
						sbf.append(" {"+token+"} ");
					else
						sbf.append(" "+token+" ");
				}	
				quotedDesc = sbf.toString();
				quotedDesc = quotedDesc.replace("*","%");
				ldtext = "contains(ldtext,'  $" + quotedDesc + "  ') > 0";
				desc = "contains(description,'  $" + quotedDesc + "  ') > 0";
			} else
			if(getDB == "SQLSERVER")
			{
				// SQL Server gets the whole quoted description as one double-quoted phrase, with
				// no token handling.
				ldtext = "contains(ldtext,'  \"" + quotedDesc + "\"  ')";
				desc = "contains(description,'  \"" + quotedDesc + "\"  ')";
			} else
			{
				SearchSolutionSetRemote ssSetRemote = (SearchSolutionSetRemote)getMboSet();
				// Other databases follow the set's long-description search type. TEXT uses
				// contains() with % turned into *. Any other type uses LIKE with % on both sides,
				// upper-casing description but not ldtext.
				String searchType = ssSetRemote.getLDSearchType();
				if(searchType.equalsIgnoreCase("TEXT"))
				{
					quotedDesc = quotedDesc.replace("%", "*");
					ldtext = "contains(ldtext,'\"" + quotedDesc + "\"')=1";
					desc = "contains(description,'\"" + quotedDesc + "\"')=1";
				} else
				{
					ldtext = "ldtext like '%" + quotedDesc + "%'";
					desc = "upper(description) like '%" + quotedDesc.toUpperCase() + "%'";
				}
			}
			// A solution matches when either its long description or its description matches, and
			// the two subqueries are joined with union all.
			SqlFormat sqf = new SqlFormat(getMbo().getUserInfo(), "(solutionid in (select solutionid from solution where ( exists (select ldkey from longdescription where ldownertable = 'SOLUTION' and solution.solutionid = longdescription.ldkey and  " + ldtext + " ) ) " + "union all " + "select solutionid from solution where " + desc + "))");
			tableBean.setUserWhere(sqf.format());
		} else
		{
			tableBean.setUserWhere("");
		}
	}

	private String findClassStructureFromHierarchy(String hierarchy)
		throws MXException, RemoteException
	{
		String retValue = "";
		// A blank or null hierarchy returns an empty string without calling the asset catalog
		// service.
		if(hierarchy != null && hierarchy.trim().length() > 0)
		{
			AssetCatalogServiceRemote asrem = (AssetCatalogServiceRemote)MXServer.getMXServer().lookup("ASSETCATALOG");
			MboRemote classStructMbo = asrem.getClassStructureFromPath(sessionContext.getMXSession().getUserInfo(), hierarchy);
			if(classStructMbo == null)
				retValue = "--NOTFOUND--";
			else
				retValue = classStructMbo.getString("classstructureid");
		}
		return retValue;
	}

	public int returnSolution() throws MXException, RemoteException
	{
		// saveYesNoInteractionCheck runs before any filter is changed.
		saveYesNoInteractionCheck();
		DataBean tableBean = app.getDataBean("results_showlist");
		Map query = app.getUserDefaultQuery();
		// With a user default query, its clause is applied. Otherwise the TICKETUID filter is
		// cleared and the settings are saved and restored.
		if(query != null)
		{
			tableBean.useQuery((String)query.get("CLAUSENAME"));
		} else
		{
			tableBean.setQbe("TICKETUID", "");
			tableBean.saveCurrentQbeSettings(true);
			tableBean.restoreSavedQbeSettings();
		}
		tableBean.reset();
		sessionContext.queueEvent(new WebClientEvent("gototab", sessionContext.getCurrentAppId(), "list", sessionContext));
		sessionContext.queueRefreshEvent();
		return 1;
	}

	private String getDBType()
		throws RemoteException, MXException
	{
		String mroDBType = "";
		ConnectionKey conKey = null;
		try
		{
			// The connection is taken with the system user's key and freed in finally whenever a
			// key was obtained.
			conKey = MXServer.getMXServer().getSystemUserInfo().getConnectionKey();
			mroDBType = MXServer.getMXServer().getDBManager().getConnection(conKey).getMetaData().getDatabaseProductName().toUpperCase();
		}
		catch(SQLException ex)
		{
            // On a SQLException the name stays empty, which ends up as UNKNOWN.
            System.out.println(">>> getDatabaseProductName: " + ex.getMessage());
		}
		finally
		{
			if(conKey != null)
				MXServer.getMXServer().getDBManager().freeConnection(conKey);
		}
		// For example, Microsoft SQL Server upper-cases to MICROSOFT SQL SERVER and maps to
		// SQLSERVER. ORACLE is tested first.
		if(mroDBType.indexOf("ORACLE") >= 0)
			mroDBType = "ORACLE";
		else
		if(mroDBType.indexOf("MICROSOFT") >= 0)
			mroDBType = "SQLSERVER";
		else
		if(mroDBType.indexOf("DB2") >= 0)
			mroDBType = "DB2";
		else
			mroDBType = "UNKNOWN";
		return mroDBType;
	}

	public int filterByLinearAssets()
		throws MXException, RemoteException
	{
		RequestHandler.showDialog(sessionContext, "FLTRLASET");
		return 1;
	}

	public boolean hasSigOptionAccess(int row, String sigOption)
		throws RemoteException, MXException
	{
		// A negative row checks the signature option against the app bean's current record or its
		// zombie, with the option name upper-cased.
		if(row < 0)
			return app.getAppBean().getMboOrZombie().sigopGranted(sigOption.toUpperCase());
		else
			return super.hasSigOptionAccess(row, sigOption);
	}

	private boolean isStrOracleOpLiteral(String literal)
	{
		for(int i = 0; i < oracleOpLiteralList.length; i++)
			if(literal.equalsIgnoreCase(oracleOpLiteralList[i]))
				return true;

		return false;
	}
}
