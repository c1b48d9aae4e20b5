package psdi.app.kpi;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetData;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

/**
 * The values that KPIs had when they were run (KPIHISTORY), read for a KPI's trend graph.
 */
public class KPIHistorySet extends MboSet implements KPIHistorySetRemote
{
    /**
     * Filled by getKPIHistory and read afterwards by the getters; they start at null and 0.
     */
    private Date latestDate = null;
    private double highest = 0.0D;
    private double lowest = 0.0D;

    public KPIHistorySet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Mbo(ms);
    }

    /**
     * The values of the KPI in date order, from and to the dates given or, without them, over
     * the range back from the KPI's latest value; null when the KPI has no values. The latest
     * date, highest and lowest value of the values read are kept.
     */
    public MboSetData getKPIHistory(long kpiId, String range, Date from, Date to) throws MXException, RemoteException
    {
        SqlFormat sqf = new SqlFormat("kpimainid = :1");
        sqf.setLong(1, kpiId);
        setWhere(sqf.format());
        // Newest first, so record 0 is the latest value.
        setOrderBy("recordedon desc");
        reset();
        MboRemote latest = getMbo(0);
        if (latest == null)
            return null;
        // Without both dates, the range runs back from the latest value, not from today.
        if (from == null || to == null)
        {
            // back from the latest value, which stays in whatever the precision of its time
            sqf = new SqlFormat("kpimainid = :1 and recordedon >= :2");
            sqf.setTimestamp(2, KPIUtil.calendarEndDate(range, latest.getDate("recordedon"), null));
        }
        else
        {
            sqf = new SqlFormat("kpimainid = :1 and recordedon >= :2 and recordedon <= :3");
            sqf.setTimestamp(2, from);
            sqf.setTimestamp(3, to);
        }
        sqf.setLong(1, kpiId);
        setWhere(sqf.format());
        setOrderBy("recordedon");
        reset();
        int count = count();
        latestDate = null;
        // Ordered by recordedon ascending, so the last value read sets latestDate.
        for (int i = 0; i < count; i++)
        {
            MboRemote value = getMbo(i);
            double v = value.getDouble("kpivalue");
            // The first value seeds both bounds, so all-negative values work: -3 and -1 give
            // highest -1, lowest -3.
            if (i == 0 || v > highest)
                highest = v;
            if (i == 0 || v < lowest)
                lowest = v;
            latestDate = value.getDate("recordedon");
        }
        // None when the dates leave out every value.
        if (count == 0)
            return null;
        return new MboSetData(this, 0, count, new String[] {"kpivalue", "recordedon"});
    }

    public Date getLatestDate()
    {
        return latestDate;
    }

    public double highestKPIValue()
    {
        return highest;
    }

    public double lowestKPIValue()
    {
        return lowest;
    }
}
