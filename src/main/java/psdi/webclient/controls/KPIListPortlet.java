/*
 * Shows KPI data in list form for a start-center portlet whose data bean holds a
 * KPILConfigSetRemote set. The KPI list is cached in the session's start-center cache under the
 * portlet's cache id. updatekpis reruns the selected KPIs, resets the bean and clears that entry,
 * so the next getKPIs call fetches fresh data. Render marks the control changed whenever
 * needsRender reports it.
 */
package psdi.webclient.controls;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Vector;

import psdi.app.kpilconfig.KPILConfigSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.controller.WebClientEvent;

public class KPIListPortlet extends PortletDataInstance {

	public KPIListPortlet() {
		super();
	}

	public String getLastDate() throws MXException,RemoteException {
	    KPILConfigSetRemote kpis = (KPILConfigSetRemote)getDataBean().getMboSet();
	    return kpis.latestDate();
	}
	
	/**
	 * Reads from the cache when an entry exists, otherwise loads from the set and caches the
	 * result; the linked-reports flag is set either way.
	 */
	public Vector getKPIs() throws MXException,RemoteException {
		String portletCacheId = getPortletCacheId();
		Vector kpilist = null;

		if (getWebClientSession().hasStartCenterCache(portletCacheId)) {
			kpilist = (Vector)getWebClientSession().getStartCenterCache(portletCacheId);
		} else {
			KPILConfigSetRemote kpis = (KPILConfigSetRemote)getDataBean().getMboSet();
			kpilist = kpis.getKPIInfo();
			getWebClientSession().setStartCenterCache(portletCacheId, kpilist);
		}
		
		setHasLinkedReportsOrKPIs(kpilist);
	    return kpilist;
	}
	
	/**
	 * The cache is cleared before the changed flag is set; an MXException shows a message box and
	 * skips the remaining steps.
	 */
	public void updatekpis() throws MXException,RemoteException {
		try {
		    KPILConfigSetRemote kpis = (KPILConfigSetRemote)getDataBean().getMboSet();
		    kpis.runSelectedKPI();
		    getDataBean().reset();
		    getWebClientSession().clearStartCenterCache(getPortletCacheId());
			setChangedFlag(true);
		} catch (MXException e) {
			getWebClientSession().showMessageBox(e);
		}
	}
	
	public String[] getLabels() {
		return super.getLabels("kpi", new String[] { "updatelbl", "statuslbl", "lastreadlbl", "actuallbl", "targetlbl", "variancelbl", "kpilbl", "lastrunlbl", "lastvaluelbl", "gotokpilbl", "relreport", "relkpi", "drillreport", "drillkpi" });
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
}
