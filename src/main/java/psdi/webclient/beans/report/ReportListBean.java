package psdi.webclient.beans.report;

import java.rmi.RemoteException;
import java.util.ArrayList;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.MXRowUpdateException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

/**
 * ReportListBean
 * <p/>
 * this class provides the context for the report list dialog.
 * it removes the reports marked for deletion after asking the user.
 */
public class ReportListBean extends DataBean {
    /**
     * initialize - set the application name and id
     *
     * @throws MXException, RemoteException
     */
    public void initialize() throws MXException, RemoteException {
        super.initialize();

        // The bean id is expected to be "reportFiles" followed by the application name. The
        // remainder, upper-cased, becomes the report application.
        String reportApp = getId().replace("reportFiles", "");
        setValue("reportapp", reportApp.toUpperCase());
        String currentApp = clientSession.getCurrentAppId();
        setValue("currentapp", currentApp.toUpperCase());
        setApp(reportApp);
    }

    /**
     * saveandclose
     * save the user report and close the dialog
     *
     * @throws MXException, RemoteException
     */
    public int saveandclose() throws MXException, RemoteException {
        // This id has to match the id of the table bean that holds the rows marked for deletion.
        String beanID = "reportFiles" + getString("reportapp") + "_table";

        // Ask the user to confirm before deleting the reports marked for deletion
        if (hasDeletedReport(beanID)) {
            UserInfo userInfo = getMXSession().getUserInfo();
            // The first call throws to ask for confirmation, and the repeated call reads the
            // answer. Answer 4 keeps the dialog open, 8 deletes the rows, and any other answer
            // closes without deleting.
            int userInput =
                    MXApplicationYesNoCancelException.getUserInput("FldUserReportReportName", MXServer.getMXServer(), userInfo);
            switch (userInput) {
            case -1:
                throw new MXApplicationYesNoCancelException("FldUserReportReportName", "reports", "deleteQBR");
            case 4:
                return 1;
            case 8:
                    deleteReports(beanID);
                break;
            default:
                break;
            }
        }

        // After all that, close the dialog
        clientSession.handleEvent(new WebClientEvent("dialogcancel", app.getCurrentPageId(), null, clientSession));
        return 1;
    }

    /**
     * saveandcreate
     * save the user report and open the dialog to create a new report
     *
     * @throws MXException, RemoteException
     */
    public int saveandcreate() throws MXException, RemoteException {
        String beanID = "reportFiles" + getString("reportapp") + "_table";

        // Ask the user to confirm before deleting the reports marked for deletion
        if (hasDeletedReport(beanID)) {
            UserInfo userInfo = getMXSession().getUserInfo();
            int userInput =
                    MXApplicationYesNoCancelException.getUserInput("FldUserReportReportName", MXServer.getMXServer(), userInfo);
            // Answer 8 deletes and then opens the create dialog. Answer 16 restores the marked
            // rows and then opens it. Any other answer does neither.
            switch (userInput) {
            case -1:
                throw new MXApplicationYesNoCancelException("FldUserReportReportName", "reports", "deleteQBR");
            case 8:
                    deleteReports(beanID);
                    clientSession.loadDialog("createrept");
                break;
            case 16:
                app.getDataBean(beanID).getMboSet().undeleteAll();
                app.getDataBean(beanID).refreshTable();
                clientSession.loadDialog("createrept");
                break;
            default:
                break;
            }
        } else {
            clientSession.loadDialog("createrept");
        }

        return 1;
    }

    /**
     * hasDeletedReport
     * determine if there are any records to be deleted
     *
     * @throws MXException, RemoteException
     */
    private boolean hasDeletedReport(String beanID) throws MXException, RemoteException {
        MboSetRemote reportSet = app.getDataBean(beanID).getMboSet();
        for (int i = 0; reportSet.getMbo(i) != null; i++) {
            if (reportSet.getMbo(i).toBeDeleted()) {
                return true;
            }
        }

        return false;
    }

    /**
     * deleteReports
     * delete the reports
     *
     * @throws MXException, RemoteException
     */
    private void deleteReports(String beanID) throws MXException, RemoteException {
        DataBean reportBean = app.getDataBean(beanID);

        try {
            // If the plain save fails with a row update error, the set is reloaded and only the
            // rows that were marked are deleted again. Other pending edits are dropped by the
            // reset.
            reportBean.save();
        } catch (MXRowUpdateException mxe) {
            // Saving failed; remember the ids of the reports marked for deletion
            ArrayList<Integer> reportIDs = new ArrayList<Integer>();
            MboSetRemote reportSet = reportBean.getMboSet();
            // The ids have to be collected before reset, because reset discards the delete marks.
            for (int i = 0; i < reportSet.count(); i++) {
                MboRemote report = reportSet.getMbo(i);
                if (report.toBeDeleted()) {
                    reportIDs.add(report.getInt("reportid"));
                }
            }

            // Now reset the rowset and delete only the remembered rows again.
            reportSet.reset();
            for (int i = 0; i < reportSet.count(); i++) {
                MboRemote report = reportSet.getMbo(i);
                if (reportIDs.contains(report.getInt("reportid"))) {
                    report.delete();
                }
            }
            // now save the deleted reports
            reportSet.save();
        }
    }
}
