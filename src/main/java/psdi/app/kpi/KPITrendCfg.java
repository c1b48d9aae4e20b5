package psdi.app.kpi;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The trend graph settings of a KPI (KPITRENDCFG): the range it covers, the dates of a custom
 * range and the KPIs drawn with it (COMPKPIS, their names separated by commas).
 */
public class KPITrendCfg extends Mbo implements KPITrendCfgRemote
{
    // the most KPIs that a trend graph compares with its own
    static final int MAX_COMPARED = 8;

    public KPITrendCfg(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * New settings belong to the KPI they are made under.
     */
    public void add() throws MXException, RemoteException
    {
        // Needs an owner holding kpiname.
        setValue("kpiname", getOwner().getString("kpiname"), NOACCESSCHECK);
    }

    boolean isCustomRange() throws MXException
    {
        String range = getString("trendrange");
        // Only these four units mark a custom range; any other value, such as 3MONTHS, runs back
        // from the latest value.
        return range.equals("DAYS") || range.equals("WEEKS") || range.equals("MONTHS") || range.equals("YEARS");
    }

    /**
     * The selected KPIs of the set become the KPIs compared; at most eight.
     */
    public void setKPIsForComparision(MboSetRemote kpis) throws MXException, RemoteException
    {
        Vector selection = kpis.getSelection();
        // Checked before anything changes, so too many picks leave compkpis as it was.
        if (selection.size() > MAX_COMPARED)
            throw new MXApplicationException("kpi", "numberofkpis");
        StringBuilder names = new StringBuilder();
        // Joined in selection order with commas and no spaces.
        for (Object kpi : selection)
        {
            if (names.length() > 0)
                names.append(',');
            names.append(((MboRemote)kpi).getString("kpiname"));
        }
        setValue("compkpis", names.toString(), NOACCESSCHECK);
    }
}
