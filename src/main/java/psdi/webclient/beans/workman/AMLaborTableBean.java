package psdi.webclient.beans.workman;

import java.rmi.RemoteException;

import psdi.app.labor.LaborCraftRateSetRemote;
import psdi.app.workorder.virtual.CalendarViewSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;

/**
 * The assignment manager's labor list ("select_labor_table"): the craft rates of active labor of
 * no vendor or a known one, on the manager's work date.
 */
public class AMLaborTableBean extends DataBean
{
	protected void initialize() throws MXException, RemoteException
	{
		LaborCraftRateSetRemote laborCraftRateSet = (LaborCraftRateSetRemote)getMboSet();
		// The where is set before super.initialize, so the first read is already restricted. Both
		// restrictions must hold.
		laborCraftRateSet.setWhere("laborcode in (select laborcode from labor where " + getActiveLaborRestriction() + ") and " + getActiveVendorRestriction());
		DataBean calendar = Utility.getDataBean(sessionContext, "amcalendar");
		// Without the calendar bean, the set's work date is left as it is.
		if (calendar != null)
			laborCraftRateSet.setClientWorkDate(((CalendarViewSetRemote)calendar.getMboSet()).getClientAMWorkDate());
		super.initialize();
	}

	/**
	 * Labor whose status stands for ACTIVE.
	 */
	public String getActiveLaborRestriction()
	{
		// Statuses are matched through the synonym domain, so every value mapped to ACTIVE counts,
		// not only the literal.
		return "status in (select value from synonymdomain where domainid = 'LABORSTATUS' and maxvalue = 'ACTIVE')";
	}

	/**
	 * Rates of no vendor, or of a vendor among the companies.
	 */
	public String getActiveVendorRestriction()
	{
		return "(vendor is null or vendor in (select company from companies))";
	}
}
