package psdi.webclient.beans.workorder;

import psdi.app.labor.LaborCraftRateSetRemote;
import psdi.app.workorder.WORemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.beans.MultiselectDataBean;

/** 
 * Provides the bean for the selectlaboronactuals JSP.  This bean extends MultiSelectDataBean interface
 * the provide functionality to display all labcraftrates in the dialog.  This can be multiselect.
 * @see psdi.webclient.system.beans.MultiselectDataBean
 * @see psdi.webclient.system.beans.DataBean
 * @see psdi.webclient.system.controller.WebClientEvent 
 * @see psdi.webclient.system.beans.AppBean
 * @see psdi.webclient.beans.workorder.WOAppBean
 */
public class SelectLaborOnActualsBean extends MultiselectDataBean
{
  /** performs default initialization (assuming the user has access 
    * to the master object).  Requests to see if user with this ADD 
    * authority can access actuals dialog by boolean method checkMethodAccess,
    * and if there is no access, it throws an app exception.
    * @see psdi.webclient.system.ControlInstance
    */
    
    @Override
    protected void initialize() throws MXException, java.rmi.RemoteException 
    {
       super.initialize(); 
       // The dialog requires the add method access; without it, initialization fails with
       // workorder/ActualsAppr.
       if (!checkMethodAccess("add"))
       { 
         throw new MXApplicationException("workorder", "ActualsAppr");
       }
    }


  /** returns mboset of all labor records for the whole organization   
    * (got by calling getLaborSet() )      
    * @return MboSetRemote labor set
    */
  @Override
  protected MboSetRemote getMboSetRemote() throws MXException, java.rmi.RemoteException
  { 
    DataBean appBean = app.getAppBean();
    // Site and organization are read from the first record of the app bean's set.
    MboRemote mbo = appBean.getMboSet().getMbo(0);
    
    // if site is null, throw out
    if (mbo.isNull("siteid"))
    	throw new MXApplicationException("workorder", "reqdsiteforactuals");
    // The labor list is scoped to the record's organization, not its site.
    MboSetRemote laborSet = getLaborSet(mbo);
    return laborSet;	
  }
  
  /** gets mboset for all labors in the whole organization      
    * @return MboSetRemote 
    */
  public MboSetRemote getLaborSet(MboRemote mbo) throws MXException, java.rmi.RemoteException
  {
    // orgid is bound as a typed parameter for LABORCRAFTRATE.ORGID rather than concatenated into
    // the where clause.
    SqlFormat sqlf = new SqlFormat(mbo.getUserInfo(), "orgid = :1");
    sqlf.setObject(1, "LABORCRAFTRATE", "ORGID", mbo.getString("orgid"));
    // The set is held under the $SELECTLABOR relationship, and group restriction is turned on
    // before it is returned.
    MboSetRemote mboSet =  mbo.getMboSet("$SELECTLABOR", "LABORCRAFTRATE", sqlf.format());
    ((LaborCraftRateSetRemote)mboSet).useGroupRestriction(true);  
    return mboSet;
  }

  /** Passes the labor rows to the server for processing into actuals 
    * by calling WORemote.copyLaborToLabTransSet() to create the labtrans records.
    * Calls getMboSetRemote which in turn gets the labor set
    * @see psdi.app.workorder
    */    
  public void copyLaborToLabTransSet() throws MXException, java.rmi.RemoteException
  {
    DataBean appBean = app.getAppBean();
    WORemote woMbo = (WORemote)appBean.getMboSet().getMbo(0);
    // The copy reads the set returned by getMboSetRemote(), which repeats the site check.
    woMbo.copyLaborToLabTransSet( getMboSetRemote() );
  }
}
