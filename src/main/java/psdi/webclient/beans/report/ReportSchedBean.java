/*
 * Lists and saves the report schedules owned by the signed-in user. initialize filters REPORTSCHED
 * by the set's user name and orders by next run time. saveschedules clears the cron-delete flag on
 * each row, has the base class correct and check it, and marks it modified. It then saves the set
 * and closes the current dialog page.
 */
package psdi.webclient.beans.report;

import java.rmi.RemoteException;
import java.sql.SQLException;

import psdi.app.report.ReportSched;
import psdi.app.report.ReportSchedRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;
import psdi.webclient.system.controller.WebClientEvent;

public class ReportSchedBean extends ReportScheduleCommonBean {

  MXLogger myLogger = MXLoggerFactory.getLogger("maximo.application.REPORT");

  protected void initialize() throws MXException, RemoteException {
    super.initialize();

    MboSetRemote reportSchedSet = this.getMboSet();

    SqlFormat sqf = new SqlFormat(reportSchedSet.getUserInfo(), "userid =:1");
    // The user name comes from the set's own user info, so each user sees only schedules whose
    // userid matches theirs.
    sqf.setObject(1, "REPORTSCHED", "USERID", reportSchedSet.getUserName());
    reportSchedSet.setWhere(sqf.format());
    reportSchedSet.reset();
    reportSchedSet.setOrderBy("nextruntime");
    app.put("emailAddressList", "emailusers");
  }

  public synchronized int saveschedules()
      throws MXException, RemoteException, SQLException {
    try {

      MboSetRemote reportSchedSet = this.getMboSet();
      ReportSchedRemote reportSched = null;

      for (int i = 0;
           (reportSched = (ReportSchedRemote) reportSchedSet.getMbo(i)) != null; i++) {
        ((ReportSched)reportSched).setCronTaskMgrCalledDelete(false);
        // Correction runs before verification, so the checks see the corrected values.
        fixReportSchedule(reportSched);
        verifyReportSchedule(reportSched);
        // Marking every row modified makes the save write all schedules, including unchanged ones.
        reportSched.setModified(true);

      }
      // Unlike the all-schedules bean, this save runs without a separate application-error check
      // first.
      reportSchedSet.save();

      clientSession.handleEvent(new WebClientEvent("dialogcancel", app.getCurrentPageId(), null, clientSession));
    }
    catch (MXApplicationException mxae) {
      mxae.printStackTrace();

      // Application errors become errorwhilesaving with the cause kept; other MXExceptions
      // propagate unchanged, and remote errors become a system remoteexception.
      throw new MXApplicationException("reports", "errorwhilesaving", mxae);
    }
    catch (RemoteException re) {
      re.printStackTrace();
      throw new MXApplicationException("system", "remoteexception", re);

    }
    return 1;
  }

}
