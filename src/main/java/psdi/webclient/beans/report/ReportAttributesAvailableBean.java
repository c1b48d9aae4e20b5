/*
 * Lists the attributes of the parent ad hoc report's application that can still be added, and
 * moves a clicked row into the selected list. It refreshes this table, the selected table and the
 * parent after each move.
 */
package psdi.webclient.beans.report;

import java.rmi.RemoteException;

import psdi.app.report.ReportAdHocRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

public class ReportAttributesAvailableBean extends DataBean
{

	public void initialize() throws MXException, RemoteException
	{
		super.initialize();
				
		String appName = parent.getString("appname");
		String reportObject = parent.getString("reportobject");
		if (reportObject != null && !reportObject.equals(""))
		{
			// When the parent names a report object, attributes marked EXCLUDE for that object
			// structure are filtered out. Single quotes in the name are doubled so it stays one
			// SQL literal.
			setAppWhere(" attributename not in (select name from maxintobjcols where intobjfldtype = 'EXCLUDE' and  maxintobjcols.objectname = maxattribute.objectname and intobjectname = '"+reportObject.replace("'", "''")+"')");
		}
		setApp(appName);
	}
	
	
	public int addAttribute()
		throws MXException, RemoteException
	{
		WebClientEvent event = clientSession.getCurrentEvent();
		
		int row = getRowIndexFromEvent(event);		
		
		MboRemote attribute = getMbo(row);
		ReportAdHocRemote reportAdHoc = (ReportAdHocRemote)parent.getMbo();
		reportAdHoc.toggleAttribute(attribute,true);
		// The count is taken before updateAvailableAttributes. Flag 256 together with a count of 1
		// therefore means the table held only the row just added, and then the query by example is
		// reset.
		int countBeforeRemove = count();
		reportAdHoc.updateAvailableAttributes();
		if(getTableStateFlags().isFlagSet(256L) && countBeforeRemove== 1){
			resetQbe();
		}
		refreshTable();		
		app.getDataBean("selected_field_table").refreshTable();
		parent.refreshTable();
		return 1;		
	}	
}
