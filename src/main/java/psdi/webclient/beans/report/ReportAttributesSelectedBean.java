/*
 * Shows the attributes chosen for the parent ad hoc report and sends a clicked row back to the
 * available list. When a new report is first opened, it preselects the columns of the current
 * application's results table. Every change refreshes the available table so both lists stay in
 * step.
 */
package psdi.webclient.beans.report;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import psdi.app.report.ReportAdHocRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.WebClientEvent;

public class ReportAttributesSelectedBean extends DataBean
{
	/**
	 * Makes sure the default columns are added at most once for this bean, even if initialize runs
	 * again.
	 */
	private boolean defaultsAdded = false;

	public void initialize() throws MXException, RemoteException
	{		
		super.initialize();
		ReportAdHocRemote reportAdHoc = (ReportAdHocRemote)parent.getMbo();
		String reportApp = reportAdHoc.getString("appname");
		
		// If we are adding a reportadhoc we want to add an attribute for each column in the app
		
		if (reportAdHoc.toBeAdded() && !this.defaultsAdded && reportApp.equalsIgnoreCase(clientSession.getCurrentAppId()))
		{
			addDefaultAttributes();
			this.defaultsAdded = true;
		}
		reportAdHoc.updateAvailableAttributes();
		app.getDataBean("available_field_table").refreshTable();
	}
	
	
	
	public int removeAttribute()
	throws MXException, RemoteException
	{
		WebClientEvent event = clientSession.getCurrentEvent();
	
		int row = getRowIndexFromEvent(event);		

		MboRemote mbo = getMbo(row);

		ReportAdHocRemote reportAdHoc = (ReportAdHocRemote)parent.getMbo();
		reportAdHoc.toggleAttribute(mbo,false);
		refreshTable();
		app.getDataBean("available_field_table").refreshTable();
		return 1;		
	}
	
private void addDefaultAttributes()throws MXException, RemoteException
{
	ReportAdHocRemote reportAdHoc = (ReportAdHocRemote)parent.getMbo();
	// collect the data attributes of the columns in the results table
	ArrayList<String> attributes = new ArrayList<String>();
	 
	// The results table id comes from the creator's "resultstableid" property; if no control has
	// that id, nothing is preselected.
	String resultsTable = app.getDataBean().getCreator().getProperty("resultstableid");
	ControlInstance control = app.getApplicationPage().getControlInstance(resultsTable);
	if(control == null)
	{
		return;
	}
	Iterator it =  control.getChildren().iterator();
	control = null;
	ControlInstance child = null;
	while(it.hasNext()){
		child = (ControlInstance)it.next();
		// The first "tablebody" child holds the column controls; if there is none, no attributes
		// are collected.
		if(child.getType().equalsIgnoreCase("tablebody")){
			control = child;
			break;
		}
	}	
	
	if (control != null)
	{				
		it =  control.getChildren().iterator();
		while(it.hasNext())
		{
			child = (ControlInstance)it.next();
			// Columns of type "event" are skipped.
			if(child.getProperty("type").equalsIgnoreCase("event")){
				continue;
			}
			// Names are uppercased, and empty names and duplicates are dropped, so columns wonum,
			// WONUM and description give WONUM and DESCRIPTION.
			String columnName = child.getProperty("dataattribute").toUpperCase();
			if (!columnName.equalsIgnoreCase("") && !attributes.contains(columnName))
			{
				attributes.add(columnName);
			}
		}
	}		
	// now add them all
	 it = attributes.iterator();
	while(it.hasNext())
	{
		String columnName = (String)it.next();
		reportAdHoc.toggleAttribute(columnName,true);
	}	
	app.getDataBean("selected_field_table").refreshTable();

}
	
public int highlightrow(int row)
throws MXException
  {
    try
    {
      // The current row changes only for a non-negative index that differs from it.
      if(row >= 0 && currentRow != row)
        setCurrentRow(row);
    }
    catch(RemoteException e)
    {
      handleRemoteException(e);
    }
    return 1;
  }
}
