package psdi.webclient.beans.workorder;

import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.beans.MultiselectDataBean;

/** 
 * Provides the bean for the selectplannedlaboronactuals JSP.  This bean extends MultiSelectDataBean interface
 * the provide functionality to display all planned labors in the dialog.  This can be multiselect.
 * @see psdi.webclient.system.beans.MultiselectDataBean
 * @see psdi.webclient.system.beans.DataBean
 * @see psdi.webclient.system.controller.WebClientEvent 
 * @see psdi.webclient.system.beans.AppBean
 * @see psdi.webclient.beans.workorder.WOAppBean
 */
public class SelectPlannedLaborOnActualsBean extends MultiselectDataBean
{

  /** gets planned labor set from a criterion query   
    * that is used to get all planned labors from the current wo
  * @return MboSetRemote planned labor set
  */
  @Override
  protected MboSetRemote getMboSetRemote() throws MXException, java.rmi.RemoteException
  {
    DataBean appBean = app.getAppBean();
    MboRemote mbo = appBean.getMboSet().getMbo(0);
    // Assignments are read through the $ASSIGNMENT relationship of the first app record.
    String strCriteria =  getPlannedLaborCriteria( mbo );
    MboSetRemote plllSet	= mbo.getMboSet("$ASSIGNMENT","ASSIGNMENT",strCriteria);
    
	return (plllSet);
  }

  /** gets the criterion query that is used to get planned labor (includes the current WO and all its children) (includes active contracts)
  * @return String criterion filter   
  */
  public String getPlannedLaborCriteria(MboRemote mbo) throws MXException, java.rmi.RemoteException
  {
	// Parameters are :1 site, :2 wonum (used twice, for the work order itself and its tasks with
	// istask=1), :3 the current date and :4 orgid. :3 and :4 occur only in the contract clause, so
	// both methods must keep the same numbering.
	String sql = "siteid = :1 and wonum in " +
	         "(select wonum from workorder where wonum = :2 or " + 
	         "(parent = :2 and istask=1)" + 
	         ") " +
	         getCriteriaForContract(mbo);
    // The server date is formatted in the user's locale and time zone, so contract change dates
    // are compared as of now.
    Date startDtTm = MXServer.getMXServer().getDate();
    SqlFormat sqf = new SqlFormat(mbo.getUserInfo(), sql);
    sqf.setObject(1, "ASSIGNMENT", "siteid", mbo.getString("siteid"));
    sqf.setObject(2, "ASSIGNMENT", "WONUM", mbo.getString("wonum"));
    sqf.setObject(3, "CONTRACTSTATUS", "CHANGEDATE", MXFormat.dateTimeToString(startDtTm, mbo.getUserInfo().getLocale(), mbo.getUserInfo().getTimeZone()));
    sqf.setObject(4, "ASSIGNMENT", "orgid", mbo.getString("orgid"));
    return (sqf.format());
  }

  public String getCriteriaForContract(MboRemote mbo) throws MXException, java.rmi.RemoteException
  {
  	// Both lists are external synonyms of APPR and LABOR and are inserted directly into in (...)
  	// lists.
  	String statuses=MXServer.getMXServer().getMaximoDD().getTranslator().toExternalList("CONTRACTSTATUS","APPR", mbo);
	String contracttype=MXServer.getMXServer().getMaximoDD().getTranslator().toExternalList("CONTRACTTYPE","LABOR", mbo);
    // Per contract, this keeps the highest revision among approved statuses dated at the latest
    // approved change on or before :3.
    String subsql = "contracttype in (" + contracttype + ") and orgid = :4 and revisionnum in " +
               "(select max(revisionnum) from contractstatus where " +
               " status in (" + statuses + ") and contractnum = contract.contractnum and orgid = contract.orgid and " + 
               "changedate = " +
               "(select max(changedate) from contractstatus where " + 
               "contractnum = contract.contractnum and orgid = contract.orgid and changedate <= :3 and status in (" + statuses + ") )) ";

    // Assignments with no contract always pass; those with one need a current approved labor
    // contract. The leading " and " means this clause must follow an existing condition.
    String sql =  " and ((contractnum is not null and contractnum in " +
                 "(select contractnum from contract where " + subsql +
                 "))  " + "or contractnum is null)";
    return sql;
  }

}
