/*
 * Cancels the report jobs marked for deletion in this dialog's table, emails each job's owner, and
 * closes the dialog; it can also re-read the job list. cancelReport walks the bean's job set and
 * handles each marked row in order: it cancels the job through the report admin service, calls
 * sendEmail, sets STATUS to CANCEL and then undeletes the row. sendEmail gets both addresses from
 * getEmailAddress, which follows MAXUSER to PERSON to PRIMARYEMAIL and returns null at the first
 * missing link. refreshReport re-queries the set and redraws the table.
 */
package psdi.webclient.beans.report;

import com.ibm.tivoli.maximo.report.birt.admin.ReportAdminServiceRemote;

import java.rmi.RemoteException;
import java.sql.SQLException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

public class ViewReportProcessingBean extends DataBean
{

	/**
	 * Logger for the report application; it is used only for error-level messages about mail and
	 * address lookups.
	 */
	MXLogger reportLogger =  MXLoggerFactory.getLogger("maximo.application.REPORT");

	public ViewReportProcessingBean()
	{
	}

	public int cancelReport() throws MXException, RemoteException, SQLException
	{

		// The session service registered as "BIRTREPORT" is cast to the report admin interface,
		// and each cancel request goes to it by REPORTJOBID.
		ReportAdminServiceRemote reportAdminServiceRemote = (ReportAdminServiceRemote) getMXSession().lookup("BIRTREPORT");
		MboRemote reportJob = null;
		MboSetRemote reportJobSet = getMboSet();

    // The row count is read once, and rows 0 to count-1 are visited.
    int count = reportJobSet.count();
 		boolean iscancelled=false;
		for(int i=0;i<count;i++)
		{
 
			reportJob=reportJobSet.getMbo(i);
 	
			 // Only rows marked for deletion in the table are cancelled; all other rows are left
			 // untouched.
			 if(reportJob.toBeDeleted())
			 {
				 // Cancel the report job
				 reportAdminServiceRemote.cancelReportJob(reportJob.getLong("REPORTJOBID"));
				 // Send a mail to user reagrding report cancellation
				 sendEmail(reportJob);
				 reportJob.setValue("STATUS" , "CANCEL");
				iscancelled=true;
				// The delete mark is cleared after the status is set, so the later save writes the
				// CANCEL status instead of removing the job row.
				reportJob.undelete();
			}

		}

		// The set is saved only if at least one job was cancelled; with three rows and none
		// marked, nothing is written.
		if (iscancelled)
		{
  			reportJobSet.save();
		}
		// The dialog is closed with a dialogcancel event in every case, whether or not anything
		// was cancelled.
		clientSession.handleEvent(new WebClientEvent("dialogcancel",
					 "viewrptpr", null,
					 clientSession));

		return 1;
  	}

	public int refreshReport() throws MXException, RemoteException, SQLException
	{
		MboSetRemote reportJobSet = getMboSet();
 		// reset re-runs the query so that status changes show, and the refresh and the two events
 		// then redraw the table.
 		reportJobSet.reset();
		refreshTable();
		fireStructureChangedEvent();
 		fireDataChangedEvent();
		return 1;
	}


	private void sendEmail(MboRemote reportJob) throws MXException, RemoteException
	{
		// The recipient is the job's USERID and the sender comes from the user name the job record
		// returns, so either address may be null.
		String toEmailId = getEmailAddress(reportJob.getString("USERID"));
		String fromEmailId = getEmailAddress(reportJob.getUserName());
		MboSetRemote reportMboSet =  reportJob.getMboSet("REPORT");
		MboRemote reportMbo = reportMboSet.getMbo(0);
		String description=reportJob.getString("reportname");

		// The subject uses the description of the first related REPORT row and falls back to
		// reportname; a description "Asset List" gives the subject "Asset List cancelled.".
		if (reportMbo !=null)
		{
			description = reportMbo.getString("description");
		}
		String subject = description + " cancelled.";
		String message = description + " of " + reportJob.getString("APPNAME") + " application is cancelled"  + " by the report administrator.";
		// Any exception from sending is caught and only logged, so a failed mail never stops
		// cancelReport's loop or its save.
		try {
			MXServer.sendEMail(toEmailId, fromEmailId, subject, message);
		} catch (Exception e) {
			if (reportLogger.isErrorEnabled())
			{
				reportLogger.error("Could not send Email while " +subject +"  " +e.getMessage() );
			}
		}

	}



	private String getEmailAddress(String userId) throws MXException, RemoteException
	{
		MboSetRemote  maxUserSetRemote =null;
		MXServer mxServer = MXServer.getMXServer();
		// MAXUSER is queried as the system user, with exact matching on USERID so the value is
		// compared for equality rather than as a pattern.
		maxUserSetRemote = mxServer.getMboSet("MAXUSER",mxServer.getSystemUserInfo());
		maxUserSetRemote.setQbeExactMatch(true);
		maxUserSetRemote.setQbe("USERID",userId);
		maxUserSetRemote.reset();

		MboRemote maxUserRemote = maxUserSetRemote.getMbo(0);
		// Each missing link (no user, no person, no primary email) logs its own message and
		// returns null, which sendEmail passes on as the address.
		if(maxUserRemote == null) {
			if (reportLogger.isErrorEnabled())
		    {
				reportLogger.error("UserId ["+userId+"] used to schedule the report does not exist.");
		    }
		    return null;
		}

		MboSetRemote personSetRemote = maxUserRemote.getMboSet("PERSON");
	    MboRemote personRemote = personSetRemote.getMbo(0);
	    if(personRemote == null) {

			if (reportLogger.isErrorEnabled())
		    {
				reportLogger.error("UserId ["+userId+"] used to schedule the report does not have a person record. May not include from address.");
		    }
	    return null;
	    }

	    MboSetRemote emailSetRemote = personRemote.getMboSet("PRIMARYEMAIL");
	    MboRemote emailRemote = emailSetRemote.getMbo(0);

	    if(emailRemote == null) {
			if (reportLogger.isErrorEnabled())
			{
				reportLogger.error("UserId ["+userId+"] used to schedule the report does not have a primary email accout.");
			}
			return null;
		}

		String emailAddress = emailRemote.getString("EMAILADDRESS");
			return emailAddress;
	}


}
