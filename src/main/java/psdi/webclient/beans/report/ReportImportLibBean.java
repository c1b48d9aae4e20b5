/*
 * Imports a library file uploaded in a dialog, with an optional resource bundle, through remote
 * methods on the dialog record. One import may take several calls to execute. The flags record
 * which confirmations have been asked, so later calls skip checks already answered. showMessage
 * either throws the yes/no/cancel exception that asks the user or returns the reply already given
 * for that event id. Library and resource bytes stay in fields between calls.
 */
package psdi.webclient.beans.report;

import com.ibm.tivoli.maximo.report.birt.admin.ReportImportInfo;

import java.rmi.RemoteException;

import psdi.app.report.virtual.ReportDialogImportLibRemote;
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

public class ReportImportLibBean extends DataBean
{
	private static MXLogger myLogger = null;
	/**
	 * resCheck and libCheck are set when the resource or existence question is asked, and
	 * choiceMade when a resource reply leads to an import. All three are cleared only on reply 8
	 * in the resource step.
	 */
	boolean choiceMade = false;
	boolean resCheck = false;
	boolean libCheck = false;
	byte[] libraryfile = null;
	byte[] reportResources = null;
	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
	    MboSetRemote ms = super.getMboSetRemote();
	    return ms;
	}
	
	ReportImportInfo reportImportInfo = null;

	public void initialize() throws MXException, RemoteException
	{
		super.initialize();
		myLogger = MXLoggerFactory.getLogger("maximo.application.REPORT");

	}

	public int execute() throws MXException, RemoteException
	{

		boolean returnCode = false;
		byte[] resourceBytes = null;
		MboRemote reportImportDialog = getMbo(0);
	    String reportName = null;
	    String reportDescriptor = null;
	    // The name comes from the reportname field, or else from the text after the last slash or
	    // backslash in fileloc. For example, "C:\libs\common.rptlibrary" gives
	    // "common.rptlibrary".
	    if (reportImportDialog.getString("reportname").length() != 0)
	    {reportName = reportImportDialog.getString("reportname");}
	    else
	    {
	    	String newLibFile = reportImportDialog.getString("fileloc");
	    	int slash = Math.max( newLibFile.lastIndexOf('/'), newLibFile.lastIndexOf('\\') );
	    	reportName = newLibFile.substring(slash+1);
	    }
	    if (reportImportDialog.getString("description").length() != 0)
	    {reportDescriptor = reportImportDialog.getString("description");}
	    // When both are filled, newlibdescr overrides description.
	    if (reportImportDialog.getString("newlibdescr").length() != 0)
	    {reportDescriptor = reportImportDialog.getString("newlibdescr");}
		
	    if (reportName.length() == 0)
	    {
	    	throw new MXApplicationException("reports", "reportimplibfail");
	    }

	    if (reportImportDialog.getString("fileloc").length() != 0)
	    {
	    	libraryfile = reportImportDialog.getBytes("reportdstr");
	    	
	        int slash = Math.max( reportImportDialog.getString("fileloc").lastIndexOf('/'), reportImportDialog.getString("fileloc").lastIndexOf('\\') );
	    	String actualFileName = reportImportDialog.getString("fileloc").substring(slash+1).trim();
	    	// An uploaded file's trimmed name must equal the report name exactly, including case.
	    	if (actualFileName.compareTo(reportName)!=0)
	    	{
	    		throw new MXApplicationException("reports", "reportimprepmis");
	    	}
	    }
	    // Resources are read only when a resource location is given, and the field keeps them
	    // across calls.
	    if (reportImportDialog.getString("represloc").length() != 0)
	    {
	    		reportResources = reportImportDialog.getBytes("represdstr");
	    	}
	    reportImportInfo = new ReportImportInfo();
	    reportImportInfo.setFileName(reportName);
	    reportImportInfo.setName(reportName);
	    
		// Without library bytes the import fails with reportimplibfail.
		if (libraryfile != null)
		{
	    if (reportDescriptor != null) {reportImportInfo.setAttribute("description", reportDescriptor);}
			reportImportInfo.setXmlReportData(libraryfile);
			reportImportInfo.setLibrary(true);
			if (reportResources != null) {reportImportInfo.setImportResourcesEnabled(true);reportImportInfo.setResources(reportResources);}

			// BIRT Import
			if (!libCheck)
			{
				returnCode =  ((ReportDialogImportLibRemote)reportImportDialog).doesLibraryExist(reportImportInfo, getMXSession().getUserInfo());
				// When the library already exists, any reply other than 2 ends the call without
				// importing; reply 2 goes on to the resource step.
				if(returnCode)
				{
					libCheck = true;
					int userInput = showMessage("ReportDialogImportLib.importLibrary()", "reports", "reportfileexists", getMXSession().getUserInfo());
					if (userInput != 2)
					{
						return 1;
					}
				}
			}
			
			// The resource step is skipped only when both resCheck and choiceMade are already
			// true.
			if (!resCheck || !choiceMade)
			{
				resourceBytes = ((ReportDialogImportLibRemote)reportImportDialog).doResourcesExist(reportImportInfo, getMXSession().getUserInfo());

				// The question is asked only when no resources were uploaded and the server
				// returned non-empty existing resources; otherwise the library is imported
				// directly.
				if (reportImportInfo.getResources() == null &&
						(resourceBytes != null && resourceBytes.length !=0))		// resources exist, so ask about overwriting
				{
					resCheck = true;
					int userInput = showMessage("ReportDialogImportLib.importReport2()", "reports", "reportresspec", getMXSession().getUserInfo());
					// Reply 2 imports with the existing resources, and 16 imports without them.
					// Reply 8 clears all flags and throws. Any other reply imports nothing.
					if (userInput == 2)
					{
						choiceMade = true;
						reportImportInfo.setResources(resourceBytes);
						((ReportDialogImportLibRemote)reportImportDialog).importLibrary(reportImportInfo, getMXSession().getUserInfo());
					} else if ( userInput == 8 )
					{
						choiceMade = false;
						resCheck = false;
						libCheck = false;
						throw new MXGenericException("ReportDialogImportLib.importLibrary()", "execute");
					} else if ( userInput == 16 )
					{
						choiceMade = true;
						((ReportDialogImportLibRemote)reportImportDialog).importLibrary(reportImportInfo, getMXSession().getUserInfo());
					}
				} else
				{
					((ReportDialogImportLibRemote)reportImportDialog).importLibrary(reportImportInfo, getMXSession().getUserInfo());
				}
			}
		} else {
			throw new MXApplicationException("reports", "reportimplibfail");
		}
		return 1;
	}
	
	public int showMessage(String eventID, String applicationGroup,
			String messageKey, UserInfo uInfo) throws MXException,
			RemoteException
		{
			MXServer mxServer = MXServer.getMXServer();
			// The reply recorded for eventID is looked up. A result of -1 throws the yes/no/cancel
			// exception carrying the given message key.
			int userInput = MXApplicationYesNoCancelException.getUserInput(eventID, mxServer, uInfo);
			int returnCode=0;
			switch(userInput) {
			  case -1: throw new MXApplicationYesNoCancelException(eventID, applicationGroup, messageKey);
			  case 2: returnCode=2; break;
			  case 4: returnCode=4; break;
			  case 8: returnCode=8; break;
			  case 16: returnCode=16; break;
			  // Any value not listed returns 0, which matches none of the branches in execute.
			  default:
			}
			return returnCode;
	}
}
