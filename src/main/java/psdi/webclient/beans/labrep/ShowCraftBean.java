/*
 * Backs a craft-rate lookup dialog opened from a labor transaction page. Loading the rate list
 * filters it by the fields of the labor transaction found on the previous page. Picking a row
 * copies that row back to the transaction, refreshes its table and closes the dialog.
 */
package psdi.webclient.beans.labrep;

import java.rmi.RemoteException;
import java.util.ArrayList;

import psdi.app.labor.LabTransRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class ShowCraftBean extends DataBean
{

	@Override
	public MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		MboSetRemote craftrateSet = super.getMboSetRemote();
		DataBean bean = getCurrentDataBean();
		MboRemote mbo = bean.getMbo();
		// Each non-null field becomes a QBE filter, and a null field leaves that column
		// unfiltered; with no current record the set is only reset.
		if (mbo != null)
		{
			if (!mbo.isNull("craft"))
				craftrateSet.setQbe("craft", mbo.getString("craft"));
			if (!mbo.isNull("skilllevel"))
				craftrateSet.setQbe("skilllevel", mbo.getString("skilllevel"));
			if (!mbo.isNull("vendor"))
				craftrateSet.setQbe("vendor", mbo.getString("vendor"));
			if (!mbo.isNull("contractnum"))
				craftrateSet.setQbe("contractnum", mbo.getString("contractnum"));
			if (!mbo.isNull("orgid"))
				craftrateSet.setQbe("orgid", mbo.getString("orgid"));
		}

		// The contract-revision criteria are read from the labor transaction only when a current
		// record was found.
		if (mbo != null)
			craftrateSet.setWhere("1=1 " + ((LabTransRemote) mbo).getCriteriaForContractWithRevision());
		// Re-query so that the QBE values and where clause set above take effect.
		craftrateSet.reset();
		return craftrateSet;
	}

	@Override
	public int selectrecord() throws MXException
	{

		WebClientEvent event = sessionContext.getCurrentEvent();
		int row = getRowIndexFromEvent(event);
		select(row);
		try
		{
			DataBean bean = getCurrentDataBean();
			MboRemote mbo = bean.getMbo();
			if (mbo != null)
			{
				((LabTransRemote) mbo).setSelectedValues(getMbo(row));
			}
			bean.refreshTable();
			Utility.sendEvent(new WebClientEvent("dialogclose", sessionContext.getCurrentPageId(), null, sessionContext));
			sessionContext.queueRefreshEvent();
		}
		catch (RemoteException ex)
		{
			ex.printStackTrace();
		}
		return 1;
	}

	// Finds the labor transaction bean on the previous page, falling back to the app bean.
	private DataBean getCurrentDataBean() throws MXException, RemoteException
	{
		DataBean bean = null;
		PageInstance pageInstance = app.getPreviousPage();
		ArrayList array = pageInstance.getBeans();
		boolean flag = true;
		Object beans[] = array.toArray();
		// Stops at the first bean with a non-empty LABTRANS or ShowActualLabors set; if none
		// matches, bean is left as the last bean in the list.
		for (int i = 0; i < array.size() && flag; i++)
		{
			bean = (DataBean) beans[i];
			MboSetRemote mboSet = bean.getMboSet();
			if (bean != null && mboSet != null && !mboSet.isEmpty())
			{
				if (mboSet.getName().equalsIgnoreCase("LABTRANS") || mboSet.getName().equalsIgnoreCase("ShowActualLabors"))
					flag = false;
			}
		}
		DataBean appBean = app.getAppBean();
		// A matched ShowActualLabors bean is used only when the app bean's set is not LABTRANS.
		// For example, when the app bean is on LABTRANS, a ShowActualLabors match yields the app
		// bean.
		if (bean != null && (bean != null && bean.getMboSet().getName().equalsIgnoreCase("LABTRANS"))|| !appBean.getMboSet().getName().equalsIgnoreCase("LABTRANS"))
			return bean;
		return appBean;
	}

}
