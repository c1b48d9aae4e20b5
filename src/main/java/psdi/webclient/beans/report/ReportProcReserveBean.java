/*
 * Shows and adds reserved processing times for the report named on the parent record. initialize
 * filters REPORTPROCRESERVE by the parent's report name and application name, ordered by day and
 * start time. addrow stamps each new row with the same two keys.
 */
package psdi.webclient.beans.report;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;
import psdi.webclient.system.beans.DataBean;

public class ReportProcReserveBean
    extends DataBean {
    MXLogger myLogger = MXLoggerFactory.getLogger("maximo.application.REPORT");

    protected void initialize() throws MXException, RemoteException {
        super.initialize();
        MboSetRemote reportProcReserveSet = getMboSet();
        // Both values are bound with the REPORTPROCRESERVE column types, so the filter matches the
        // parent's report and application exactly.
        SqlFormat sqf = new SqlFormat("reportname =:1 and appname =:2");
        sqf.setObject(1, "REPORTPROCRESERVE", "REPORTNAME", getParent().getString("reportname"));
        sqf.setObject(2, "REPORTPROCRESERVE", "APPNAME", getParent().getString("appname"));
        reportProcReserveSet.setWhere(sqf.format());
        reportProcReserveSet.setOrderBy("appname, reportname, daynum, startreserve");
        reportProcReserveSet.reset();
        
        
    }

    /**
     * A new reserved time, of the parent's report and application.
     */
    public int addrow() throws MXException {
        super.addrow();
        // The keys are copied from the parent so that the new row falls under the filter set in
        // initialize.
        setValue("reportname", getParent().getString("reportname"), 11L);
        setValue("appname", getParent().getString("appname"), 11L);
        return 1;
    }
}
