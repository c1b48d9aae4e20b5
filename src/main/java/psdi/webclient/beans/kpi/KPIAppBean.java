package psdi.webclient.beans.kpi;

import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Map;
import java.util.Vector;

import psdi.app.kpi.KPIRemote;
import psdi.app.kpi.KPIUtil;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXRowUpdateException;
import psdi.util.MXSystemException;
import psdi.webclient.beans.startcntr.KPIGraph;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ControlInstance;

public class KPIAppBean extends AppBean
{
	final static String START_TAB = "trend";
	
	/*
	 * This function is used to create the KPI Map.
	 * It generates the title of th kpi.
	 */
	public String setKPIInfo() throws RemoteException, MXException
	{	
		AppInstance app = clientSession.getCurrentApp();
		// The previous chart is always removed, so a new or missing KPI leaves no stale chart in
		// the app.
		app.remove("kpimainchart");
		KPIRemote kpi = (KPIRemote)getMbo();                                    
	    if (kpi != null && !kpi.isNew())
	    {
	    	// Returns the gauge title, or null for a new KPI or when no KPI is loaded.
	    	KPIGraph kpiGraph = new KPIGraph(kpi.kpiInfo(),false,clientSession);
	    	String graphTitle = kpiGraph.getTitle();
	    	Map graph = kpiGraph.makeDojoDialChartMap();
	    	if (graph!=null)
	    	{
		    	app.put("kpimainchart", graph);                                  
	    	}
	    	// Dropping the reference early has no effect on the result.
	    	kpiGraph = null;
	    	return graphTitle;                        
	    }
		return null;
	}
	
	/*
	 * this method does not generate any title.
	 * This method gather the info required for rendering
	 * trend kpi graph.
	 */
	
	public String setTrendGraphInfo() throws RemoteException, MXException
	{
		AppInstance app = clientSession.getCurrentApp();
		app.remove("kpitrendchart");
		KPIRemote kpi = (KPIRemote)getMbo();                                    
	    if (kpi != null && !kpi.isNew())
	    {
	    	// Always returns null; its effect is the kpitrendchart entry, which is left out when
	    	// there is no graph data.
	    	KPITrendGraph graphInfo = new KPITrendGraph(kpi.getComparisionKPIs(),kpi.getCustomDates(true),kpi.getCustomDates(false), kpi.getTrendRange(),kpi.getUniqueIDValue(),clientSession);        	        	      	    	
	    	graphInfo.setURL(clientSession.getRequest());
	    	Map graph = graphInfo.makeDojoGraphMap();	    	                                                        	                	             
	    	if (graph!=null)
	    	{
		    	app.put("kpitrendchart", graph);                                  
	    	}
	    	graphInfo = null;
	    	return null;                        
	    }
	    return null;
	}
	
	
 /*
  * Runs the kpi, saves it and refreshes the kpi chart.
  * 
  */
	public void updatekpis() throws MXException, RemoteException
	{
		KPIRemote kpi = (KPIRemote)getMbo();                                    
	    // The KPI is run before it is saved, so the saved row and the refreshed chart hold the new
	    // value.
	    kpi.run();
	    save();
	    setKPIInfo();
	}

	/*
	 * This method is used to populate the kpi results box.
	 * returns an empty vector if its a new kpi.
	 */

	  public Vector getKPIInfo() throws RemoteException, MXException
	    {
	    KPIRemote kpi = (KPIRemote)getMbo();
	    if (kpi != null && !kpi.isNew())
	    {
	         return kpi.kpiInfo();
	    }
	    return new Vector();
	    }
	    
	/*
	 * This method formats the double value to string in locale
	 * aspect.
	 */
		
	public String formatNumber(double dNumber)
	{	
		DecimalFormat nf = new DecimalFormat();
		// A grouping size of 0 turns off thousands grouping; at most two decimals are kept.
		nf.setGroupingSize(0);
		nf.setMaximumFractionDigits(2);
	    
		DecimalFormatSymbols dfs =
			new DecimalFormatSymbols(clientSession.getLocale());
		nf.setDecimalFormatSymbols(dfs);
		
		char separator = dfs.getDecimalSeparator();
		String sNumber = nf.format(dNumber);
			
		// strip trailing zeros after the decimal separator

		if (sNumber.indexOf(separator) != -1)
		{
			// For example "12.50" becomes "12.5" (dropped from the first "0"), and "3.0" becomes
			// "3". Caution: the second branch cuts at the first "0" anywhere, so "10.50" would
			// become "1".
			if (sNumber.endsWith(separator+"0"))
			{
				sNumber = sNumber.substring(0, sNumber.indexOf(separator));
			}
			else if (sNumber.endsWith("0"))
			{
				sNumber = sNumber.substring(0, sNumber.indexOf("0"));
			}
		}
		return sNumber;
	}

	/*
	 * This method returns the double value
	 * from the object.
	 */
	
	public double getDouble(Object dNumber)
	{
		// The argument must be a Double, or a ClassCastException follows; it is auto-unboxed on
		// return.
		Double number = (Double)dNumber;
		return number;
	}
  
	/*
	 * This method is used to check whether is it a new kpi
	 */
	
	public boolean isNewKPI()
	{
		if(isNewRow())
			return true;
		return false;
	}
	  
	/**
	 * A null check on Mbo is useful in the explorer event driven path when
	 * during a handlePreTableEvent, if a failure occurs, it enqueues the
	 * override event. Since there is no data beans synchronization in the event
	 * driven path, the dailog similay might have been closed (during which the Mbo 
	 * reference is nulled. Then the override event event get a form submit on the queue
	 * and it executes a save() with null Mbo reference.
	 */
	public synchronized void save() throws MXException
	{
		// Validation runs before the null check and is skipped when there is no Mbo; a validation
		// failure aborts the save.
		validateTrendInfo();
		try
		{
			if(getMbo() == null)
			{
				return;
			}
			// The portlet cache for this kpiname is cleared before the save, so portlets reload
			// the value.
			clientSession.clearPortletCacheOnKPIChange(getMbo().getString("kpiname"));
			super.save();
		} 
		catch (MXRowUpdateException mxr)
		{
			// A row update conflict is reported as a concurrent-save message; a RemoteException is
			// logged and reported as a system error, so the save is not treated as done.
			throw new MXApplicationException("kpi","kpiConcurrentSave");
		} 
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new MXSystemException("system", "remoteexception", e);
		}
	}

	/*
	 * This logic is used to test if the kpi is changed or not.
	 * 
	 */
	
	public boolean refreshChart() throws MXException, RemoteException
	{
		
		// Returns true on the first call and whenever the current KPI id differs from the one
		// recorded, updating the record as it goes.
		if (app.containsKey("lastkpiid")) 
		{

			String currentId = Long.toString(getUniqueIdValue());
			String lastId = app.get("lastkpiid").toString();
			if (!lastId.equals(currentId))
			{
				app.put("lastkpiid", currentId);
				return true;
			}
		}
		else
		{
			app.put("lastkpiid",  Long.toString(getUniqueIdValue()));
			return true;
		}

		return false;
	}


	public void validateTrendInfo() throws MXException
	{
		try {
			KPIRemote kpi = (KPIRemote)getMbo();
		    if (kpi != null)
		    {
		         kpi.validateTrendInfo();
		    }
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
		}
	}
	
	public void initializeApp() throws MXException, RemoteException
	{
		super.initializeApp();
		// When the creating event has a unique id of 0 or more, the app opens on the trend tab.
		if(creatingEvent.getUniqueId() >= 0)
		{
			app.getCurrentPage().put("starttab", "trend");
		}
	}
	
	public void openlinkedkpi() throws MXException, RemoteException
	{
		String slinkedKPI = getString("linkto");
		if(slinkedKPI.equals(""))
			return;
		// The QBE is cleared so the linked KPI is not filtered out before it is fetched by id.
		this.mboSetRemote.resetQbe();
		long linkedKPIId = KPIUtil.getKPIUniqueId(slinkedKPI, clientSession.getUserInfo());
		getMboForUniqueId(linkedKPIId);
	}
	
	public int openreport() throws MXException, RemoteException
	{
		// The event value is the report number; for example "3" looks up dialog "reportd3", with
		// an error message if it is not defined.
		String reportNumber = clientSession.getCurrentEvent().getValueString();
		String reportDialogName = "reportd" + reportNumber;
		ControlInstance lookup = clientSession.findDialog(reportDialogName);
		if(lookup == null)
		{
			String[] params1 = {reportDialogName};
			clientSession.showMessageBox(clientSession.getCurrentEvent(), "reports", "repappnoxml", params1); 
			return EVENT_HANDLED;
		}
		clientSession.loadDialog(reportDialogName);
		return EVENT_HANDLED;
	}
}
