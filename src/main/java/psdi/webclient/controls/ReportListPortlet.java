package psdi.webclient.controls;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.StringTokenizer;

import psdi.app.report.ReportServiceRemote;
import psdi.app.reportlistcfg.ReportListCfgSetRemote;
import psdi.mbo.MboSetData;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.controller.ControlInstance;

/**
 * ReportListportlet
 */

public class ReportListPortlet extends PortletDataInstance
{
	/** default constructor */
	public ReportListPortlet()
	{
		super();
	}


	/**
	 * Get the ReportListCfgSetRemote and call its selected report method; the result is cached in the session.
	 * @return the reports of the current page, keyed by row number
	 */
	@SuppressWarnings("unchecked")
	public SortedMap<Integer,Map<String,String>> getReports() throws MXException, RemoteException
	{
        NavigableMap<Integer,Map<String,String>> reports = null;
		// rowstodisplay must parse as an int, or a NumberFormatException is thrown.
		int start= 0, end= 0, rowcount= Integer.parseInt(getProperty("rowstodisplay"));

		// check the session cache if the data is there, get it from there
        String portletCacheId = getPortletCacheId();
    	// On a cache hit the cached start wins and is written back to the property, so a changed
    	// "start" property is ignored until the cache is cleared.
    	if (getWebClientSession().hasStartCenterCache(portletCacheId))
    	{
    		reports = (NavigableMap<Integer,Map<String,String>>) getWebClientSession().getStartCenterCache(portletCacheId);
    		// get the cached start row
    		start = Integer.parseInt(getWebClientSession().getStartCenterCache(portletCacheId+"_start").toString());
    		// set this value in the property bag of the portlets
    		setProperty("start", ""+start);
    	}
    	else
    	{
    		start = Integer.parseInt(getProperty("start"));
    		
    		
    		ReportListCfgSetRemote reportList = (ReportListCfgSetRemote) getDataBean().getMboSet();
    		reports = reportList.getSelectedReports();

     		// put the data and the start no into the session cache
     		getWebClientSession().setStartCenterCache(portletCacheId, reports);
     		getWebClientSession().setStartCenterCache(portletCacheId+"_start", start);
        }
    	
    	end = start + rowcount;
    	// With start 6 and rowcount 5, end is 11 and keys 7 through 11 are returned, both bounds
    	// inclusive. Start 1 is not advanced, so that gives keys 1 through 6.
    	if (start != 1)
			start++;
    	return reports.subMap(start, true, end, true);
	}

	 @Override
	 public int openreport() throws MXException, RemoteException{
		 	
		 	int r = 1;
		    String reportDetail = getWebClientSession().getCurrentEvent().getValueString();
		    // The event value is name$app$suffix; fewer than three tokens throws
		    // NoSuchElementException. The dialog id is "reportd" plus the third token.
		    StringTokenizer st = new StringTokenizer(reportDetail, "$");
		    String reportName = st.nextToken();
		    String reportAppName = st.nextToken();
		    String reportDialogName = "reportd" + st.nextToken();
		   
		    // canRunReport never returns false; it throws "noreportsec" instead.
		    if (canRunReport(reportName, reportAppName)){
		    	
			    //lookup to see if the report dialog specified is available
			    ControlInstance lookup = getWebClientSession().findDialog(reportDialogName);
			    if (lookup == null)
			    {
			        String[] params =
			        {
			            reportDialogName
			        };
			        getWebClientSession().showMessageBox(getWebClientSession().getCurrentEvent(),
			            "reports", "repappnoxml", params);
			    }
			    else
			    {
			        getWebClientSession().loadDialog(reportDialogName);
			    }
	        }
		    
			// Always returns 1.
			return r;
	 }
	 
    public boolean canRunReport(String reportname, String reportapp)
        throws MXException, RemoteException
    {
        ReportServiceRemote reportService = (ReportServiceRemote) MXServer.getMXServer().lookup("REPORT");
        boolean canRun = reportService.canRunThisReport(getWebClientSession().getUserInfo(), reportname, reportapp);
        if(canRun == false)
            throw new MXApplicationException("reports", "noreportsec");
        
        return true;
    }

	public int getNoOfReports() throws MXException, RemoteException {
		String portletCacheId = getPortletCacheId();
		NavigableMap<Integer,Map<String,String>> reports;
		
		// On a cache miss getReports fills the cache as a side effect, and the map is then read
		// back from it.
		if (getWebClientSession().hasStartCenterCache(portletCacheId))
    	{
			reports = (NavigableMap<Integer,Map<String,String>>) getWebClientSession().getStartCenterCache(portletCacheId);
    	}
		else
		{
			getReports();
			reports = (NavigableMap<Integer,Map<String,String>>) getWebClientSession().getStartCenterCache(portletCacheId);
		}
		
		return reports.size();
	}
	
	@SuppressWarnings("unchecked")
	public MboSetData getSelectedReports() throws MXException, RemoteException{
		MboSetData reports = null;
		
		// check the session cache if the data is there, get it from there
        String portletCacheId = getPortletCacheId();
        // A cached entry is reused only while the instance reports no change; a reload also caches
        // the total count under the "_count" key.
        if (getWebClientSession().hasStartCenterCache(portletCacheId) && !hasChanged())
    	{
    		reports = (MboSetData) getWebClientSession().getStartCenterCache(portletCacheId);
    	}
    	else
    	{
    		int start = Integer.parseInt(getProperty("start"));
    		int rowcount = Integer.parseInt(getProperty("rowstodisplay"));

    		ReportListCfgSetRemote reportList = (ReportListCfgSetRemote) getDataBean().getMboSet();
    		reports = reportList.getSelectedReports(start,rowcount);
    		
    		int noOfReports = reportList.getNoOfReports();

    	 	// put the data and the report count into the session cache
    		getWebClientSession().setStartCenterCache(portletCacheId, reports);
    		getWebClientSession().setStartCenterCache(portletCacheId+"_count", noOfReports);
    	}
		
		return reports;
	}
}
