package psdi.app.currency;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import psdi.security.ConnectionKey;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The currency service: an organization's base currency (ORGANIZATION.BASECURRENCY1) and the
 * exchange rates between currencies (EXCHANGE), each valid in an organization from its active
 * date up to its expiry date.
 */
public class CurrencyService extends AppService implements CurrencyServiceRemote
{
    public CurrencyService(MXServer mxServer) throws RemoteException
    {
        super(mxServer);
    }

    public String getBaseCurrency1(String orgId, UserInfo userInfo) throws MXException, RemoteException
    {
        // Null when no organization has the id.
        return query("select basecurrency1 from organization where orgid = ?", orgId);
    }

    /**
     * The same currency gives 1. Otherwise the rate of the latest EXCHANGE row active on the
     * date; where only the opposite direction is kept, its inverse; else 0.
     */
    public double getCurrencyExchangeRate(UserInfo userInfo, String currencyCodeFrom, String currencyCodeTo, Date asOf, String orgId)
        throws MXException, RemoteException
    {
        // A missing currency code gives 0, the same as an unknown rate.
        if (currencyCodeFrom == null || currencyCodeTo == null)
            return 0.0D;
        // Codes are compared ignoring case, so "usd" to "USD" gives 1.
        if (currencyCodeFrom.equalsIgnoreCase(currencyCodeTo))
            return 1.0D;
        String sql = "select exchangerate from exchange where currencycode = ? and currencycodeto = ? and orgid = ?"
            + " and activedate <= ? and (expiredate is null or expiredate >= ?) order by activedate desc";
        String rate = query(sql, currencyCodeFrom, currencyCodeTo, orgId, asOf, asOf);
        if (rate != null)
            return Double.parseDouble(rate);
        // If only EUR to USD at 1.25 is kept, USD to EUR gives 1 / 1.25 = 0.8.
        String inverse = query(sql, currencyCodeTo, currencyCodeFrom, orgId, asOf, asOf);
        // A stored inverse rate of 0 is not divided by; it gives 0.
        if (inverse != null && Double.parseDouble(inverse) != 0.0D)
            return 1.0D / Double.parseDouble(inverse);
        return 0.0D;
    }

    /**
     * The first column of the first row that the statement finds with the values, or null.
     */
    private String query(String sql, Object... values) throws MXException, RemoteException
    {
        ConnectionKey key = getMXServer().getDBManager().getSystemConnectionKey();
        Connection con = getDBConnection(key);
        try (PreparedStatement ps = con.prepareStatement(sql))
        {
            for (int i = 0; i < values.length; i++)
                ps.setObject(i + 1, values[i] instanceof Date ? new Timestamp(((Date)values[i]).getTime()) : values[i]);
            try (ResultSet rs = ps.executeQuery())
            {
                // Only the first row counts, which with the ordering above is the latest rate.
                return rs.next() ? rs.getString(1) : null;
            }
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            // The connection is freed in every case, also when the statement fails.
            freeDBConnection(key);
        }
    }
}
