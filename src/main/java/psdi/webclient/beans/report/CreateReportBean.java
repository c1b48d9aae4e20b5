/*
 * Backs the dialog that builds, runs and optionally saves an ad hoc report held in a report MBO
 * bound to this bean. initialize finds the owning app from an open report-list page and either
 * loads an existing report for editing or adds a new record. The field-list actions pass each
 * change to the MBO and then refresh the dependent tables. createuserreport validates the report
 * and settles any title conflict only while no long operation has started, and keeps its results
 * in fields. It then generates the report inside the long operation and, once that completes, runs
 * the report as a transient or saved report. inEditMode, originalTitle, spawnNewReport,
 * reportAdHoc and dynamicWhere carry state between these steps and across repeated runs from the
 * same open dialog.
 */
package psdi.webclient.beans.report;

import com.ibm.tivoli.maximo.report.birt.admin.ReportAdminServiceRemote;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import psdi.app.report.ReportAdHocRemote;
import psdi.app.report.ReportUtil;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetEnumeration;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.PresentationLoader;
import psdi.webclient.system.controller.WebClientEvent;

public class CreateReportBean extends DataBean
{
	/**
	 * A page whose id starts with this prefix is a report-list page, and the rest of the id is the
	 * app name; prefix + app + TABLEID_SUFFIX gives the report table bean id, so app "ABC" maps to
	 * "reportFilesABC_table".
	 */
	private static final String DIALOGID_PREFIX = "reportFiles";
	private static final String TABLEID_SUFFIX = "_table";
	private static final String ENCODING = "UTF-8";

	/**
	 * Set false when the report belongs to an app other than the current one; savequery is then
	 * forced off and setWhereValues skips the selection-based where clause.
	 */
	private boolean inReportApp = true;
	private boolean inEditMode = false;
	/**
	 * Title at the start of editing, or after the last saved run; a different title on save
	 * triggers the save-as question.
	 */
	private String originalTitle = "";
	/**
	 * When true, saving copies the report under a new report name instead of updating the loaded
	 * record.
	 */
	private boolean spawnNewReport = false;
	// Instance of reportAdHoc MBO
	private ReportAdHocRemote reportAdHoc = null;
	/**
	 * Where clause worked out while no long operation has started, and used later when the report
	 * runs after the long operation.
	 */
	private String dynamicWhere = "";

	public void initialize() throws MXException, RemoteException
	{
		String reportApp;
		String eventType;

		// Defaults to the current app id, but an open report-list page in the page stack takes
		// precedence.
		reportApp = clientSession.getCurrentAppId().toUpperCase();
		String dialogApp = getAppNameFromDialog();
		if (dialogApp != null)
		{
			reportApp = dialogApp;
		}
		eventType = clientSession.getCurrentEvent().getType();
		// The "editadhocreport" event opens an existing report; any other event creates a new one.
		if (eventType.equalsIgnoreCase("editadhocreport"))
		{
			inEditMode = true;
			// The report to edit is the current row of the owning app's report-list table, so that
			// table must be open and have a current row.
			DataBean reportBean = app.getDataBean(DIALOGID_PREFIX + reportApp + TABLEID_SUFFIX);
			if (reportBean == null)
			{
				throw new MXApplicationException("reports", "cannotEditQbrNoReport");
			}
			MboRemote report = reportBean.getMbo();
			if (report == null)
			{
				throw new MXApplicationException("reports", "cannotEditQbrNoReport");
			}
			// An exact-match QBE on report name plus app name, followed by reset, loads only that
			// stored record into this bean.
			setQbeExactMatch(true);
			setQbe("reportname", report.getString("reportname"));
			setQbe("appname", reportApp);
			reset();
			//Verify that report still is in database
			if (count() == 0)
			{
				Object[] params =
				{ report.getString("reportname"), reportApp };
				throw new MXApplicationException("reports", "adHocReportNotFound", params);
			}
			// Verify that the user is allowed to edit it
			validateEdit(report);
			// Runs only after the QBE and the checks have passed, so the bean initializes on the
			// loaded record.
			super.initialize();
			// If we are editing, disable the savequery flag
			getMbo().setFieldFlag("savequery", MboConstants.READONLY, true);
			originalTitle = getString("title");
			// Always rollback if an error occurs
			getMbo().startCheckpoint();
			// Set without access checks; the checkpoint just taken lets a later save-as roll this
			// record back.
			getMbo().setValue("ineditmode", true, MboConstants.NOACCESSCHECK);
		}
		else // create
		{
			MboRemote newAdHoc = getMboSet().add();
			// A report created from a different app's dialog cannot save its query, because
			// setWhereValues then builds no selection where clause.
			if (!reportApp.equalsIgnoreCase(clientSession.getCurrentAppId().toUpperCase()))
			{
				newAdHoc.setValue("savequery", false);
				newAdHoc.setFieldFlag("savequery", MboConstants.READONLY, true);
				inReportApp = false;
			}
			// appname is set on the new record before super.initialize so the bean starts on a
			// filled-in record.
			newAdHoc.setValue("appname", reportApp, MboConstants.NOACCESSCHECK);
			super.initialize();
		}
	}

	//--------------------------------------------------------------------------------------------
	// Tab - Available -> Selected
	//--------------------------------------------------------------------------------------------

	public int addAll() throws MXException, RemoteException
	{
		// This local variable shadows the field, so the reportAdHoc field is left unchanged.
		ReportAdHocRemote reportAdHoc = (ReportAdHocRemote) getMbo();
		reportAdHoc.addAllAttributes();
		app.getDataBean("selected_field_table").refreshTable();
		// Clearing the QBE on the available list shows all fields again after the move.
		app.getDataBean("available_field_table").resetQbe();
		app.getDataBean("available_field_table").refreshTable(); // restore position to top
		refreshTable();
		return 1;
	}

	//--------------------------------------------------------------------------------------------
	// Tab - Selected - Sort Order
	//--------------------------------------------------------------------------------------------

	public int refresh() throws MXException, RemoteException
	{
		ReportAdHocRemote reportAdHoc = (ReportAdHocRemote) getMbo();
		// Only the selected-field table reflects column order, so it is the only table refreshed.
		reportAdHoc.reorderColumns();
		app.getDataBean("selected_field_table").refreshTable();
		return 1;
	}

	public int removeAll() throws MXException, RemoteException
	{
		ReportAdHocRemote reportAdHoc = (ReportAdHocRemote) getMbo();
		reportAdHoc.removeAllAttributes();
		app.getDataBean("selected_field_table").refreshTable();
		app.getDataBean("available_field_table").resetQbe();
		app.getDataBean("available_field_table").refreshTable(); // restore position to top
		// Unlike addAll, this also refreshes the parameter table, since removing fields can affect
		// it.
		app.getDataBean("params_table").refreshTable();
		refreshTable();
		return 1;
	}

	//--------------------------------------------------------------------------------------------
	// Tab - Selected - Group By
	//--------------------------------------------------------------------------------------------

	public int removeGroupFields() throws MXException, RemoteException
	{
		ReportAdHocRemote reportAdHoc = (ReportAdHocRemote) getMbo();
		reportAdHoc.clearFields("group");
		refreshTable();
		return 1;
	}

	//--------------------------------------------------------------------------------------------
	// Tab - Selected - Sort
	//--------------------------------------------------------------------------------------------

	public int removeSortFields() throws MXException, RemoteException
	{
		ReportAdHocRemote reportAdHoc = (ReportAdHocRemote) getMbo();
		reportAdHoc.clearFields("sort");
		refreshTable();
		return 1;
	}

	//--------------------------------------------------------------------------------------------
	// Tab - Selected - Filters
	//--------------------------------------------------------------------------------------------

	public int removeFilterFields() throws MXException, RemoteException
	{
		ReportAdHocRemote reportAdHoc = (ReportAdHocRemote) getMbo();
		reportAdHoc.clearFields("filter");
		refreshTable();
		// Filters feed the parameter table, so that table is refreshed along with this one.
		app.getDataBean("params_table").refreshTable();
		return 1;
	}

	//--------------------------------------------------------------------------------------------
	// Button - Save/Run - Create Report
	//--------------------------------------------------------------------------------------------
	/** 
	 * Validates, creates and runs the ad hoc report, saving it when requested.
	 * When creating new reports, the event listener for this method is "createuserreport"
	 * @return 1
	 */
	public int createuserreport() throws MXException, RemoteException
	{
		// Validation, conflict questions and where-clause building run only before the long
		// operation starts; later steps rely on the fields set here.
		if (!clientSession.hasLongOpStarted())
		{
			reportAdHoc = (ReportAdHocRemote) getMbo();
			reportAdHoc.validate();

			// Validate the report run parameters
			DataBean reportParamBean = app.getDataBean("reportrun_ds1");
			reportParamBean.getMbo().setValue("reportname", "temp"); // this won't show on display
			reportParamBean.getMbo().setValue("appname", getMbo().getString("appname"));
			reportParamBean.validate();

			//Ensure that BIRT Report Engine resources are available for immediate running of report
			MboRemote param = reportAdHoc.getMboSet("REPORTPARAMETER").getMbo(0);
			String scheduleType = "immediate";
			if (param != null)
			{
				scheduleType = param.getString("SCHEDULETYPE");
			}
			// Immediate runs reject an email recipient and check the report engine: state 2 means
			// overloaded and state 1 means no concurrent run is allowed. Either state shows a
			// message and returns before any report is made.
			if (scheduleType.equalsIgnoreCase("immediate"))
			{
				String emailTo = reportParamBean.getString("emailto");
				if (emailTo.length() > 0)
				{
					throw new MXApplicationException("reports", "noEmailUserForBirtImmediateReport");
				}
				else
				{
					ReportAdminServiceRemote reportAdminServiceRemote = (ReportAdminServiceRemote)getMXSession().lookup("BIRTREPORT"); 
			        int engineState = reportAdminServiceRemote.getReportEngineState();
			        if (engineState == 2)
			        {
			         	//Report Engine overloaded
			        	clientSession.showMessageBox(clientSession.getCurrentEvent(), "Reports Overloaded", clientSession.getMaxMessage("reports", "overloadQBR").getMessage(), 2);
			        	return 1;
			        }
			        else if (engineState == 1)
			        {
			        	//Report Engine not available for Run
			        	clientSession.showMessageBox(clientSession.getCurrentEvent(), "Zero Concurrent Run", clientSession.getMaxMessage("reports", "zeroConcurrentRun").getMessage(), 2);
			        	return 1;			        
			        } 
				}
			}

			// A report needs at least one selected column.
			if (app.getDataBean("selected_field_table").count() == 0)
			{
				throw new MXApplicationException("reports", "zeroColumnCount");
			}
			
			MboSetRemote fieldSet = reportAdHoc.getMboSet("REPORTADHOCFIELD_TEMP");
			MboSetEnumeration mse = new MboSetEnumeration(fieldSet);
			// Every temporary field must have a report label; the error message names the label
			// attribute by its title.
			while(mse.hasMoreElements ())
			{
				MboRemote field = mse.nextMbo();
				if (field.isNull("reportlabel"))
				{
					String attrTitle = fieldSet.getMboSetInfo().getAttribute("reportlabel").getTitle();
					Object[] params = {attrTitle};
					throw new MXApplicationException("system", "null", params);
				}
			}

			// Check for duplicate titles
			if (reportAdHoc.getBoolean("savereport"))
			{
				if (inEditMode)
				{
					// In edit mode, a changed title asks whether to save as a new report. A
					// negative message return means no answer yet, so the exception shows the
					// question, and the event comes back with the answer. Return 2 is yes; any
					// other answer restores the old title and stops, so renaming "A" to "B" and
					// answering no puts "A" back and runs nothing.
					if (!getString("title").trim().equals(originalTitle.trim()))
					{
						int msgRet = clientSession.getCurrentEvent().getMessageReturn();
						if (msgRet < 0)
						{
						throw new MXApplicationYesNoCancelException("QBREditSaveAs", "reports", "QBREditSaveAs");
						}
						else if (msgRet != 2)
						{
							setValue("title", originalTitle, MboConstants.NOACCESSCHECK);
							return 1;
						}
						// yes was chosen - spawn another report
						spawnNewReport = true;
					}

				}
				else
				{
					// check for duplicate title
					String duplicateReportName = reportAdHoc.getDuplicateReportName();
					if (duplicateReportName != null)
					{
						int msgRet = clientSession.getCurrentEvent().getMessageReturn();
						if (msgRet < 0)
						{
							throw new MXApplicationYesNoCancelException("QBRTitleExists", "reports", "QBRTitleExists");
						}
						else if (msgRet != 2)
						{
							return 1;
						}
						// Yes on the report already loaded simply updates it; yes on a different
						// report deletes that report record, found by its name and this app,
						// before saving.
						if (duplicateReportName.equals(getString("reportname")))
						{
							// We are just updating an existing report.
							spawnNewReport = false;
						}
						else
						{
							// We are overwriting a different report.
							SqlFormat sqf = new SqlFormat("reportname = :1 and appname = :2");
							sqf.setObject(1, "REPORT", "REPORTNAME", duplicateReportName);
							sqf.setObject(2, "REPORT", "APPNAME", getString("appname"));
							MboSetRemote dupSet = reportAdHoc.getMboSet("$DUPREPORT", "REPORT", sqf.format());
							dupSet.deleteAll(2L);
						}
					}
					else
					{
						// Without a duplicate report name, a duplicate title alone is an error.
						if (reportAdHoc.hasDuplicateReportTitle())
						{
						throw new MXApplicationException("reports", "BIRTTitleExists");
						}
					}
				}
			}

			// Save as a new report
			if (spawnNewReport)
			{
				// create ReportAdHocRemote object
				// Once the new object is saved, the current one will be rolled back
				// to the checkpoint done when the screen was first shown.
				ReportAdHocRemote newAdHoc = (ReportAdHocRemote) reportAdHoc.copy(getMboSet(), 2L);
				newAdHoc.setValue("reportname", reportAdHoc.createReportName(), MboConstants.NOACCESSCHECK);
				newAdHoc.initializeObjectStructureInfo();
				MboSetRemote tempFieldSet = reportAdHoc.getMboSet("REPORTADHOCFIELD_TEMP");
				MboSetRemote savedFieldSet = newAdHoc.getMboSet("REPORTADHOCFIELD");
				mse = new MboSetEnumeration(tempFieldSet);
				while(mse.hasMoreElements ())
				{
					MboRemote field = mse.nextMbo();
					field.setValue("reportname", newAdHoc.getString("reportname"), MboConstants.NOACCESSCHECK);
					field.copy(savedFieldSet, 2L);
				}
				newAdHoc.setSelectedAttributes();
				reportAdHoc.rollbackToCheckpoint();
				reportAdHoc = newAdHoc;
			}

			// An unsaved run from an edited or copied report gets a temporary report name, so the
			// stored report's name is not used for the transient run.
			boolean useTempReportName = (!reportAdHoc.getBoolean("savereport") && (inEditMode || spawnNewReport));
			if (useTempReportName)
			{
				reportAdHoc.setValue("tempreportname", reportAdHoc.createReportName(), 11L);
			}

			// Computed now because it needs the bean and the app selection; the result stays in
			// the field for the later steps.
			dynamicWhere = setWhereValues();
		}

		if (clientSession.runLongOp(this, "createuserreport"))
		{
			// Create the XML for the report
			reportAdHoc.createReport();
			if (reportAdHoc.getBoolean("savereport"))
			{
		       	// Upload report query tree from the XML
				String presentationXML = reportAdHoc.getReportXML();
					PresentationLoader loader = new PresentationLoader();
					try
					{
						loader.importApp(clientSession, presentationXML);
					}
					catch(Exception e)
					{
						// Ignore this
						// It really isn't fatal if we can't save the dialog
						e.printStackTrace();
					}
			}
		}

		// Runs once the long operation has completed.
		if (clientSession.hasLongOpCompleted())
		{
			boolean closeWindow = reportAdHoc.getBoolean("closewindow");
			// An unsaved report runs as a transient report and is never saved; the dialog closes
			// only when closewindow is set.
			if (!reportAdHoc.getBoolean("savereport"))
			{
				runTransientReport(dynamicWhere);
				if (closeWindow)
				{
					clientSession.handleEvent(new WebClientEvent("dialogcancel", "CREATEREPT", null, clientSession));
				}
				return 1;
			}

			// Refresh the report list of the app and open the new report.
			String beanID = DIALOGID_PREFIX + reportAdHoc.getString("appname") + TABLEID_SUFFIX;
			DataBean reportListBean = app.getDataBean(beanID);
			if (reportListBean != null)
			{
				reportListBean.reset();
				reportListBean.refreshTable();
			}
			runSavedReport(reportAdHoc.getReportNum(), dynamicWhere);
			long uniqueID = 0;
			// A copy is located by its own unique id; otherwise the bean's current record is used,
			// and its saved fields are replaced by the temporary ones before the save.
			if (spawnNewReport)
			{
		        uniqueID = reportAdHoc.getUniqueIDValue();
			}
			else
			{
			    uniqueID = getUniqueIdValue();
			 
			    // replace the saved fields with the temp fields
			    MboSetRemote tempFieldSet = reportAdHoc.getMboSet("REPORTADHOCFIELD_TEMP");
			    MboSetRemote savedFieldSet = reportAdHoc.getMboSet("REPORTADHOCFIELD");
				savedFieldSet.deleteAll(2L);
				tempFieldSet.copy(savedFieldSet);			    
			}
		    save();
			
			if (closeWindow)
			{
				clientSession.handleEvent(new WebClientEvent("dialogcancel", "CREATEREPT", null, clientSession));
			}
			else
			{
				// restore values not on database
				if (inEditMode)
				{
					originalTitle = reportAdHoc.getString("title");
				}
				else
				{
					spawnNewReport = true;
				}
				// Returns to the saved record, restores the non-persistent ineditmode flag, and
				// takes a new checkpoint for the next save-as rollback.
				getMboForUniqueId(uniqueID);
				getMbo().setValue("ineditmode", inEditMode, MboConstants.NOACCESSCHECK);
				getMbo().startCheckpoint();
			}
		}

		return 1;
	}

	private void runSavedReport(int reportNum, String dynamicWhere) throws MXException, RemoteException
	{
		// Each saved report has its own dialog named after its number, so report 42 uses
		// "reportd42"; the requestreportrun event passes the where clause with the run request.
		String pageName = "reportd" + reportNum;
		clientSession.loadDialog(pageName);
		Hashtable<String, Object> reportInfo = new Hashtable<String, Object>();
		reportInfo.put("reportnumber", Integer.valueOf(reportNum));
		reportInfo.put("whereclause", dynamicWhere);
		reportInfo.put("quickprinttype", "");
		reportInfo.put("command", "createreport");
		clientSession.handleEvent(new WebClientEvent("requestreportrun", pageName, reportInfo, clientSession));
	}

	private void runTransientReport(String dynamicWhere) throws MXException, RemoteException
	{
		// Builds the run parameters, stores a copy in the HTTP session under a request key, and
		// publishes the parameters plus a redirect URL to the app as "spawnreport".
		Hashtable<String, String> reportParams = new Hashtable<String, String>();
		MXLogger myLogger = MXLoggerFactory.getLogger("maximo.application.REPORT");

		String appName = reportAdHoc.getString("appname");
		String reportName = reportAdHoc.getString("reportname");

		// A temporary name takes precedence, and it is cleared once read so the next run starts
		// without one.
		if (!reportAdHoc.isNull("tempreportname"))
		{
			reportName = reportAdHoc.getString("tempreportname");
			reportAdHoc.setValueNull("tempreportname");
		}

		reportParams.put("where", dynamicWhere);
		reportParams.put("appname", appName);
		String displayWhere = dynamicWhere;
		// "1=1" means no filter, so the display parameter shows an empty string instead.
		if (displayWhere.equals("1=1"))
		{
			displayWhere = "";
		}
		reportParams.put("paramstring", "displayWhere=" + displayWhere);
		reportParams.put("paramdelimiter", "||");
		reportParams.put("__newrun", "true");
		reportParams.put("__tempQbr", "true");

		String contextPath = clientSession.getRequest().getContextPath();

		// save parameters in session under a request id
		HashMap requestParams = new HashMap();		
				
		Iterator repParamIterator = reportParams.keySet().iterator();
		while (repParamIterator.hasNext()){
			String repParamKey = (String)repParamIterator.next();
			Object repParamValue = reportParams.get(repParamKey);
			requestParams.put(repParamKey,repParamValue);
		}												
	
		// The key joins report name, app and the current time in milliseconds, so report "R1" in
		// app "ABC" at time 1000 gives "reportRequestIdR1_ABC_1000"; the same time value goes into
		// the URL as __requestid.
		String requestId = System.currentTimeMillis() + "";
		String reportRunRequestKey = "reportRequestId" + reportName + "_" + appName + "_" + requestId; 
		clientSession.getRequest().getSession().setAttribute(reportRunRequestKey, requestParams);
		
		String encodedRptName = "";
		try
		{
			// Only the report name is URL-encoded here.
			encodedRptName = URLEncoder.encode(reportName, ENCODING);
		}
		catch (UnsupportedEncodingException e)
		{
			if (myLogger.isErrorEnabled())
			{
				myLogger.error("Could not generate URL for transient QBR", e);
			}
			Object[] params =
			{ reportName };
			throw new MXApplicationException("reports", "unsuppencoding", params, e);
		}
		String redir =  contextPath + "/report?__report="  + encodedRptName + "&appname=" + appName + "&__transient=true&__requestid=" + requestId;
		reportParams.put("redir", redir);

		if (myLogger.isDebugEnabled())
		{
			Object[] pKeys = reportParams.keySet().toArray();
			for (int i = 0; i < pKeys.length; i++)
			{
				myLogger.debug("--- " + pKeys[i].toString() + ": " + reportParams.get(pKeys[i].toString()));
			}
		}
		app.put("spawnreport", reportParams);
	}

	/**
	 * Returns the where clause for this run and may also store the saved query's where clause on
	 * the record. New reports always start with whereclause "1=1".
	 */
	private String setWhereValues() throws MXException, RemoteException
	{

		if (!inEditMode)
		{
			// All immediate saves need to have a where clause populated.
			// Initialize it to 1=1
			reportAdHoc.setValue("whereclause", "1=1");
		}

		String dynamicWhere = "1=1";
		String thisWhere = "1=1";
		// A non-empty first filter attribute means filter parameters exist.
		boolean hasParams = !reportAdHoc.getString("filterattributename1").equals("");
		boolean hasSavedQuery = reportAdHoc.getBoolean("savequery");
		if (hasParams)
		{
			// Applies each parameter value as a QBE on a fresh set of the report's object, then
			// takes that set's combined where clause. Without savequery this clause alone is
			// returned.
			MboSetRemote msr = getMXSession().getMXServerRemote().getMboSet(getString("objectname"), getMboSet().getUserInfo());
			msr.setApp(getString("appname"));
			MboSetEnumeration mse = new MboSetEnumeration(getMbo().getMboSet("REPORTADHOCPARAM"));
			while(mse.hasMoreElements ())
			{
				MboRemote param = mse.nextMbo();
				msr.setQbe(param.getString("attributename"), param.getString("value"));
			}
			dynamicWhere = formatWhere(msr.getUserAndQbeWhere());
			if (!hasSavedQuery)
			{
				return dynamicWhere;
			}
		}

		if (inReportApp)
		{
			Vector selectedRecords = new Vector();
			// A results table supplies its selection only in multi-select mode; with no results
			// bean, the app bean's selection is used.
			DataBean selectionBean = app.getResultsBean();
			if (selectionBean != null)
			{
				// use the selection only when the results table is in multi-select mode
				if (selectionBean.getTableStateFlags().isFlagSet(32768L))
				{
					selectedRecords = selectionBean.getSelection();
				}
			}
			else
			{
				selectionBean = app.getAppBean();
				selectedRecords = selectionBean.getSelection();
			}

			// Selected records become an id list, so ids 5 and 9 with unique id column X give "X
			// in (5,9)".
			if (selectedRecords.size() > 0)
			{
				StringBuffer sql = new StringBuffer();
				Iterator itr = selectedRecords.iterator();
				while(itr.hasNext())
				{
					MboRemote selectedMbo = (MboRemote) itr.next();

					if (sql.length() == 0)
					{
						sql.append(selectedMbo.getUniqueIDName() + " in (" + selectedMbo.getUniqueIDValue());
					}
					else
					{
						sql.append("," + selectedMbo.getUniqueIDValue());
					}
				}
				sql.append(")");

				thisWhere = sql.toString();
			}
			else
			{
				// With nothing selected, the current filter of the results table, or else the app
				// bean, is used.
				DataBean whereBean = clientSession.getCurrentApp().getResultsBean();

				if (whereBean == null)
				{
					whereBean = clientSession.getCurrentApp().getAppBean();
				}

				thisWhere = whereBean.getUserAndQbeWhere();
			}

			thisWhere = formatWhere(thisWhere);

			// With savequery, the selection filter is stored as whereclause, except in edit mode,
			// where it is read-only; dynamicWhere keeps the parameter clause or "1=1".
			if (hasSavedQuery)
			{
				// Only update the where clause for QBRs that are being saved
				if (inEditMode)
				{
					// Don't set the value if there is not change. Readonly field
				}
				else
				{
					reportAdHoc.setValue("whereclause", thisWhere);
				}
			}
			else
			{
				// Reached only without savequery, and therefore without parameters, which returned
				// earlier, so dynamicWhere was still "1=1".
				dynamicWhere = thisWhere;
			}
		}

		return dynamicWhere;
	}

	private String formatWhere(String thisWhere) throws MXException, RemoteException
	{
		// An empty or null clause means no filter.
		if (thisWhere == null || thisWhere.trim().equals(""))
		{
			return "1=1";
		}

		// Everything from the first "order by", in any case, is cut off, so "a=1 ORDER BY b"
		// becomes "a=1 ".
		int orderByPos = thisWhere.toLowerCase().indexOf("order by");
		if (orderByPos > -1)
		{
			thisWhere = thisWhere.substring(0, orderByPos);
		}

		// Carriage returns and line feeds become spaces; the columns are then qualified against
		// the base table and the clause is formatted for the user.
		thisWhere = thisWhere.replaceAll("(\015)|(\012)", " ").trim();
		// WHERE clause needs aliased column names.
		String baseTable = getMbo().getString("objectname");
		thisWhere = ReportUtil.qualifyWhere(thisWhere, baseTable);
		// Format the where clause with the user's SqlFormat
		SqlFormat sf = new SqlFormat(getMXSession().getUserInfo(), thisWhere);
		thisWhere = sf.format();

		return thisWhere;
	}

	// verify that the report can be edited by this user
	private void validateEdit(MboRemote report) throws MXException, RemoteException
	{
		// Only the owner, compared without regard to case, may edit; scheduled reports can never
		// be edited.
		if (!report.getString("userid").equalsIgnoreCase(clientSession.getUserInfo().getUserName()))
		{
			throw new MXApplicationException("reports", "cannotEditQbrUnlessOwner");
		}
		MboSetRemote testSet = report.getMboSet("REPORTSCHED");
		testSet.reset();
		if (!testSet.isEmpty())
		{
			throw new MXApplicationException("reports", "cannotEditScheduledQbr");
		}

		// When the edit-with-group-access property is "0", reports with authorization entries
		// cannot be edited.
		if (MXServer.getMXServer().getProperty("mxe.report.adhoc.editWithGroupAccess").equals("0"))
		{
			testSet = report.getMboSet("REPORTAUTH");
			if (!testSet.isEmpty())
			{
				throw new MXApplicationException("reports", "cannotEditPublicQbr");
			}
		}
		// When this record names an object structure, that structure must still exist and must not
		// have changed after this record's changedate.
		MboRemote thisMbo = getMbo(0);
		if (!thisMbo.isNull("reportobject"))
		{
			testSet = thisMbo.getMboSet("MAXINTOBJECT");
			if (testSet.isEmpty())
			{
				Object[] params =
				{ thisMbo.getString("reportobject") };
				throw new MXApplicationException("reports", "cannotEditQbrROSNotFound", params);
			}
			MboRemote reportOS = testSet.getMbo(0);
			if (thisMbo.getDate("changedate").before(reportOS.getDate("changedate")))
			{
				throw new MXApplicationException("reports", "cannotEditQbrWithChangedOS");
			}
		}
	}

	private String getAppNameFromDialog()
	{
		// loop through dialog names to find the report app
		AppInstance currentApp = clientSession.getCurrentApp();
		// The first page whose id starts with the prefix wins, and the rest of its id is the app
		// name; with no such page the method returns null.
		Iterator i = currentApp.getPageStack().iterator();
		while (i.hasNext())
		{
			ControlInstance pi = (ControlInstance) i.next();
			if (pi.getId().startsWith(DIALOGID_PREFIX))
			{
				return pi.getId().substring(DIALOGID_PREFIX.length());
			}
		}
		return null;
	}
	
	
}
