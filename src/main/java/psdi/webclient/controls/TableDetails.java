/*
 * Acts as the details section of its parent Table. On initialize it registers itself as the
 * table's details. Its state queries and render read the table's detail and expand state. Before
 * rendering, it syncs that state with the data bean: details close when there are no rows, and
 * they turn read-only when the current row is marked deleted.
 */
package psdi.webclient.controls;

import java.lang.reflect.InvocationTargetException;

import psdi.webclient.system.controller.ControlInstance;

public class TableDetails extends ControlInstance {
	
	public void initialize() {
		((Table)getParentInstance()).setHasDetails(true);
		((Table)getParentInstance()).details = this;
	}
	
	public boolean hasDetailStateChanged() {
		return ((Table)getParentInstance()).wasTableDetailStateChanged();
	}
	
	 public String expanded() {
	      boolean detailsExpanded = ((Table)getParentInstance()).isDetailsExpanded().equals("true");
	      String designModeValue = (String) this.getPage().getAppInstance().get("designmode");
	      boolean designMode = "true".equalsIgnoreCase(designModeValue);
 	      boolean tableExpanded = ((Table)getParentInstance()).isExpanded().equals("true");
	      
	      // In design mode the details show whenever the table itself is expanded, even if the
	      // details are collapsed.
	      if (detailsExpanded || (designMode && tableExpanded))
	      {
	         return "true";
	      }
	      else
	      {
	         return "false";
	      }
	   }
	
	 public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {

	      try
	      {
	         if (((Table)this.getParentInstance()).getDataBean().isEmpty())
	         {

	            // If there are no rows, ensure that details are closed and expanded row is set to "-1"
	            ((Table)this.getParentInstance()).toggledetails(false, false);
	            ((Table)this.getParentInstance()).setExpandedRow(-1);
	         }
	         else
	         {
	            // Otherwise, the table state dictates the state of the details window
	            ((Table)getParentInstance()).setDetailsExpanded(((Table)getParentInstance()).getFlagValue(64));

	            // Details of a deleted current row are read-only
	            if (((Table)this.getParentInstance()).getDataBean().isRowDeleted(((Table)this.getParentInstance()).getDataBean().getCurrentRow()))
	            {
	            	setProperty("inputmode", "readonly");
	            	
	            }
	            else
	            {
	            	// The inputmode is cleared here, so moving to a row that is not deleted makes
	            	// the details editable again.
	            	setProperty("inputmode", "");
	            }
	         }	
	            
	      }
	      catch (Exception e)
	      {
	         // Any failure is only printed, and the details still render with whatever state was
	         // set before it.
	         e.printStackTrace();
	      }

		return super.render();
	}
}
