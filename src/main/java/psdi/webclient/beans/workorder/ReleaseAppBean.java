package psdi.webclient.beans.workorder;

import psdi.app.workorder.WORemote;
import psdi.app.workorder.WOSetRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXSession;
import psdi.webclient.system.beans.DataBean;

/** 
 * Provides event handling for the release application.  Provides functionality to the bean provided by
 * WOAppBean.  Please refer also to WOAppBean
 * @see psdi.webclient.system.beans.AppBean
 * @see psdi.webclient.system.beans.DataBean
 * @see psdi.webclient.system.controller.Utility 
 * @see psdi.webclient.beans.workorder.WOAppBean
 * @see psdi.app.workorder
 */
public class ReleaseAppBean extends WOAppBean
{
	/** Unless in app link mode, sets the istask and historyflag qbe to NO and resets the results; then calls generic initialize */
  @Override
  public void initializeApp() throws MXException, java.rmi.RemoteException
	{
  		// In app link mode the incoming filter is kept; otherwise the NO filters are set and the
  		// results reset before the generic initialization runs.
  		if(!app.inAppLinkMode())
		{
		DataBean resultsBean = app.getResultsBean();
		WOSetRemote woset = (WOSetRemote)resultsBean.getMboSet(); 
		MXSession mxsession = this.sessionContext.getMXSession();
		resultsBean.setQbe("istask", MXFormat.getDisplayNoValue(mxsession.getLocale()));
		resultsBean.setQbe("historyflag", MXFormat.getDisplayNoValue(mxsession.getLocale()));
		resultsBean.reset();
	
		}
		super.initializeApp();
	  }
  
  /** calls createRelease on the current wo MBO and then navigates to it.
   * @return 1
   */
  @Override
  public int createRelease() throws MXException, java.rmi.RemoteException
  {
      WORemote woRemote = (WORemote) getMbo();
      MboRemote newMbo = woRemote.createRelease();
      // The new release's workorderid is used to move the bean to the new record; the queued
      // refresh redraws the page.
      long uid = newMbo.getInt("workorderid");
      getMboForUniqueId(uid);
      sessionContext.queueRefreshEvent();
      return 1;
  }

}
