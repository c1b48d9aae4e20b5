/*
 * Backs a start-center portlet that shows the rows of a configured result set, either as a list or
 * as a graph. Page, sort and filter values are fed into the remote configuration set behind the
 * data bean. It also colours cells from configured conditions and turns filter, view and
 * navigation events into session state or queued "changeapp" events. Most derived values are kept
 * in the session start-center cache under the portlet cache id plus a suffix such as "_qbe",
 * "_start" or "_rsattribs". generateGraphData must run before getFilterWhere, otherwise no filter
 * can be built.
 */
package psdi.webclient.controls;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import psdi.app.rsconfig.RSConfigSetRemote;
import psdi.app.rsconfig.ResultSetColsSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetData;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboValueData;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.webclient.beans.startcntr.PortletBean;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

public class ResultSetPortlet extends PortletDataInstance
{
	/**
	 * Maps an attribute name to its filter expression. It mirrors the cache entry under "_qbe":
	 * getResultSet reloads it from there, setQbes edits it and writes it back, and clearfilter
	 * sets it to null.
	 */
	private Hashtable<String, String> htQbes = null;
	/**
	 * Holds the last non-null list returned by generateGraphData; while it is null, getFilterWhere
	 * returns "".
	 */
	private ArrayList graphData = null;
	private boolean viewChanged = false;
	/**
	 * Loaded on the first compareValues call that has data and reused afterwards, so later changes
	 * to the cached conditions do not reach this instance.
	 */
	private HashSet expressionConditions = null;
	
	public ResultSetPortlet()
	{
		super();
	}


	/**
	 * Reads the page size from "rowstodisplay", and the start row and sort from cached properties,
	 * then asks the configuration set for that page with the current filters. For example,
	 * sortattribute "status" with sorttype "asc" is passed as "status asc".
	 */
	public MboSetData getResultSet() throws MXException, RemoteException
	{
		String sortAttribute = "";
		String sortType = "";
		int start = 0, rowcount = 0;
		// Integer.parseInt throws NumberFormatException if the property is not a whole number.
		rowcount = Integer.parseInt(getProperty("rowstodisplay"));
		String portletCacheId = getPortletCacheId() ;
		start = Integer.parseInt(checkOrStoreCachedProperty(portletCacheId, "start"));
		sortAttribute = checkOrStoreCachedProperty(portletCacheId, "sortattribute");
		sortType = checkOrStoreCachedProperty(portletCacheId, "sorttype");
		// An empty sort attribute stays empty, so a sort type is never passed on without an
		// attribute.
		if(!sortAttribute.equals(""))
		{
			sortAttribute = sortAttribute + " " + sortType;
		}
		// Refreshed on every call so filters stored by setQbes apply; the value may be null when
		// no filter was ever set.
		htQbes = (Hashtable)getWebClientSession().getStartCenterCache(portletCacheId + "_qbe");
		RSConfigSetRemote rs = (RSConfigSetRemote)getDataBean().getMboSet();
		return rs.getResultSetData(start, rowcount, sortAttribute, htQbes);
	}

	/**
	 * On a cache miss, takes the first configured column and the owner's "queryapp", looks up that
	 * pair in RESULTSETCOLS to find its "maintable", and returns the data dictionary info for that
	 * table. A missing column, no matching row or an empty table name returns null, and null is
	 * not cached, so the lookup runs again on the next call.
	 */
	public MboSetInfo getResultMboSetInfo() throws MXException, RemoteException
	{
		String portletCacheId = getPortletCacheId() + "_rsmbosetinfo" ;
		MboSetInfo mbosetinfo = null;
		ResultSetColsSetRemote rscols = null;
		if(getWebClientSession().hasStartCenterCache(portletCacheId))
		{
			mbosetinfo = (MboSetInfo)getWebClientSession().getStartCenterCache(portletCacheId);
		}
		else
		{
			RSConfigSetRemote rs = (RSConfigSetRemote)getDataBean().getMboSet();
			// Only the first configured column decides which table the metadata comes from.
			MboRemote firstColumn = rs.getMbo(0);
			if(firstColumn == null)
			{
				return null;
			}
			String rscolapp = getDataBean().getMboSet().getOwner().getString("queryapp");
			String attribname = firstColumn.getString("querycolumn");
	
			SqlFormat sqf = new SqlFormat(getWebClientSession().getUserInfo(), "app=:1 and attribute=:2");
			rscols = (ResultSetColsSetRemote)MXServer.getMXServer().getMboSet("RESULTSETCOLS", getWebClientSession().getUserInfo());
			sqf.setObject(1,"RESULTSETCOLS", "APP", rscolapp );
			sqf.setObject(2,"RESULTSETCOLS", "attribute", attribname );
			rscols.setWhere(sqf.format());
			rscols.setFlag(39L, true);
	
			String name = "";
			if(rscols.getMbo(0) == null)
			{
				// The lookup set is cleaned up on both the early-return path and the success path.
				rscols.cleanup();
				return null;
			}
			name = rscols.getMbo(0).getString("maintable");
			rscols.cleanup();
			
			if(name.equals(""))
			{
				return null;
			}
	     	mbosetinfo = MXServer.getMXServer().getMaximoDD().getMboSetInfo(name);
	     	// Only a successful lookup is cached, under the "_rsmbosetinfo" key.
	     	getWebClientSession().setStartCenterCache(portletCacheId, mbosetinfo);
		 }
		return mbosetinfo;
	}
	
	public MboSetInfo getConfigMboSetInfo() throws MXException, RemoteException
	{
		return getDataBean().getMboSet().getMboSetInfo();
	}


	/**
	 * A null result from the set is returned but leaves any earlier graphData in place.
	 */
	public ArrayList generateGraphData() throws MXException, RemoteException
	{
		RSConfigSetRemote rs;
		ArrayList data = null;
		rs = (RSConfigSetRemote)getDataBean().getMboSet();
		data = rs.getDataForGraph();
		if(data != null)
		{
			graphData = data;
		}
		return data;
	}

	public int getNoOfRecords() throws MXException, RemoteException
	{
		RSConfigSetRemote rs;
		int records =0;
		rs = (RSConfigSetRemote)getDataBean().getMboSet();
		records = rs.getNoOfRecords();
		return records;
	}

	public String getKeyColumn() throws MXException, RemoteException
	{
		RSConfigSetRemote rs;
		String colname = null;
		rs = (RSConfigSetRemote)getDataBean().getMboSet();
		colname = rs.getKeyColumn();
		return colname;
	}
	/**
	 * Returns null when the data bean has no set; getApp reads the same name with no such check.
	 */
	public String getAppName() throws MXException, RemoteException
	{
		RSConfigSetRemote rs;
		String appname = null;
		rs = (RSConfigSetRemote)getDataBean().getMboSet();
		if(rs == null)
		{
		  return null;
		}
		appname = rs.getQueryAppName();
		return appname;
	}

	/**
	 * The column list is fetched once and then served from the "_rsattribs" cache entry for as
	 * long as that entry stays in the session.
	 */
	public Vector getResultSetAttributes() throws MXException, RemoteException
	{
		String portletCacheId = getPortletCacheId() + "_rsattribs" ;
		RSConfigSetRemote rs;
		Vector columns = null;
		if(getWebClientSession().hasStartCenterCache(portletCacheId))
		{
			columns = (Vector)getWebClientSession().getStartCenterCache(portletCacheId);
		}
		else
		{
			rs = (RSConfigSetRemote)getDataBean().getMboSet();
			columns =  rs.getColumns();
			getWebClientSession().setStartCenterCache(portletCacheId, columns);
		}
		return columns;
	}

	public String getApp() throws MXException, RemoteException
	{
		RSConfigSetRemote rs;
		String appname;
		rs = (RSConfigSetRemote)getDataBean().getMboSet();
		appname = rs.getQueryAppName();
		return appname;
	}

	public boolean isSiteError()
	{
		return false;
	}

	public HashSet getConditions() throws RemoteException, MXException
	{
		String portletCacheId = getPortletCacheId() + "_rsconditions" ;
		HashSet conditions = null;
		RSConfigSetRemote rs = null;
		if(getWebClientSession().hasStartCenterCache(portletCacheId))
		{
			conditions = (HashSet)getWebClientSession().getStartCenterCache(portletCacheId);
		}
		else
		{
			rs = (RSConfigSetRemote)getDataBean().getMboSet();
			conditions =  rs.getConditions();
			getWebClientSession().setStartCenterCache(portletCacheId, conditions);
		}
		return conditions;
	}

	/**
	 * An empty attribute is returned but not cached, so the set is asked again on the next call.
	 */
	public String getConditionAttribute() throws RemoteException, MXException
	{
		String portletCacheId = getPortletCacheId() + "_rscondattrib" ;
		String conditionAttrib = null;
		RSConfigSetRemote rs = null;
		if(getWebClientSession().hasStartCenterCache(portletCacheId))
		{
			conditionAttrib = (String)getWebClientSession().getStartCenterCache(portletCacheId);
		}
		else
		{
			rs = (RSConfigSetRemote)getDataBean().getMboSet();
			conditionAttrib =  rs.getConditionAttribute();
			if(!conditionAttrib.equals(""))
			{
				getWebClientSession().setStartCenterCache(portletCacheId, conditionAttrib);
			}
		}
		return conditionAttrib;
	}

	/**
	 * A null result is not cached, so the set is asked again on the next call.
	 */
	public String[] getGroupByAttribute() throws RemoteException, MXException
	{
		String portletCacheId = getPortletCacheId() + "_rsgroupattrib" ;
		String[] groupByAttrib = null;
		RSConfigSetRemote rs = null;
		if(getWebClientSession().hasStartCenterCache(portletCacheId))
		{
			groupByAttrib = (String[])getWebClientSession().getStartCenterCache(portletCacheId);
		}
		else
		{
			rs = (RSConfigSetRemote)getDataBean().getMboSet();
			groupByAttrib =  rs.getGroupByAttribute();
			if(groupByAttrib != null)
			{
				getWebClientSession().setStartCenterCache(portletCacheId, groupByAttrib);
			}
		}
		return groupByAttrib;
	}

	/**
	 * Checks the cell value against every colour condition and returns a style attribute for the
	 * last one that matched, or "" when none matched. For example, a numeric cell "15" and a
	 * condition ">", "10", "red" give style="color:red".
	 */
	public String compareValues(MboValueData mvd)
	{
		boolean isConditionTrue = false;
		int iResult;
		// The type code picks a date, yes/no, numeric or text comparison; codes outside the cases
		// leave isConditionTrue false, so such cells are never coloured.
		int intType = mvd.getTypeAsInt();
		String compareTo = mvd.getData();
		String style = "";
		double d1;
		double d2;
		try
		{
			// An empty cell returns at once, before the conditions are loaded.
			if(compareTo.equals("")) return "";
			if(expressionConditions == null) {
			    expressionConditions = getConditions();
			}
			// When several conditions match, the later one in iteration order overwrites the
			// style.
			Iterator expressions  = expressionConditions.iterator();
			while(expressions.hasNext())
			{
				Hashtable entry = (Hashtable)expressions.next();
				String expression = entry.get("expression").toString();
				String value = entry.get("expvalue").toString();
				String color = entry.get("color").toString();
				switch (intType)
				{
					case 3:
					case 4:
					case 5:
						// Both the cell text and the condition value are parsed as dates, so the
						// operators compare points in time, not strings.
						Date date1 = MXFormat.stringToDate(compareTo);
						Date date2 = MXFormat.stringToDate(value);
						if(expression.equals(">"))
						{
							if(date1.after(date2)) isConditionTrue = true;
						}
						else if(expression.equals("<"))
						{
							if(date1.before(date2)) isConditionTrue = true;
						}
						else if(expression.equals("="))
						{
							if(date1.compareTo(date2) == 0) isConditionTrue =  true;
						}
						else if(expression.equals(">="))
						{
							if(date1.after(date2) || (date1.compareTo(date2) == 0)) isConditionTrue =  true;
						}
						else if(expression.equals("<="))
						{
							if(date1.before(date2) || (date1.compareTo(date2) == 0)) isConditionTrue =  true;
						}
						else if(expression.equals("<>"))
						{
							if(date1.compareTo(date2) != 0) isConditionTrue = true;
						}
						else
						{
							isConditionTrue = false;
						}
						break;
					case 12:
						// Both sides are converted to stored yes/no values with the user's locale,
						// so a localised word and its stored form compare equal; only "=" and "<>"
						// can match.
						String dataYorN = MXFormat.convertToStoreYNValue(compareTo, getWebClientSession().getUserInfo().getLocale());
						String customerYorN = MXFormat.convertToStoreYNValue(value, getWebClientSession().getUserInfo().getLocale());
						if(expression.equals("="))
						{
							if(dataYorN.equalsIgnoreCase(customerYorN)) isConditionTrue =  true;
						}
						else
						{
							if(expression.equals("<>") && !dataYorN.equalsIgnoreCase(customerYorN)) isConditionTrue =  true;
						}
						break;
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
					case 19:
						// Both sides are parsed as doubles, so for example "10.0" and "10" count
						// as equal under "=".
						d1 = MXFormat.stringToDouble(compareTo);
						d2 = MXFormat.stringToDouble(value);
						if(expression.equals(">"))
						{
							if(d1 > d2) isConditionTrue = true;
						}
						else if(expression.equals("<"))
						{
							if(d1 < d2) isConditionTrue = true;
						}
						else if(expression.equals("="))
						{
							if(d1 == d2) isConditionTrue =  true;
						}
						else if(expression.equals(">="))
						{
							if(d1 >= d2) isConditionTrue =  true;
						}
						else if(expression.equals("<="))
						{
							if(d1 <= d2) isConditionTrue =  true;
						}
						else if(expression.equals("<>"))
						{
							if(d1 != d2) isConditionTrue =  true;
						}
						break;
					case 0:
					case 1:
					case 2:
					case 13:
					case 14:
					case 15:
					case 17:
					case 18:
						// The cell data is compared to the condition value, so ">" is true when
						// the cell text sorts after the value. For example, cell "B" with value
						// "A" gives a positive result.
						iResult = compareTo.compareTo(value);
						if(expression.equals(">"))
						{
							if(iResult > 0) isConditionTrue = true;
						}
						else if(expression.equals("<"))
						{
							if(iResult < 0) isConditionTrue = true;
						}
						else if(expression.equals("="))
						{
							if(iResult == 0) isConditionTrue =  true;
						}
						else if(expression.equals(">="))
						{
							if(iResult > 0 || (iResult == 0)) isConditionTrue =  true;
						}
						else if(expression.equals("<="))
						{
							if(iResult < 0 || (iResult == 0)) isConditionTrue =  true;
						}
						else if(expression.equals("<>"))
						{
							// The "<>" case tests string equality, which for String gives the same
							// result as iResult != 0.
							if(!value.equals(compareTo)) isConditionTrue = true;
						}
						else
						{
							isConditionTrue = true;
						}
						break;
				}
				if(isConditionTrue)
				{

					style = "style=\"color:" + color + "\"";
				}
				// Reset after each condition so one match does not carry over into the next
				// condition.
				isConditionTrue = false;
			}
		}
		catch (RemoteException e)
		{
			System.out.println("Remote in ResultSetPortlet");
			e.printStackTrace();
		}
		catch (NumberFormatException e)
		{
			System.out.println("NumberFormatException in ResultSetPortlet");
			e.printStackTrace();
		}
		catch (MXException e)
		{
			System.out.println("MXException in ResultSetPortlet");
			e.printStackTrace();
		}
		return style;
	}

	public Properties getGraphDetails() throws RemoteException, MXException
	{
		RSConfigSetRemote rs = (RSConfigSetRemote)getDataBean().getMboSet();
		return rs.getGraphDetails();
	}

	/**
	 * Builds a where clause from the graph details' "completewhere" joined with the filter stored
	 * under rsKey in the first graphData map that holds that key. For example, completewhere "a=1"
	 * and filter "b=2" give " where a=1 and b=2". Returns "" when no graph data was generated or
	 * no graph details exist.
	 */
	public String getFilterWhere(String rsKey) throws RemoteException, MXException
	{
		String filter = "";
		if(graphData == null) return "";
		Properties props = getGraphDetails();
		if(props == null) return "";
		String completeWhere = props.getProperty("completewhere");
		for(int i=0; i<graphData.size(); i++)
		{
			Hashtable ht =(Hashtable)graphData.get(i);
			if(ht.containsKey(rsKey))
			{
				filter = ht.get(rsKey).toString();
				break;
			}
		}
		completeWhere = " where " + completeWhere + " and " + filter;
		return completeWhere;
	}

	public void setUpDefaults() throws RemoteException, MXException {
		RSConfigSetRemote rs = (RSConfigSetRemote) getDataBean().getMboSet();
		rs.setUpDefaults();
	}

	/**
	 * Takes "attribute~^expression", splits it at the first "~^", and stores the expression or
	 * removes the attribute when the expression is blank. For example, "status~^=OPEN" stores
	 * "=OPEN" under "status". Input without the separator is ignored, and exceptions are printed
	 * and swallowed.
	 */
	public void setQbes(String qbeKeyValuePair)
	{
		try
		{
			if(qbeKeyValuePair == null || qbeKeyValuePair.equals("") || qbeKeyValuePair.indexOf("~^") == -1) return;
			String attributeName = qbeKeyValuePair.substring(0, qbeKeyValuePair.indexOf("~^"));
			// Skips the two separator characters; any later "~^" stays part of the expression.
			String qbeExpression = qbeKeyValuePair.substring(qbeKeyValuePair.indexOf("~^") + 2, qbeKeyValuePair.length());
			if(htQbes == null)
			{
				htQbes = new Hashtable<String, String>();
			}
			if(qbeExpression.trim().equals(""))
			{
				if(htQbes.containsKey(attributeName))
				{
					htQbes.remove(attributeName);
				}
			}
			else
			{
				htQbes.put(attributeName, qbeExpression);
			}
			getWebClientSession().setStartCenterCache(getPortletCacheId() + "_qbe", htQbes);
			// Each filter change sends paging back to the first row, both in the property and in
			// the "_start" cache entry that getResultSet reads.
			setProperty("start","0");
			getWebClientSession().setStartCenterCache(getPortletCacheId() + "_start","0");

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" both when no filters exist and when this attribute has none.
	 */
	public String getQbeSetting(String attribName)
	{
		if(htQbes == null) return "";
		if(htQbes.containsKey(attribName))
		{
			return htQbes.get(attribName).toString();
		}
		return "";
	}

	/**
	 * Drops the in-memory and cached filters and resets paging to row 0, so the next getResultSet
	 * passes a null filter map.
	 */
	public int clearfilter()
	{
		htQbes = null;
		setProperty("start","0");
		getWebClientSession().setStartCenterCache(getPortletCacheId() + "_start","0");
		getWebClientSession().clearStartCenterCache(getPortletCacheId() + "_qbe");
		setFiltered(false);
		setChangedFlag();
		return 1;
	}

	public boolean isFilterSet()
	{
		if( (htQbes != null) && !htQbes.isEmpty())
		{
			return true;
		}
		return false;
	}

	public boolean queryExists() throws RemoteException, MXException
	{
		RSConfigSetRemote rs = (RSConfigSetRemote)getDataBean().getMboSet();
		return rs.queryExists();
	}

	public String[] getLabels()
	{
		return super.getLabels("startcntr", new String[] {"rscharttypelbl","rsviewbylbl", "rsvaluelbl", "rspercentlbl", "rslistviewlbl", "sortlbl", 
				"rsgraphviewlbl", "rssetuplbl", "previouspagelbl", "scrolltolbl", "nextpagelbl", "rsnorows", "scrolloflbl", "rsnoquery", "portleterror"});
	}
	/**
	 * The event value "LIST" removes the per-layout "precedegraph" session attribute; any other
	 * value sets it to "true". setGraphPreference reads the same attribute.
	 */
	public void changeview()
	{
		WebClientSession wcs = getWebClientSession();
		String view = wcs.getCurrentEvent().getValueString();
		setViewChanged(true);
		setChangedFlag();
		if(view.equals("LIST"))
		{
			getWebClientSession().getHttpSession().removeAttribute("precedegraph" + getProperty("layoutid"));
		}
		else
		{
			getWebClientSession().getHttpSession().setAttribute("precedegraph" + getProperty("layoutid"), "true");
		}
	}

	/**
	 * Stores the event value under "rssettingfor" in the current application.
	 */
	public int rsdisplay()
	{
		WebClientSession wcs = getWebClientSession();
		wcs.getCurrentApp().put("rssettingfor", wcs.getCurrentEvent().getValueString());
		return 2;
	}

	/**
	 * After setQbes, the filtered flag follows whether any filter is left; for example, blanking
	 * the only filter clears the flag.
	 */
	public void setqbeandfilter()
	{
		WebClientSession wcs = getWebClientSession();
		String value = wcs.getCurrentEvent().getValueString();
		setQbes(WebClientRuntime.decodeSafevalue(value));
		setChangedFlag();
		if(htQbes != null && !htQbes.isEmpty())
		{
			setFiltered(true);
		}
		else
		{
			setFiltered(false);
		}
	}
	
	/**
	 * Updates the filters like setqbeandfilter but leaves the changed and filtered flags as they
	 * are.
	 */
	public int setvalue()
	{
		WebClientSession wcs = getWebClientSession();
		String value = wcs.getCurrentEvent().getValueString();
		setQbes(WebClientRuntime.decodeSafevalue(value));
		return 1;
	}
	
	public boolean hasViewChanged() {
		return viewChanged;
	}

	public void setViewChanged(boolean flag) {
		viewChanged = flag;
	}
	
	/**
	 * Splits the event value at the last hyphen, so "a-b-42" opens app "a-b" with id "42". A value
	 * without a hyphen makes substring throw StringIndexOutOfBoundsException.
	 */
	public void openrecord()
	{
		WebClientSession wcs = getWebClientSession();
		WebClientEvent event = wcs.getCurrentEvent();
		String value = event.getValueString();
		String app = value.substring(0, value.lastIndexOf("-"));
		String uniqueid = value.substring(value.lastIndexOf("-") + 1, value.length());
		super.openrecord(app, uniqueid);
	}
	
	/**
	 * When the set names a query app, puts the set's where clause without order by into the
	 * session as "appstartupwhere" and queues a "changeapp" event for the lowercased app name.
	 * Exceptions are printed and swallowed.
	 */
	public void gotoportletapp()
	{
		WebClientSession wcs = getWebClientSession();
		try
		{
			String appname = getAppName();
			if(!WebClientRuntime.isNull(appname))
			{
				RSConfigSetRemote rs = (RSConfigSetRemote) getDataBean().getMboSet();
				String resultWhere = rs.getResultSetWhereWithoutOrderBy();
				wcs.getRequest().getSession().setAttribute("appstartupwhere", resultWhere);
				WebClientEvent newevent = new WebClientEvent("changeapp", wcs.getCurrentAppId(), appname.toLowerCase(), null, wcs);
				wcs.queueEvent(newevent);
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (MXException e)
		{
			e.printStackTrace();
		}
	}	

	/**
	 * Runs the superclass setup first, then sets the default graph preference, then marks the
	 * state manager as filtered if cached filters exist, then turns off start-center events on the
	 * portlet bean.
	 */
	public void initialize() {
		super.initialize();
        setGraphPreference();
		// Only this local copy of the cached map is read here; the field is filled later by
		// getResultSet.
		Hashtable htQbes = (Hashtable) getWebClientSession().getStartCenterCache(getPortletCacheId() + "_qbe");
		if( (htQbes != null) && !htQbes.isEmpty())
		{
			getStateManager().setFiltered(true);
		}
		((PortletBean)getDataBean()).setFireSCEvent(false);
		
	}

    /**
     * Sets "precedegraph" only when no preference is stored yet and "showchart" is "true", so a
     * list choice made earlier in the session is kept.
     */
    private void setGraphPreference() {
        String layoutId = getProperty("layoutid");
        Object currentPref = getWebClientSession().getHttpSession().getAttribute("precedegraph"+layoutId);
        if(currentPref==null && getProperty("showchart").equals("true")) {
            getWebClientSession().getHttpSession().setAttribute("precedegraph" + layoutId, "true");

        }
    }
    
    /**
     * Reading an error also resets the set's error flag, so each error message is returned once;
     * null means no error was flagged.
     */
    public String errorInPortlet() throws RemoteException, MXException {
    	boolean error = false;
    	RSConfigSetRemote rs = (RSConfigSetRemote)getDataBean().getMboSet();
    	error = rs.isErrorRunningQuery();
    	String errorMsg = null;
    	if (error) {
    		rs.resetErrorRunningQuery();
    		errorMsg = rs.getErrorMsg();
    	}
    	return errorMsg;
    }
    
    public String getGraphError() throws RemoteException, MXException {
    	RSConfigSetRemote rs = (RSConfigSetRemote)getDataBean().getMboSet();
    	return rs.getGraphErrorMsg();
    }


    /**
     * Builds the filter for the clicked graph key, stores it as "appstartupwhere" and queues a
     * "changeapp" event for the graph's app. When no graph data exists, the stored where is "" and
     * the switch still happens. Missing graph details stop it with a printed message.
     */
    public void showrsdata() 
    {
       try
        { 
            WebClientSession wcs = getWebClientSession();
            String key = wcs.getCurrentEvent().getValueString();
            String where = getFilterWhere(key);
            Properties props = getGraphDetails();
            if(props == null) 
            { 
                System.out.println("Error in Result Set Portlet: Graph Details not available.");
                return; 
            }
            String app = props.getProperty("app");
            wcs.getHttpSession().setAttribute("appstartupwhere", where);
            wcs.queueEvent(new WebClientEvent("changeapp", wcs.getCurrentAppId(), app.toLowerCase(), wcs));
            // mark the main page as to be reloaded
            if (wcs.getRequest().getParameter("loadonmainpage")!=null)
                    wcs.getHttpSession().setAttribute("loadonmainpage", "true");
        } 
        catch (Exception e)
        {
            System.out.println("Error Processing ResultSet Filter");
            e.printStackTrace();
        }
    }


}
