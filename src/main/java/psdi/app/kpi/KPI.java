package psdi.app.kpi;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A key performance indicator: its select statement gives its value, which is measured
 * against its target and caution range.
 */
public class KPI extends Mbo implements KPIRemote
{
    public KPI(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Runs the KPI's select statement and keeps its first value as the KPI's value; the value
     * before it becomes the last value, and the variance, status and trend follow from them.
     */
    public void run() throws MXException, RemoteException
    {
        // Fails before any connection is taken when there is no statement.
        if (isNull("selectstmt"))
            throw new MXApplicationException("kpi", "noselectstmt", new Object[] {getString("kpiname")});
        double value;
        Connection con = getMboServer().getDBConnection(getUserInfo().getConnectionKey());
        // The stored statement runs as written, on the user's connection.
        try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery(getString("selectstmt")))
        {
            // Only the first column of the first row counts; no rows gives 0.
            value = rs.next() ? rs.getDouble(1) : 0.0D;
        }
        catch (SQLException e)
        {
            // The database message is passed on in the error.
            throw new MXApplicationException("kpi", "selectfailed", new Object[] {getString("kpiname"), e.getMessage()}, e);
        }
        finally
        {
            // Freed also when the statement fails.
            getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
        }
        // Read before kpivalue is overwritten; the trend needs both the old text and the old
        // number.
        String lastValue = getString("kpivalue");
        double last = getDouble("kpivalue");
        // On a first run, lastkpivalue is left as it was.
        if (!isNull("kpivalue"))
            setValue("lastkpivalue", last, NOACCESSCHECK);
        setValue("kpivalue", value, NOACCESSCHECK);
        setValue("variance", KPIUtil.getVariance(value, getDouble("target")), NOACCESSCHECK);
        setValue("status", KPIUtil.getStatus(value, getDouble("cautionmin"), getDouble("cautionmax")), NOACCESSCHECK);
        setValue("trend", KPIUtil.getTrend(value, last, lastValue), NOACCESSCHECK);
        setValue("lastupdated", MXServer.getMXServer().getDate(), NOACCESSCHECK);
        // Each run adds one history row, linked by this KPI's unique id and stamped with
        // lastupdated.
        MboRemote history = getMboSet("KPIHISTORY").add();
        history.setValue("kpimainid", getUniqueIDValue(), NOACCESSCHECK);
        history.setValue("kpiname", getString("kpiname"), NOACCESSCHECK);
        history.setValue("kpivalue", value, NOACCESSCHECK);
        history.setValue("recordedon", getDate("lastupdated"), NOACCESSCHECK);
    }

    public boolean isNew()
    {
        // True only for a record not yet saved.
        return toBeAdded();
    }

    /**
     * The KPI's values, as kpiInfo of the set gives them for one KPI.
     */
    public Vector kpiInfo() throws MXException
    {
        Vector info = new Vector();
        info.addElement(getInfo());
        return info;
    }

    // the trend settings of the KPI (KPI_TREND), or null without them
    private KPITrendCfg trendCfg() throws MXException, RemoteException
    {
        // Only the first settings row is used.
        return (KPITrendCfg)getMboSet("KPI_TREND").getMbo(0);
    }

    /**
     * This KPI, then the KPIs chosen to be drawn with it in its trend graph.
     */
    public ArrayList getComparisionKPIs() throws MXException, RemoteException
    {
        ArrayList kpis = new ArrayList();
        kpis.add(this);
        KPITrendCfg cfg = trendCfg();
        if (cfg == null || cfg.isNull("compkpis"))
            return kpis;
        MboSetRemote others = getMboSet("$compkpis", "KPIMAIN");
        // Names are trimmed. A name with no KPI, or one naming this KPI, is skipped; a repeated
        // name is added again.
        for (String name : cfg.getString("compkpis").split(","))
        {
            SqlFormat sqf = new SqlFormat(this, "kpiname = :1");
            sqf.setString(1, name.trim());
            // One query per name, reusing the same set.
            others.setWhere(sqf.format());
            others.reset();
            MboRemote kpi = others.getMbo(0);
            if (kpi != null && kpi.getUniqueIDValue() != getUniqueIDValue())
                kpis.add(kpi);
        }
        return kpis;
    }

    /**
     * The first (from) or last date of a custom trend range; null when the range is not custom.
     */
    public Date getCustomDates(boolean from) throws MXException, RemoteException
    {
        KPITrendCfg cfg = trendCfg();
        if (cfg == null || !cfg.isCustomRange())
            return null;
        return cfg.getDate(from ? "fromdate" : "todate");
    }

    /**
     * The range that the trend graph covers: a range back from the latest value (3MONTHS when
     * none is set) or, for a custom range, DAYS, WEEKS, MONTHS or YEARS.
     */
    public String getTrendRange() throws MXException, RemoteException
    {
        KPITrendCfg cfg = trendCfg();
        if (cfg == null || cfg.isNull("trendrange"))
            return "3MONTHS";
        return cfg.getString("trendrange");
    }

    /**
     * A custom range needs both dates, the first before the last, and spans at least two of
     * its units.
     */
    public void validateTrendInfo() throws MXException, RemoteException
    {
        KPITrendCfg cfg = trendCfg();
        if (cfg == null || !cfg.isCustomRange())
            return;
        Date from = cfg.getDate("fromdate");
        Date to = cfg.getDate("todate");
        // Equal dates are rejected too.
        if (from == null || to == null || !from.before(to))
            throw new MXApplicationException("kpi", "invalidcustomrange");
        KPIUtil.validateCustomRange(from, to, cfg.getString("trendrange"));
    }

    Hashtable getInfo() throws MXException
    {
        Hashtable info = new Hashtable();
        // Every value as a string, keyed by attribute name.
        for (String attribute : KPISet.INFO_ATTRIBUTES)
            info.put(attribute, getString(attribute));
        return info;
    }
}
