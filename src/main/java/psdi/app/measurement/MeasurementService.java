package psdi.app.measurement;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The measurement service (MEASUREMENT): converts between units of measure with the factors of
 * the CONVERSION table.
 */
public class MeasurementService extends AppService implements MeasurementServiceRemote
{
    public MeasurementService(MXServer mxServer) throws RemoteException
    {
        super(mxServer);
    }

    /**
     * The factor that turns a value in the first unit into the second: 1 for the same unit,
     * the factor of CONVERSION, or the inverse of the factor given the other way; 0 where no
     * conversion is known.
     */
    public double getConversionFactor(UserInfo userInfo, String fromMeasureUnitId, String toMeasureUnitId) throws MXException, RemoteException
    {
        // The same unit gives 1 without a database read; case is ignored, so "ea" and "EA" match.
        if (fromMeasureUnitId.equalsIgnoreCase(toMeasureUnitId))
            return 1.0D;
        Connection con = getDBConnection(userInfo.getConnectionKey());
        // One statement serves both directions; lookupFactor rebinds its parameters each time.
        try (PreparedStatement ps = con.prepareStatement("select conversion from conversion where frommeasureunit = ? and tomeasureunit = ?"))
        {
            double factor = lookupFactor(ps, fromMeasureUnitId, toMeasureUnitId);
            // A stored factor of zero or below counts as missing, and the reverse row is tried. If
            // only DOZEN to EA = 12 is stored, EA to DOZEN gives 1/12, about 0.0833.
            if (factor > 0.0D)
                return factor;
            factor = lookupFactor(ps, toMeasureUnitId, fromMeasureUnitId);
            // 0 means no conversion is known; callers must check for it before multiplying.
            return factor > 0.0D ? 1.0D / factor : 0.0D;
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            // The connection is freed on every path: a factor found, none found, or an SQL
            // failure.
            freeDBConnection(userInfo.getConnectionKey());
        }
    }

    private static double lookupFactor(PreparedStatement ps, String from, String to) throws SQLException
    {
        ps.setString(1, from);
        ps.setString(2, to);
        try (ResultSet rs = ps.executeQuery())
        {
            return rs.next() ? rs.getDouble(1) : 0.0D;
        }
    }
}
