package psdi.app.kpi;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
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
        if (isNull("selectstmt"))
            throw new MXApplicationException("kpi", "noselectstmt", new Object[] {getString("kpiname")});
        double value;
        Connection con = getMboServer().getDBConnection(getUserInfo().getConnectionKey());
        try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery(getString("selectstmt")))
        {
            value = rs.next() ? rs.getDouble(1) : 0.0D;
        }
        catch (SQLException e)
        {
            throw new MXApplicationException("kpi", "selectfailed", new Object[] {getString("kpiname"), e.getMessage()}, e);
        }
        finally
        {
            getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
        }
        String lastValue = getString("kpivalue");
        double last = getDouble("kpivalue");
        if (!isNull("kpivalue"))
            setValue("lastkpivalue", last, NOACCESSCHECK);
        setValue("kpivalue", value, NOACCESSCHECK);
        setValue("variance", KPIUtil.getVariance(value, getDouble("target")), NOACCESSCHECK);
        setValue("status", KPIUtil.getStatus(value, getDouble("cautionmin"), getDouble("cautionmax")), NOACCESSCHECK);
        setValue("trend", KPIUtil.getTrend(value, last, lastValue), NOACCESSCHECK);
        setValue("lastupdated", MXServer.getMXServer().getDate(), NOACCESSCHECK);
    }

    Hashtable getInfo() throws MXException
    {
        Hashtable info = new Hashtable();
        for (String attribute : KPISet.INFO_ATTRIBUTES)
            info.put(attribute, getString(attribute));
        return info;
    }
}
