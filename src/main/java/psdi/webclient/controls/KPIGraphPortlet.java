/*
 * Shows KPI data for a start-center portlet whose data bean holds a KPIGConfigSetRemote set.
 * getKPIs keeps the KPI list in the session's start-center cache under this portlet's cache id.
 * updatekpis reruns the selected KPIs and drops that cache entry, so the next getKPIs call reads
 * fresh values. The remaining methods supply the last run date, label text, record opening, the
 * list-display choice from layout properties, and gauge sizing properties for a dial chart.
 */
package psdi.webclient.controls;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Vector;

import psdi.app.kpigconfig.KPIGConfigSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.controller.WebClientEvent;

public class KPIGraphPortlet extends PortletDataInstance {

    public KPIGraphPortlet() {
		super();
	}
	
	public String getLastDate() throws MXException,RemoteException {
	    KPIGConfigSetRemote kpis = (KPIGConfigSetRemote)getDataBean().getMboSet();
	    return kpis.latestDate();
	}
	
	/**
	 * Returns the cached Vector when the session already has an entry for this portlet; otherwise
	 * it fetches the list from the set and stores it. setHasLinkedReportsOrKPIs runs on both
	 * paths, so cached lists still set that flag.
	 */
	public Vector getKPIs() throws MXException,RemoteException {
		String portletCacheId = getPortletCacheId();
		Vector kpilist = null;

		if (getWebClientSession().hasStartCenterCache(portletCacheId)) {
			kpilist = (Vector)getWebClientSession().getStartCenterCache(portletCacheId);
		} else {
			KPIGConfigSetRemote kpis = (KPIGConfigSetRemote)getDataBean().getMboSet();
			kpilist = kpis.getKPIInfo();
			getWebClientSession().setStartCenterCache(portletCacheId, kpilist);
		}
		
		setHasLinkedReportsOrKPIs(kpilist);
	    return kpilist;
	}
    
	/**
	 * Hides the list only for layout "NW" in column "0" or layout "WN" in column "1". For example,
	 * layout "NW" in column "1" returns true.
	 */
	public boolean displayList() {
		String layout = getProperty("pagelayout");
		String column = getProperty("columnnum");
		if((layout.equals("NW")&&column.equals("0"))||(layout.equals("WN")&&column.equals("1"))){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * If any step throws MXException, the message box shows it and the later steps are skipped, so
	 * the old cache entry stays in place.
	 */
	public void updatekpis() throws MXException,RemoteException {
	    try {
	    	KPIGConfigSetRemote kpis = (KPIGConfigSetRemote)getDataBean().getMboSet();
	    	kpis.runSelectedKPI();
	    	getDataBean().reset();
	    	setChangedFlag(true);
			String portletCacheId = getPortletCacheId();
			getWebClientSession().clearStartCenterCache(portletCacheId);
		} catch (MXException e) {
			getWebClientSession().showMessageBox(e);
		}
	}
	
	public String[] getLabels() {
		return super.getLabels("kpi", new String[] { "drillreport", "drillkpi", "updatelbl", "statuslbl", "lastreadlbl", "actuallbl", "targetlbl", "variancelbl", "kpilbl", "lastrunlbl", "lastvaluelbl", "gotokpilbl", "relreport", "relkpi" });
	}
	
	public void openrecord() {
		WebClientEvent event = getWebClientSession().getCurrentEvent();
		super.openrecord("kpi", event.getValueString());
	}
	
	@Override
	public int  render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {

		if (needsRender()) {
			setChangedFlag(true);
		}
		return super.render();
	}
	
	/**
	 * Returns ten gauge properties in a fixed order; callers read them by position, starting with
	 * height and width.
	 */
	public String[] getDialChartValues() {
		return new String[] {
			getProperty("gaugehight"), getProperty("gaugewidth"), getProperty("gaugeradius"), getProperty("gaugecx"), getProperty("gaugecy"), 
			getProperty("gaugerangewidth"), getProperty("gaugerangeoffset"), getProperty("gaugehandwidth"), getProperty("gaugehandlength"), getProperty("gaugemajortickoffset")
		};
	}
}
