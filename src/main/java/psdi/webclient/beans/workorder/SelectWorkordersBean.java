package psdi.webclient.beans.workorder;

import psdi.app.workorder.WORemote;
import psdi.app.workorder.WOSetRemote;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;

/** 
 * Provides event handling for the selectworkorders JSP.
 * @see psdi.app.workorder
 * @see psdi.webclient.system.beans.DataBean
 * @see psdi.webclient.system.beans.AppBean
 * @see psdi.webclient.beans.workorder.WOAppBean
 */
public class SelectWorkordersBean extends DataBean
{

  @Override
  public void initialize() throws MXException, java.rmi.RemoteException
  {
	super.initialize();
	// By default the dialog lists only work orders that are not tasks.
	setQbe("istask", MXFormat.getDisplayNoValue(clientSession.getLocale()));
  }
  /** Executed when user hits button of this dialog.*/
  @Override
  public int execute() throws MXException, java.rmi.RemoteException
  {
    //turn the selected woset into children of the parent bean's work order
    WORemote wo = (WORemote)parent.getMbo();
    // The selected work orders become children of the parent's work order and are saved at once.
    wo.makeSelectedChildren( (WOSetRemote)getMboSet() );
    parent.save();
	  DataBean appBean = Utility.getDataSource(sessionContext, app.getAppHandler());
    // The row position is kept across the reset, so the user stays on the same record after the
    // list reloads.
    int row = appBean.getCurrentRow();
	  appBean.reset();
    appBean.setCurrentRow(row);
    sessionContext.queueRefreshEvent();
    return 1;
  }
}
