package psdi.webclient.beans.startcntr;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import psdi.webclient.system.session.WebClientSession;

/**
 * The dial of a KPI: its value against its target and caution range, from the values that
 * kpiInfo gives for it.
 */
public class KPIGraph
{
	private final Hashtable info;

	public KPIGraph(Vector kpiInfo, boolean portlet, WebClientSession wcs)
	{
		// Only the first entry of kpiInfo is used. An absent or empty vector gives an empty table,
		// so the getters return null instead of failing.
		info = kpiInfo == null || kpiInfo.isEmpty() ? new Hashtable() : (Hashtable) kpiInfo.elementAt(0);
	}

	/**
	 * The KPI's description, or its name where it has none.
	 */
	public String getTitle()
	{
		String desc = (String) info.get("description");
		return desc == null || desc.length() == 0 ? (String) info.get("kpiname") : desc;
	}

	/**
	 * The dial's values: the KPI's value, target and status; null while the KPI has no value.
	 */
	public Map makeDojoDialChartMap()
	{
		String value = (String) info.get("kpivalue");
		// An empty value counts as none, so no dial is drawn for it.
		if (value == null || value.length() == 0)
		{
			return null;
		}
		Map dial = new HashMap();
		dial.put("CHARTTYPE", "DIAL");
		dial.put("VALUE", value);
		// TARGET and STATUS are put as they are and may be null.
		dial.put("TARGET", info.get("target"));
		dial.put("STATUS", info.get("status"));
		return dial;
	}
}
