/*
 * Runs the work order change-status dialog in two modes. On a single record it saves the dialog,
 * then may queue a report and a PM alert. On the list tab it applies the status to the chosen
 * rows, or to every results row, often under the long-operation screen. In both modes an optional
 * report covers each changed task record, or for a non-task record the non-task records that
 * woancestor lists under it. Records the status set marks as failed are left out. The report is
 * either stored as report parameters or queued as a RUNREPORTBYNAME event. In list mode
 * beforedolongop runs first: it checks the e-signature, captures the selection into
 * selectedRecords and may ask about cancelling PM-generated work.
 */
package psdi.webclient.beans.workorder;

import com.ibm.tivoli.maximo.report.birt.runtime.ReportParameterData;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import psdi.app.workorder.WORemote;
import psdi.app.workorder.virtual.WOChangeStatusSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.webclient.beans.common.ChangeStatusBean;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class WOChangeStatusBean extends ChangeStatusBean {

	/**
	 * The PM alert set of this bean's last execute(), which pmAlertSet() returns.
	 */
	private MboSetRemote pmAlertSet = null;
	/**
	 * Results rows to act on. beforedolongop fills it, and execute's list branch refills it; the
	 * list-mode report then walks it.
	 */
	Vector selectedRecords =  new Vector();

    public WOChangeStatusBean() {
	}

	public void initialize() throws MXException, RemoteException
    {
        super.initialize();
        // SINGLEWO is "0" when the dialog opens from the list tab and "1" when it opens from a
        // record.
        if (app.onListTab())
        {
        	setValue("SINGLEWO", "0");
        }
        else 
        {
        	setValue("SINGLEWO", "1");
        }
    }
	
	/**
	 * Always returns 1. In single-record mode, or when the report list comes out empty, it can
	 * return before queueing the refresh event at the end.
	 */
	public int execute() throws MXException, RemoteException
    {
		
		MboRemote remy = null;
        if (!app.onListTab())
        {
        	try
        	{
        		// The dialog's status change is saved first; the later steps read the app bean's
        		// current record after this save.
        		save();
        	    
        	    Stack warningsStack = (Stack)app.get("warningsStack");
				// The success message is added only when no warnings are stacked in app storage
				// under "warningsStack", so it never appears next to them.
				if(warningsStack == null || warningsStack.empty()){
				
	                MXApplicationException[] exe = new MXApplicationException[1];
	                exe[0] = new MXApplicationException("workorder", "StatusChangeSuccess");
	                
	                Utility.addMXWarnings(sessionContext, exe);
				}
				
    			if (getBoolean("PRINTREPORT"))
    			{
    				ArrayList<Integer> WOList = new ArrayList<Integer>();
    				// Ids of work orders whose status change failed. They are kept out of the
    				// report, and the list is cleared once the id string is built.
    				ArrayList failedWOList = ((WOChangeStatusSetRemote)getMboSet()).getFailedWOChangeStatusRecord();
    				
    				WORemote wo = (WORemote) app.getAppBean().getMbo(0);
    				// :1 binds the record's wonum and :2 its siteid, used twice. This selects
    				// non-task rows at the same site whose wonum woancestor lists under that
    				// ancestor.
    				SqlFormat sqf = new SqlFormat("wonum in (select wonum from woancestor where ancestor=:1 and siteid =:2) and siteid=:2 and istask=0");
    	     	    sqf.setObject(1,"WORKORDER", "WONUM", wo.getString("wonum"));
    	     	    sqf.setObject(2,"WORKORDER","SITEID",wo.getString("siteid"));
    	     	    
    	     	    MboSetRemote workorderSet = wo.getMboSet("$workorder",
    					"WORKORDER", sqf.format());
    				
    				// The int workorderid is boxed to Integer for the contains lookup.
    				if(!failedWOList.contains(wo.getInt("workorderid")))
    				{
	    				// A task contributes only its own id. A non-task record contributes only
	    				// the ids of the rows in workorderSet, not through this branch its own.
	    				if (wo.getBoolean("istask"))
	    				{
	    					WOList.add(new Integer(wo.getInt("workorderid")));
	    				}
	    				else{
	    	     	    	// getMbo returns null past the last row, and that ends the loop.
	    	     	    	for(int x=0;workorderSet.getMbo(x)!=null;x++)
	        				{
	        					WOList.add(new Integer(workorderSet.getMbo(x).getInt("workorderid")));
	        				}
	    				}
    				}
    				
    				String sql="";
    				// Joins the ids with commas. For example, ids 101, 102 and 105 give
    				// "101,102,105", and the filter below becomes "workorder.workorderid in
    				// (101,102,105) ".
    				for(int x=0;x<WOList.size();x++)
    				{
    					Integer woid= WOList.get(x);
    					if(sql.equals(""))
    						sql = "" + woid + "";
    					else
    						sql =    sql + "," + woid + "";
    				}
    				((WOChangeStatusSetRemote)getMboSet()).clearFailedWOChangeStatusRecord();
    			    
    				// With no ids no report is requested. This return also skips the PM alert
    				// check and the refresh event.
    				if(WOList.size()==0)
    				{
    					return 1;
    				}
    			     //If asynchronous report generation is enabled then queue this request to the DB
    			     if (this.getBoolean("async"))
    			     {
    			     	ReportParameterData parameterData = new ReportParameterData();
    			     	parameterData.addParameter("appname",sessionContext.getCurrentApp().getApp());
    			     	parameterData.addParameter("reportname",getString("reportname"));
    			     	parameterData.addParameter("where","workorder.workorderid in (" + sql + ") ");
    			     	((WOChangeStatusSetRemote)getMbo().getThisMboSet()).setReportParameterData(parameterData);
    			     }
    			     //Asynchronous is disabled so simply queue a client-side event to run the report synchronously through BIRT
    			     else
    			     {
    			         Hashtable<String,String> reportInfo = new Hashtable<String,String>();
    			         reportInfo.put("appname",sessionContext.getCurrentApp().getApp());
    			         reportInfo.put("reportname",getString("reportname"));
    			         reportInfo.put("whereclause","workorder.workorderid in (" + sql + ") ");
    			         
    			    	 sessionContext.queueEvent(new WebClientEvent("RUNREPORTBYNAME","mainrec",reportInfo,sessionContext));
    			     }
    			}
				
				WORemote mbo = (WORemote) app.getAppBean().getMbo(0);
                // Both values are translated to internal WOSTATUS values: status comes from the
                // saved record, origStatus from the dialog's wostatus field. The WAPPR test
                // therefore works whatever synonym is displayed.
                String status = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("WOSTATUS", mbo.getString("status") );
                String origStatus = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("WOSTATUS", getString("wostatus") );
                if (status.equals("WAPPR"))
                {
                    //if the status is WAPPR, set the PMALERT to false
                    app.put("PMALERT", "false");
                }
                
                String currentrow = mbo.getString("workorderid");
                
                
                // On the first run CURRENTROW is seeded with this record's id.
                if (app.get("CURRENTROW")==null)
                {
                	app.put("CURRENTROW", currentrow);
                }
                
                String row = app.get("CURRENTROW").toString();
                // PMALERT is kept per record. When the current record differs from CURRENTROW, the
                // flag is reset so the alert can fire again for the new record.
                if (!currentrow.equals(row))
                {
                	app.put("PMALERT", "false");
                	app.put("CURRENTROW", currentrow);
                }
                
                //grab status into status object
                pmAlertSet = ((WORemote) app.getAppBean().getMbo(0)).pmAlertStatus(origStatus);
                // A non-empty alert set raises the "pmalert" event only while PMALERT is "false",
                // or is missing, which counts as "false". Setting it to "true" stops repeat alerts
                // for the same record, and the early return skips the refresh event.
                if (pmAlertSet!=null)
                {
                	String pmAlert = "";
                	if (app.get("PMALERT")==null)
                	{
                		pmAlert = "false";
                	}
                	else
                	{
                		pmAlert = app.get("PMALERT").toString();
                	}
                	if(!pmAlertSet.isEmpty()&&pmAlert.equals("false"))
                	{	
	           			app.put("PMALERT","true");
	            		sessionContext.queueEvent(
	                        new WebClientEvent("pmalert", app.getId(), null, sessionContext));
                		return 1;
                	}
                }
        	}	
    		catch (MXApplicationYesNoCancelException mxyesno) {
    			// The e-signature is marked as validated before the yes/no/cancel question is
    			// passed on to the user.
    			setEsigValidated(true);
    			throw mxyesno;
    		}	
    		catch (MXException mxe) {    			
    			throw mxe;
    		}
        }
        else
        {
        	// With this results-table state flag set, only the records picked for action are
        	// processed. Otherwise every results row is selected first, in the two branches below.
        	if (app.getResultsBean().getTableStateFlags().isFlagSet(32768L))
        	{
			if (app.getResultsBean().hasRecordsForAction())
			{	
				// The first picked row's set carries the e-signature transaction id, and
				// save(remy) applies the status through it.
				remy= app.getResultsBean().getMbo(0);
				// Setting MboSet transaction ID on ResultsBean if user has authenticated itself by providing a password
			    if (app.getAppBean().getMboSet().getESigTransactionId() != null)
			        remy.getThisMboSet().setLastESigTransId(app.getAppBean().getMboSet().getESigTransactionId());
		 
				selectedRecords = app.getResultsBean().getSelection();
				
				// Asynchronous processing saves directly; otherwise the work runs under the
				// long-operation screen, and save and its message happen only once runLongOp allows it.
				if(getMbo().getBoolean("async"))
				{
					save(remy);
				}
				else{
					if(sessionContext.runLongOp(this, "execute"))
					{
						save(remy);
					
						// Any warning on the owner's set suppresses the success message.
						boolean containsWarnings = getMbo().getOwner().getThisMboSet().hasWarnings();
					
						if(!containsWarnings) {
			                MXApplicationException[] exe = new MXApplicationException[1];
			                exe[0] = new MXApplicationException("workorder", "StatusChangeSuccess");
			                
			                Utility.addMXWarnings(sessionContext, exe);
						}
					}
				}
			}
			}
                else if (getMbo().getBoolean("async"))
                {
              	  //Select all records
                	int i=0;
					remy= app.getResultsBean().getMbo(i);
              	  // Selects each results row until getMbo returns null, so the save covers them
              	  // all.
              	  while(remy != null)
              	  {
              		remy.select();
              		i++;
              		remy= app.getResultsBean().getMbo(i);
              	  }
              	  selectedRecords = app.getResultsBean().getSelection();
              	  // The save runs only when the results hold at least one row.
              	  if(app.getResultsBean().getMbo(0) != null)
              	  {
              		  // Setting MboSet transaction ID on ResultsBean if user has authenticated itself by providing a password
	     			  if (app.getAppBean().getMboSet().getESigTransactionId() != null)
	     			        app.getResultsBean().getMboSet().setLastESigTransId(app.getAppBean().getMboSet().getESigTransactionId());

	     			  save(app.getResultsBean().getMbo(0));
              	  }
                }
                else if(sessionContext.runLongOp(this, "execute")) //This triggers the long operation screen
                {
                	//Select all records
                	int i=0;
					// Same selection and save as the async branch, but inside the long operation,
					// followed by the success-message check.
					remy= app.getResultsBean().getMbo(i);
              	  while(remy != null)
              	  {
              		remy.select();
              		i++;
              		remy= app.getResultsBean().getMbo(i);
              	  }
              	  selectedRecords = app.getResultsBean().getSelection();
              	  if(app.getResultsBean().getMbo(0) != null)
              	  {
              		  // Setting MboSet transaction ID on ResultsBean if user has authenticated itself by providing a password
	     			  if (app.getAppBean().getMboSet().getESigTransactionId() != null)
	     			        app.getResultsBean().getMboSet().setLastESigTransId(app.getAppBean().getMboSet().getESigTransactionId());

	     			  save(app.getResultsBean().getMbo(0));
              	  }
              	  
              	  boolean containsWarnings = getMbo().getOwner().getThisMboSet().hasWarnings();
					
					if(!containsWarnings) {
		                MXApplicationException[] exe = new MXApplicationException[1];
		                exe[0] = new MXApplicationException("workorder", "StatusChangeSuccess");
		                
		                Utility.addMXWarnings(sessionContext, exe);
					}
                }
			
    			// Builds the list-mode report from selectedRecords with the same task and non-task
    			// rules as the single-record report. If runLongOp declined, selectedRecords still
    			// holds its earlier contents.
    			if (getBoolean("PRINTREPORT"))
    			{
    				ArrayList<Integer> WOList = new ArrayList<Integer>();

    				Iterator itr = selectedRecords.iterator();
    				ArrayList failedWOList = ((WOChangeStatusSetRemote)getMboSet()).getFailedWOChangeStatusRecord();
    				while(itr.hasNext())
    				{
    					MboRemote wo =(MboRemote) itr.next();
    					SqlFormat sqf = new SqlFormat("wonum in (select wonum from woancestor where ancestor=:1 and siteid =:2) and siteid=:2 and istask=0");
    		     	    sqf.setObject(1,"WORKORDER", "WONUM", wo.getString("wonum"));
    		     	    sqf.setObject(2,"WORKORDER","SITEID",wo.getString("siteid"));
    		     	    
        				MboSetRemote workorderSet = wo.getMboSet("$workorder",
    						"WORKORDER", sqf.format());
        				
    				if(!failedWOList.contains(wo.getInt("workorderid")))
    				{
	    					if (wo.getBoolean("istask"))
	    					{
	    						WOList.add(new Integer(wo.getInt("workorderid")));
	    					}
	    					else{
	    						
	    						for(int x=0;workorderSet.getMbo(x)!=null;x++)
	    						{
	    							WOList.add(new Integer(workorderSet.getMbo(x).getInt("workorderid")));
	    						}
	    					}
	    				}
    				}
    				
    				String sql="";
    				for(int x=0;x<WOList.size();x++)
    				{
    					Integer woid= WOList.get(x);
    					if(sql.equals(""))
    						sql = "" + woid + "";
    					else
    						sql =    sql + "," + woid + "";
    				}

    				((WOChangeStatusSetRemote)getMboSet()).clearFailedWOChangeStatusRecord();
    			    
    				if(WOList.size()==0)
    				{
    					return 1;
    				}
    			     //If asynchronous report generation is enabled then queue this request to the DB
    			     if (this.getBoolean("async"))
    			     {
    			     	ReportParameterData parameterData = new ReportParameterData();
    			     	parameterData.addParameter("appname",sessionContext.getCurrentApp().getApp());
    			     	parameterData.addParameter("reportname",getString("reportname"));
    			     	parameterData.addParameter("where","workorder.workorderid in (" + sql + ") ");
    			     	((WOChangeStatusSetRemote)getMbo().getThisMboSet()).setReportParameterData(parameterData);
    			     }
    			     //Asynchronous is disabled so simply queue a client-side event to run the report synchronously through BIRT
    			     else
    			     {
    			         Hashtable<String,String> reportInfo = new Hashtable<String,String>();
    			         reportInfo.put("appname",sessionContext.getCurrentApp().getApp());
    			         reportInfo.put("reportname",getString("reportname"));
    			         reportInfo.put("whereclause","workorder.workorderid in (" + sql + ") ");
    			         
    			    	 sessionContext.queueEvent(new WebClientEvent("RUNREPORTBYNAME","mainrec",reportInfo,sessionContext));
    			     }
    			}
        }
        
        
        // Reached only when no earlier return was taken.
        sessionContext.queueRefreshEvent();
		return 1;
	}
	
	/**
	 * Null until a single-record execute reaches the PM alert check; after that it keeps the set
	 * from the last such call.
	 */
	public MboSetRemote pmAlertSet()
	{
		return pmAlertSet;
	}
	
	/**
	 * Acts only before the long operation has started, and always returns 1. If the user chose to
	 * stop the cancellation, it closes the dialog; otherwise it sends "dolongop" to start the long
	 * operation.
	 */
	public int beforedolongop() throws MXException, RemoteException
    {
		
		boolean cancel=false;
		if(!clientSession.hasLongOpStarted())
		{
			
			checkESigAuthenticated("STATUS");
			selectedRecords=app.getResultsBean().getSelection();
			cancel = cancelYesNOMessage(selectedRecords.elements());
	
			if (cancel==true)
			{
	            Utility.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, sessionContext));
	            return 1;
			}
			else{
				Utility.sendEvent(new WebClientEvent("dolongop", app.getCurrentPageId(), null, sessionContext));
			}
		}
		
		return 1;
    }

	/**
	 * Returns true only when the dialog status translates to CAN, at least one record has a pmnum,
	 * the user is interactive and the stored answer is 4. Answer 8 records the user's response on
	 * the status set and returns false. Answer -1 throws the question so the user is asked, and
	 * any other answer returns false.
	 */
	public boolean cancelYesNOMessage(Enumeration enumit) throws MXException, RemoteException {
		String status = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("WOSTATUS",getString("status"));
		if (!status.equalsIgnoreCase("CAN")) 
		{
			return false;
		} 
		else 
		{
			boolean pmGeneratedWork = false;
			MboRemote wo= null;
			while (enumit.hasMoreElements()) {
				wo= (MboRemote)enumit.nextElement();
				// The scan stops at the first record with a pmnum.
				if(!wo.isNull("pmnum"))
				{
					pmGeneratedWork = true;
					break;
				}
			}
			if (pmGeneratedWork) 
			{
				UserInfo userInfo = getMbo().getUserInfo();
				if (userInfo.isInteractive()) 
				{
					int userInput = MXApplicationYesNoCancelException.getUserInput("cancelListWorkOrders", MXServer.getMXServer(), userInfo);
					switch (userInput) {
						case 8:
							WOChangeStatusSetRemote changeStatus = (WOChangeStatusSetRemote) getMboSetRemote();
							changeStatus.setPMWOCancelUserListResponse(true);
							break;
						case -1:
							throw new MXApplicationYesNoCancelException(
									"cancelListWorkOrders", "workorder",
									"cancelListWO");
						case 4:
							return true;
						default:break;
					}	
				}
			}
		}
	return false;
	}
}
