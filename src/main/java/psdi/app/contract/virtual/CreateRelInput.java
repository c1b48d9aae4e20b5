package psdi.app.contract.virtual;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The numbers (PONUM, RFQNUM) that a release purchase order or a request for quotation made from
 * a contract's lines takes; in memory only.
 */
public class CreateRelInput extends Mbo implements CreateRelInputRemote
{
	public CreateRelInput(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * The next purchase order number: one more than the greatest numeric one, or than the last
	 * one handed out.
	 */
	public void setPOAutoKey() throws MXException, RemoteException
	{
		setValue("ponum", nextNumber("PO", "ponum"), NOACCESSCHECK);
	}

	/**
	 * The next request for quotation number: one more than the greatest numeric one, or than the
	 * last one handed out.
	 */
	public void setRFQAutoKey() throws MXException, RemoteException
	{
		setValue("rfqnum", nextNumber("RFQ", "rfqnum"), NOACCESSCHECK);
	}

	private String nextNumber(String objectName, String attribute) throws MXException, RemoteException
	{
		MboSetRemote set = MXServer.getMXServer().getMboSet(objectName, getUserInfo());
		long max = 1000;
		MboRemote mbo;
		for (int i = 0; (mbo = set.getMbo(i)) != null; i++)
		{
			String value = mbo.getString(attribute);
			if (value.matches("\\d{1,18}"))
				max = Math.max(max, Long.parseLong(value));
		}
		return Long.toString(takeNumber(attribute.toUpperCase(), max + 1));
	}

	// the number, or the seed of the attribute's AUTOKEY where another user was handed that number
	// already; the seed is moved past it in a transaction of its own, so that no two users get one
	private static synchronized long takeNumber(String autokeyName, long number) throws MXException, RemoteException
	{
		DBManager db = MXServer.getMXServer().getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try
		{
			try (PreparedStatement ps = con.prepareStatement("select seed from autokey where autokeyname = ? for update"))
			{
				ps.setString(1, autokeyName);
				try (ResultSet rs = ps.executeQuery())
				{
					if (!rs.next())
						throw new MXApplicationException("system", "noautokey", new Object[] {autokeyName});
					number = Math.max(number, rs.getLong(1));
				}
			}
			try (PreparedStatement ps = con.prepareStatement("update autokey set seed = ? where autokeyname = ?"))
			{
				ps.setLong(1, number + 1);
				ps.setString(2, autokeyName);
				ps.executeUpdate();
			}
			if (!con.getAutoCommit())
				con.commit();
			return number;
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", e);
		}
		finally
		{
			db.freeConnection(db.getSystemConnectionKey());
		}
	}
}
