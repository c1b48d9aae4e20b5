/*
 * Lists every report schedule, ordered by next run time, and saves them all in one pass.
 * saveschedules clears the cron-delete flag on each row, then has the shared base class correct
 * and check it, and marks it modified. It then checks for application errors before saving the
 * whole set and closing the viewschrep dialog.
 */
package psdi.webclient.beans.report;

import java.rmi.RemoteException;

import psdi.app.report.ReportSched;
import psdi.app.report.ReportSchedRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;
import psdi.webclient.system.controller.WebClientEvent;

public class ReportSchedAllBean extends ReportScheduleCommonBean {

  MXLogger myLogger = MXLoggerFactory.getLogger("maximo.application.REPORT");

  protected void initialize() throws MXException, RemoteException {
    super.initialize();
	// Stores emailusers under emailAddressList in the application's values, where other beans of
	// the dialog can read it.
	app.put("emailAddressList", "emailusers");
	getMboSet().setOrderBy("nextruntime");
  }

  public synchronized int saveschedules()
      throws MXException, RemoteException {
    try {
      MboSetRemote reportSchedSet = this.getMboSet();
      ReportSchedRemote reportSched = null;

      for (int i = 0;
           (reportSched = (ReportSchedRemote) reportSchedSet.getMbo(i)) != null; i++) {
    	((ReportSched)reportSched).setCronTaskMgrCalledDelete(false);
        fixReportSchedule(reportSched);
        verifyReportSchedule(reportSched);
        // Every row is marked modified so the save below writes all schedules, not only the ones
        // the user edited.
        reportSched.setModified(true);

      }
      /**
       * Check for application server errors before saving the
       * report schedules.
       */
      checkForAppError();
      reportSchedSet.save();

      clientSession.handleEvent(new WebClientEvent("dialogcancel", "viewschrep", null, clientSession));
    }
    catch (MXApplicationException mxae) {
      mxae.printStackTrace();

      // Application errors are rewrapped as errorwhilesaving with the cause kept; other
      // MXExceptions pass through unchanged.
      throw new MXApplicationException("reports", "errorwhilesaving", mxae);
    }
    catch (MXException mxe) {
      mxe.printStackTrace();
      throw mxe;
    }
    catch (RemoteException re) {
      re.printStackTrace();
      throw new MXApplicationException("system", "remoteexception", re);

    }
    catch (Exception e) {
      // Any other exception is printed and not rethrown, so the method still returns 1.
      e.printStackTrace();

    }
    return 1;
  }
}
