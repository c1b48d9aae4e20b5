package psdi.webclient.beans.workorder;

import psdi.app.workorder.WORemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

/** 
 * Provides event handling for the JSP buttons and values of the controlled
 * objects in the crTaskTable of Quick Reporting.    
 * @see psdi.webclient.system.beans.DataBean
 * @see psdi.webclient.system.controller.Utility
 * @see psdi.webclient.beans.workorder.WOAppBean
 * @see psdi.app.workorder
 */
public class QuickRepTasksBean extends DataBean
{
  /** Stands for add row.  Adds a task (child WO) record.  Puts WO in quickReportingMode if it is not already.
    * Calls refresh page on the app bean.
    * @return 1
    */
  @Override
  public int addrow() throws MXException
  {
    try
    {
        DataBean appBean = app.getAppBean();
        WORemote wor = (WORemote)appBean.getMbo();
        // Quick reporting mode is entered before the task row is added, and only when the record
        // is not in it yet; the refresh is queued only in that case.
        if (!wor.isQuickReportingMode())
        {
          wor.enterQuickReportingMode();
          appBean.fireDataChangedEvent();
          sessionContext.queueRefreshEvent();
        }
        super.addrow();
    }    
    catch (java.rmi.RemoteException e)
    {
      // A remote failure is handled here, and the method still returns 1.
      handleRemoteException(e);
    }
    return 1;
  }

  /** checks if status is allowed.  If not, it throws an MXApplicationException with key=StatusChangeNotAllowed.
    * @return 2
    */
  public int taskstatus() throws MXException, java.rmi.RemoteException
  {
    WebClientEvent event = sessionContext.getCurrentEvent();
    // The row comes from the current event, so the check applies to the row acted on, which need
    // not be the current row.
    StatefulMboRemote statefullRemote = (StatefulMboRemote)getMbo(event.getRow());
    if (statefullRemote!=null){
      MboSetRemote statuslist= statefullRemote.getValidStatusList();
      // An empty valid-status list, with no first member, means no status change is allowed; a
      // null row skips the check.
      if (statuslist.getMbo(0)==null)
      {
        throw new MXApplicationException("system","StatusChangeNotAllowed");
      } 
    }
    return 2;
  }
}
