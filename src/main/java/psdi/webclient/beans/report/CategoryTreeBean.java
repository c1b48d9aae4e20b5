/*
 * Tree bean for choosing the object of an ad hoc report, keyed to the current application's id in
 * upper case. Building the tree gives every object detail row a description, taken from the parent
 * report's parentcategory or the row's objectname. Selecting a record or a node then sends the
 * chosen objectid to the parent report record. The available fields table is then rebuilt.
 */
package psdi.webclient.beans.report;

import java.rmi.RemoteException;

import psdi.app.report.ReportAdHocRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.webclient.beans.common.TreeControlBean;
import psdi.webclient.system.beans.DataBean;

public class CategoryTreeBean extends TreeControlBean 
{
	public void initialize() throws MXException, RemoteException
	{
		super.initialize();
		setApp(clientSession.getCurrentAppId().toUpperCase());

	}

	public int selectrecord() throws MXException, RemoteException
	{
		super.selectrecord();
		filterAvailableAttributes();
		return 1;
	}

	public int selectnode() throws MXException, RemoteException
	{
		super.selectnode();
		filterAvailableAttributes();
		return 1;
	}

	public MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		MboSetRemote objDetailSet = super.getMboSetRemote();

		
		objDetailSet.setFlag(8L, true);
		
		// No tree rows: fall back to a single object detail labelled with the parent category
		if (objDetailSet.isEmpty())
		{
			MXSession s = getMXSession();
			if (s == null) return null;
			
			// With no tree rows, the first MAXINTOBJDETAIL row is fetched. The set is then
			// narrowed by a where clause on that row's id and reset, so the returned set holds
			// only that row.
			objDetailSet = s.getMboSet("MAXINTOBJDETAIL");
			MboRemote objDetail = objDetailSet.getMbo(0);
			if (objDetail == null) return null;
			
			String objdetailid = objDetail.getString("maxintobjdetailid");
			SqlFormat sqf= new SqlFormat("maxintobjdetailid = :1");
			sqf.setObject(1, "MAXINTOBJDETAIL", "MAXINTOBJDETAILID", objdetailid);
			objDetailSet.setWhere(sqf.format());                
			objDetailSet.reset();

			objDetail = objDetailSet.getMbo(0);
			if (objDetail == null) return null;
			
			// The single fallback row is labelled with the parent report's parentcategory.
			objDetail.setValue("description", parent.getMbo().getString("parentcategory"), 11L);
			return objDetailSet;
		}
	
		MboRemote object = null;
		// The loop stops at the first index where getMbo returns null, past the last row.
		for (int i = 0; (object = objDetailSet.getMbo(i)) != null; i++)
		{
			String category = "";

			if (object.isNull("description"))
			{				
				// A row with no parent object is a root and takes the report's parentcategory.
				// Child rows take their objectname. Rows that already have a description are left
				// unchanged.
				if (object.isNull("parentobjid"))
				{
					category = parent.getMbo().getString("parentcategory");
					object.setValue("description", category, 11L);
				}
				else
				{
					category = object.getString("objectname");
					object.setValue("description", category, 11L);
				}			
			}
			else
			{
				category = object.getString("description");
			}
		}
	
		return objDetailSet;
	}

	protected void filterAvailableAttributes() throws MXException, RemoteException
	{
		ReportAdHocRemote reportAdHoc = (ReportAdHocRemote) parent.getMbo();       
		
		// An empty reportobject means the report has no base object, so there are no attributes to
		// filter.
		if (reportAdHoc.getString("reportobject").equalsIgnoreCase("")) 
		{  
			return;
		}
		if (getMbo() != null)
		{
			DataBean availableFieldBean = app.getDataBean("available_field_table");
			// The table's query-by-example filter is cleared. The report then recomputes its
			// attributes for the selected objectid, and the table returns to row 0 and redraws.
			availableFieldBean.resetQbe();
			reportAdHoc.setSelectedObjectID(getMbo().getInt("objectid"));
			reportAdHoc.updateAvailableAttributes();   
			availableFieldBean.setCurrentRow(0);
			availableFieldBean.refreshTable();
		}
	}
   
 

}
