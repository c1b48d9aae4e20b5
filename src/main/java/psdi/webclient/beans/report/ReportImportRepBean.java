package psdi.webclient.beans.report;

import com.ibm.tivoli.maximo.report.birt.admin.ReportImportInfo;
import com.ibm.tivoli.maximo.report.birt.admin.ReportImportParamInfo;

import java.rmi.RemoteException;

import psdi.app.report.virtual.ReportDialogImportRepRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.MXGenericException;

/**
 * Dialog bean for importing a report design into the report shown by the application bean. The
 * fields hold state across the repeated execute calls that a yes/no/cancel prompt causes.
 */
public class ReportImportRepBean extends DataBean {

	private static MXLogger myLogger = null;

	/**
	 * Set once the user has answered the resource prompt, so a re-entered execute does not ask
	 * again.
	 */
	boolean choiceMade = false;

	boolean resCheck = false; // Check to make sure resource choices are made once

	boolean libCheck = false; // Check to make sure library checks are made once

	byte[] reportfile = null;

	byte[] reportResources = null;

	ReportImportInfo reportImportInfo = null;

	/**
	 * getMboSetRemote
	 * 
	 * @throws MXException
	 * @throws RemoteException
	 */
	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		MboSetRemote mboSetRemote = super.getMboSetRemote();
		return mboSetRemote;
	}

	public void initialize() throws MXException, RemoteException
	{
		super.initialize();

		myLogger = MXLoggerFactory.getLogger("maximo.application.REPORT");

		MboSetRemote impMboSet = null;
		impMboSet = getMboSet();

		// Copies the name, application and description from the current report into the dialog
		// row. These values are set with access flags 11L, and they are saved before the user
		// edits anything.
		if (impMboSet.getMbo(0) != null)
		{

			impMboSet.getMbo(0).setValue("REPORTNAME",
					app.getAppBean().getMbo(0).getString("REPORTNAME"), 11L);

			impMboSet.getMbo(0).setValue("APPNAME",
					app.getAppBean().getMbo(0).getString("APPNAME"), 11L);

			impMboSet.getMbo(0).setValue("DESCRIPTION",
					app.getAppBean().getMbo(0).getString("DESCRIPTION"), 11L);
		}

		save();

	}

	/**
	 * execute
	 * 
	 * @return int
	 * @throws MXException
	 * @throws RemoteException
	 */
	public int execute() throws MXException, RemoteException
	{

		// Import flow: check that the file name matches the report name, build the import info,
		// copy the lookup parameters, then ask about an existing library and existing resources
		// before importing.
		boolean returnCode = false;
		byte[] resourceBytes = null;

		// Part I: Extracting the Data Fields
		MboRemote reportImportDialog = getMbo(0);
		MboRemote reportMbo = app.getAppBean().getMbo(0);

		String reportName = reportMbo.getString("REPORTNAME").trim();
		String appName = reportMbo.getString("APPNAME");
		String description = reportImportDialog.getString("DESCRIPTION");
		String folder = reportMbo.getString("REPORTFOLDER");

		if (reportImportDialog.getString("fileloc").length() != 0)
		{

			// Takes the part after the last '/' or '\\', so both separator styles are handled. For
			// example, "C:\\rpt\\a.rptdesign" gives "a.rptdesign". With no separator, lastIndex is
			// -1 and the whole string is used.
			int lastIndex = Math.max(
					reportImportDialog.getString("fileloc").lastIndexOf('/'),
					reportImportDialog.getString("fileloc").lastIndexOf('\\'));

			String actualFileName = reportImportDialog.getString("fileloc")
					.substring(lastIndex + 1).trim();

			// The uploaded file name must equal the report name exactly, including case, or the
			// import is refused.
			if (actualFileName.compareTo(reportName) != 0)
			{
				throw new MXApplicationException("reports", "reportimprepmis");
			}

			// reportfile is a field, so bytes from an earlier call stay when the file location is
			// empty.
			reportfile = reportImportDialog.getBytes("reportdstr");
		}

		if (reportImportDialog.getString("represloc").length() != 0)
		{
			reportResources = reportImportDialog.getBytes("represdstr");
		}

		// Part II: Creating the Report Import Information
		reportImportInfo = new ReportImportInfo();
		reportImportInfo.setFileName(reportName);
		reportImportInfo.setName(reportName);

		// The report is only imported if a report file was given and a
		// description is present.
		if (reportfile != null)
		{

			reportImportInfo.setAppName(appName);
			reportImportInfo.setXmlReportData(reportfile);
			reportImportInfo.setLibrary(false);

			if (description != null)
			{
				reportImportInfo.setAttribute("DESCRIPTION", description);
				reportImportInfo.setAttribute("REPORTFOLDER", folder);
			}
			else
			{
				throw new MXApplicationException("reports", "reportimprepfail");
			}

			// Use ReportImportInfo object to store resource data as well.
			if (reportResources != null)
			{
				reportImportInfo.setImportResourcesEnabled(true);
				reportImportInfo.setResources(reportResources);
			}

			// Part III: Setting given report's parameters
			MboSetRemote reportLookupSet = reportMbo.getMboSet("REPORT_LOOKUP");
			MboRemote reportLookup;

			// Copies the REQUIRED and HIDDEN flags of each lookup row into the import info, keyed
			// by parameter name.
			for (int index = 0; (reportLookup = reportLookupSet.getMbo(index)) != null; index++)
			{

				ReportImportParamInfo paramInfo = new ReportImportParamInfo();

				paramInfo.setAttribute("REQUIRED", reportLookup.getString("REQUIRED"));
				paramInfo.setAttribute("HIDDEN", reportLookup.getString("HIDDEN"));

				reportImportInfo.setParameter(reportLookup.getString("parametername"), paramInfo);

			}

			// Part IV: storing the imported report
			if (!libCheck) // The library check has not been made yet.
			{
				// does not allow the checking of the library more than 1 time.

				// The method that checks to see whether the library being
				// uploaded already exists.
				returnCode = ((ReportDialogImportRepRemote) reportImportDialog)
						.doesLibraryExist(reportImportInfo, getMXSession().getUserInfo());
				// On the first pass showMessage throws to show the prompt. The repeated call then
				// reads the answer, and any answer other than 2 ends the dialog without importing.
				if (returnCode) // If the library already exists, throw a dialog warning
				// and allow the user to choose or cancel.
				{
					int userInput = showMessage("ReportDialogImportLib.importLibrary()",
							"reports", "reportfileexists", getMXSession().getUserInfo());
					libCheck = true; // we've gone through the library check.

					if (userInput != 2)
					{
						return 1;
					}
				}
			}

			// The import calls are only inside this block. Once a choice has been recorded on a
			// later call, the report is not imported again, and the code only refreshes the
			// designs.
			if (!resCheck || !choiceMade) // The resource check has not been made or
			// no choice has been made yet.
			{

				resourceBytes = ((ReportDialogImportRepRemote) reportImportDialog)
						.doResourcesExist(reportImportInfo, getMXSession().getUserInfo());

				// The prompt appears only when no resources were uploaded and stored ones exist.
				// Answer 2 imports with the stored resources. Answer 16 imports without them.
				// Answer 8 clears all flags and raises an error, so the next execute starts over.
				if ((reportImportInfo.getResources() == null) &&
						((resourceBytes != null) && (resourceBytes.length != 0)))
				{
					resCheck = true; // we've gone through the resource check.
					int userInput = showMessage("ReportDialogImportLib.importReport2()", "reports",
							"reportresspec", getMXSession().getUserInfo());

					if (userInput == 2) // When a choice is made, the question is not asked again.
					{
						choiceMade = true;
						reportImportInfo.setResources(resourceBytes);
						((ReportDialogImportRepRemote) reportImportDialog).importReport(
								reportImportInfo, getMXSession().getUserInfo());
					}
					else if (userInput == 8)
					{
						choiceMade = false;
						resCheck = false;
						libCheck = false;
						// ask the question again.
						throw new MXGenericException("ReportImportRepBean.execute()", "execute");
					}
					else if (userInput == 16) // import without the existing resources
					{
						choiceMade = true;
						((ReportDialogImportRepRemote) reportImportDialog).importReport(
								reportImportInfo, getMXSession().getUserInfo());
					}

				}
				else
				{ // no resources to ask about
					((ReportDialogImportRepRemote) reportImportDialog).importReport(
							reportImportInfo, getMXSession().getUserInfo());
				}

			}

			// Resets the design set and fires a change event so the report view shows the new
			// design.
			MboSetRemote reportDesign = reportMbo.getMboSet("report_design");
			reportDesign.reset();
			app.getAppBean().fireDataChangedEvent();

			return 1;

		}

		throw new MXApplicationException("reports", "reportimprepfail");

	}

	/**
	 * showMessage
	 * 
	 * @param eventID
	 *          String
	 * @param applicationGroup
	 *          String
	 * @param messageKey
	 *          String
	 * @param uInfo
	 *          UserInfo
	 * @return int
	 * @throws MXException
	 * @throws RemoteException
	 */
	public int showMessage(String eventID, String applicationGroup, String messageKey, UserInfo uInfo)
			throws MXException, RemoteException
	{
		// A result of -1 means the user has not answered yet. The exception shows the prompt, and
		// execute is called again once an answer exists. Any other unknown value returns 0.
		int userInput = MXApplicationYesNoCancelException.getUserInput(
				eventID, MXServer.getMXServer(), uInfo);
		int returnCode = 0;
		switch (userInput)
		{
			case 8:
				returnCode = 8;
				break;
			case 4:
				returnCode = 4;
				break;
			case 2:
				returnCode = 2;
				break;
			case 16:
				returnCode = 16;
				break;
			case -1:  // no answer yet, ask the user
				throw new MXApplicationYesNoCancelException(
					eventID, applicationGroup, messageKey);
		}

		return returnCode;

	}

}
