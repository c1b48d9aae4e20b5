package psdi.app.reportlistcfg;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetData;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The reports chosen for a report list portlet (REPORTLISTCFG); each row names a REPORT by its
 * REPORTNUM.
 */
public class ReportListCfgSet extends MboSet implements ReportListCfgSetRemote
{
    /** The attributes of a report that the portlet shows. */
    static final String[] REPORT_ATTRIBUTES = {"reportnum", "reportname", "appname", "description"};

    public ReportListCfgSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new ReportListCfg(ms);
    }

    /**
     * The chosen reports that exist, numbered from 1 in the order of the rows, each a map of
     * reportnum, reportname, appname and description.
     */
    public NavigableMap<Integer, Map<String, String>> getSelectedReports() throws MXException, RemoteException
    {
        NavigableMap<Integer, Map<String, String>> reports = new TreeMap<Integer, Map<String, String>>();
        MboRemote chosen;
        for (int i = 0; (chosen = getMbo(i)) != null; i++)
        {
            // A row whose report no longer exists is skipped.
            MboRemote report = chosen.getMboSet("REPORT").getMbo(0);
            if (report == null)
                continue;
            Map<String, String> info = new HashMap<String, String>();
            for (String attribute : REPORT_ATTRIBUTES)
                info.put(attribute, report.getString(attribute));
            // Numbering uses the map's size, so skipped rows leave no gaps. Rows A, a missing one
            // and B give 1=A and 2=B.
            reports.put(Integer.valueOf(reports.size() + 1), info);
        }
        return reports;
    }

    /**
     * The values of rowcount chosen reports from the start'th (0 based).
     */
    public MboSetData getSelectedReports(int start, int rowcount) throws MXException, RemoteException
    {
        // This and getNoOfReports read the owner's REPORTLIST, not this set's rows.
        return new MboSetData(reports(), start, rowcount, REPORT_ATTRIBUTES);
    }

    public int getNoOfReports() throws MXException, RemoteException
    {
        return reports().count();
    }

    /**
     * The REPORT rows chosen under the portlet that owns this set.
     */
    private MboSetRemote reports() throws MXException, RemoteException
    {
        // The set must have an owner that has a REPORTLIST relationship.
        return getOwner().getMboSet("REPORTLIST");
    }
}
