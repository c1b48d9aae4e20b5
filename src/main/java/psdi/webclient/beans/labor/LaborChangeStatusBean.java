/*
 * Applies a status change from the dialog's status, statdate and memo fields. On the list tab it
 * changes each selected labor record and saves the set once; otherwise it saves the current
 * record, and either way it queues a refresh and returns 1.
 */
package psdi.webclient.beans.labor;

import java.rmi.RemoteException;

import psdi.app.labor.Labor;
import psdi.mbo.MboSet;
import psdi.util.MXException;
import psdi.webclient.beans.common.ChangeStatusBean;
import psdi.webclient.system.controller.SessionContext;

public class LaborChangeStatusBean extends ChangeStatusBean
{
	  public int execute() throws MXException, RemoteException {
		    SessionContext sc = this.sessionContext;
		    Labor remy=null; 
		    if (this.app.onListTab())
		    {
		      if (this.app.getResultsBean().hasRecordsForAction())
		      {
			    	 MboSet selected = (MboSet)this.app.getResultsBean().getMboSet();
			    	 int goodcount=0;
	      
					        // A record whose status change fails is logged and skipped, so the
					        // other records still change before the single save below.
					        for (int x = 0; x < selected.count(); x++)
						      {
						    try
						    {
						      remy = (Labor)selected.getMbo(x);
						      if (!remy.isSelected())
						        continue;
						      remy.changeMaxStatus(getString("status"), getDate("statdate"), getString("memo"), 11L);

						     }
						    catch (MXException e)
						    {
						              e.printStackTrace();
						    }
	        
					  }
						    selected.save();
		      
		      }
		    }
		    else
		    {
		      try {
				save();
		      } catch (MXException mxe)
		      {
				throw mxe;
		      }

		   }

		 sessionContext.queueRefreshEvent();
		 return 1;

}
	 }
