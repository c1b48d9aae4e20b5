package psdi.webclient.beans.workorder;

import psdi.app.workorder.WORemote;
import psdi.app.workorder.WOSetRemote;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.webclient.system.beans.DataBean;

/** 
 * Provides event handling for the Quick Reporting application.  Provides functionality to the bean provided by
 * WOAppBean.  Please refer also to WOAppBean
 * @see psdi.webclient.system.beans.AppBean
 * @see psdi.webclient.system.beans.DataBean
 * @see psdi.webclient.system.controller.Utility 
 * @see psdi.webclient.beans.workorder.WOAppBean
 * @see psdi.app.workorder
 */
public class QuickRepAppBean extends WOAppBean
{
  /** Calls super's initializeApp().  Sets the istask and historyflag qbe of the resultsBean to NO
    * and restricts the woclass qbe to the WORKORDER and ACTIVITY classes.
    */
  @Override
  public void initializeApp() throws MXException, java.rmi.RemoteException
  {
    // The woclass qbe takes a comma-separated list; external synonyms of both WORKORDER and
    // ACTIVITY are joined with " , " so the results match either class.
    DataBean resultsBean = app.getResultsBean();
    WOSetRemote woset = (WOSetRemote)resultsBean.getMboSet(); 
    String synList = woset.getExternalValues("WOCLASS","WORKORDER",null,null);
    synList = synList + " , " + woset.getExternalValues("WOCLASS","ACTIVITY",null,null);
    // These qbe values are set after super.initializeApp(), so they are the last filters applied
    // to the results bean.
    super.initializeApp();//calls WOApp's method
    resultsBean.setQbe("istask", MXFormat.getDisplayNoValue(clientSession.getLocale()));
    resultsBean.setQbe("historyflag", MXFormat.getDisplayNoValue(clientSession.getLocale()));
	resultsBean.setQbe("woclass",synList);

  }
  
  
  /** inserts a new WORKORDER record and, if it is to be added, puts the app bean's 
    * MBO into quick reporting mode.  Refreshes the appbean.
    * @return 1
    */
  @Override
  public int INSERT() throws MXException, java.rmi.RemoteException
  {
    super.INSERT();

    DataBean appBean = app.getAppBean();
    WORemote wor = (WORemote)appBean.getMbo();
    // Only a record still waiting to be inserted enters quick reporting mode; the data-changed
    // event and the queued refresh let the page show the mode change.
    if (wor.toBeAdded())
    {
      wor.enterQuickReportingMode();
      appBean.fireDataChangedEvent();
      sessionContext.queueRefreshEvent();
    }
    return 1;
  }

  /** Clears the quick reporting record by calling super's CLEAR() and then sets the istask and historyflag qbe to NO
    * and saves the current qbe settings.
    * @return 1
    */
  @Override
  public int CLEAR() throws MXException, java.rmi.RemoteException
  {
    super.CLEAR();
    resultsBean.setQbe("istask", MXFormat.getDisplayNoValue(clientSession.getLocale()));
    resultsBean.setQbe("historyflag", MXFormat.getDisplayNoValue(clientSession.getLocale()));
    // Saves the NO filters as the current qbe settings after the clear.
    resultsBean.saveCurrentQbeSettings(true);
    return 1;
  }
  
}
