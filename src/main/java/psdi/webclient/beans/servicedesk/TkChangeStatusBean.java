/*
 * Overrides the inherited status-change execute so that, on the list tab, the results rows are
 * handed to save, then queues a page refresh.
 */
package psdi.webclient.beans.servicedesk;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.webclient.beans.common.ChangeStatusBean;

public class TkChangeStatusBean extends ChangeStatusBean
{
    
    public TkChangeStatusBean()
    {
    }
    public int execute() throws MXException, RemoteException
    {
        MboRemote remy = null;
    	if (app.onListTab())
      {
        if (app.getResultsBean().getTableStateFlags().isFlagSet(0x8000L))
        {
          if (app.getResultsBean().hasRecordsForAction())
          {
            remy = app.getResultsBean().getMbo(0);
            save(remy);
          }
        }
        else
        {
          int i = 0;
          // Walks rows from index 0 until getMbo returns null, selecting each, so every loaded row
          // is marked before row 0 is passed to save.
          for (remy = app.getResultsBean().getMbo(i); remy != null; remy = app.getResultsBean().getMbo(i))
          {
            remy.select();
            i++;
          }
          if (app.getResultsBean().getMbo(0) != null)
            save(app.getResultsBean().getMbo(0));
        }
      }
      // Runs whether or not the list tab is shown; off the list tab nothing is saved here.
      sessionContext.queueRefreshEvent();
        return 1;
    }
}
