/*
 * Lists the KPIs a user may pick for comparison on the trend chart of the KPI open in the main
 * application bean. The main KPI itself is left out, and selection is capped at eight rows. On
 * execute, the selected set is written to the main KPI's first KPI_TREND record, which is created
 * if none exists. A data-changed event is then fired on the main bean.
 */
package psdi.webclient.beans.kpi;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.app.kpi.KPITrendCfgRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

public class KPIComparision extends DataBean
{	

	protected void initialize() throws MXException, RemoteException
    {
        super.initialize();
        try
        {
            DataBean main = clientSession.getCurrentApp().getAppBean();
            long kpiNotToShow = main.getUniqueIdValue();
            // The :1 slot gets the main KPI's unique id so that KPI cannot be compared with
            // itself; reset and refreshTable make the new where clause take effect.
            SqlFormat sqf = new SqlFormat("kpimainid not in (:1)");
            sqf.setLong(1, kpiNotToShow);
            setUserWhere(sqf.format());
            this.reset();
            this.refreshTable();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
    }
    
    
	public synchronized int execute() throws MXException, RemoteException
	{
		DataBean main = clientSession.getCurrentApp().getAppBean();
		
		MboSetRemote msb = main.getMbo().getMboSet("KPI_TREND");
		if(msb != null)
		{
			// Only the first trend record is used.
			KPITrendCfgRemote kpiTrend = (KPITrendCfgRemote)msb.getMbo(0);
			// A KPI without trend settings gets them here.
			if(kpiTrend == null)
				kpiTrend = (KPITrendCfgRemote)msb.add();
			if(kpiTrend != null)
			{
				kpiTrend.setKPIsForComparision(this.getMboSet());
				// Firing the event on the main bean lets its controls see the changed comparison
				// set.
				main.fireDataChangedEvent();
			}
		}
		
		return super.execute();
	}
    
    public int toggleselectrow() throws MXException
    {
        WebClientEvent event = clientSession.getCurrentEvent();
        int row = getRowIndexFromEvent(event);
        if(isTableRowSelected(row))
        {
            unselect(row);
        } else
        {
        	
        	Vector selectedMbos = getSelection();
        	// Eight is the cap: with 8 rows already selected, a ninth click shows the numberofkpis
        	// message and selects nothing, while clicking a selected row always unselects it.
        	if(selectedMbos.size() >= 8)
        	{
        		showError();
        		return EVENT_HANDLED;
        	}
        	else
        	{
    	        select(row);
        	}
        	
        }
        return EVENT_HANDLED;
    }

    public synchronized void select(int startIndex, int count)
        throws MXException
    {
    	// The same cap applies to range selection, and a count of 9 or more is refused whole
    	// rather than partly selected.
    	if(count > 8)
    	{
    		showError();
   			return;
    	}
    	super.select(startIndex, count);
    }
    
    private void showError()
    {
		clientSession.showMessageBox(clientSession.getCurrentEvent(), new MXApplicationException("kpi", "numberofkpis"));
    }
}
