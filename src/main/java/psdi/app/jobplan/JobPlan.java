package psdi.app.jobplan;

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
 * A job plan: the tasks, labor and materials of a kind of work.
 */
public class JobPlan extends Mbo implements JobPlanRemote
{
	public JobPlan(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	/**
	 * Numbers the job plan with the next key of AUTOKEY JPNUM, its prefix followed by its seed;
	 * the seed is moved on in a transaction of its own, so that no two job plans get one key.
	 */
	public void generateAutoKey() throws MXException, RemoteException
	{
		DBManager db = MXServer.getMXServer().getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try
		{
			String key;
			try (PreparedStatement ps = con.prepareStatement("select prefix, seed from autokey where autokeyname = ? for update"))
			{
				ps.setString(1, "JPNUM");
				try (ResultSet rs = ps.executeQuery())
				{
					if (!rs.next())
						throw new MXApplicationException("system", "noautokey", new Object[] {"JPNUM"});
					key = (rs.getString(1) == null ? "" : rs.getString(1)) + rs.getLong(2);
				}
			}
			try (PreparedStatement ps = con.prepareStatement("update autokey set seed = seed + 1 where autokeyname = ?"))
			{
				ps.setString(1, "JPNUM");
				ps.executeUpdate();
			}
			if (!con.getAutoCommit())
				con.commit();
			setValue("jpnum", key, 11L);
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

	/**
	 * Makes the next revision of the job plan (PLUSCREVNUM one higher), a draft with the plan's
	 * number and description, or the one given, and saves it; only the latest revision of a plan
	 * that is active can be revised.
	 */
	public MboRemote revise(String description) throws MXException, RemoteException
	{
		if (!"ACTIVE".equals(getTranslator().toInternalStringNoException("JOBPLANSTATUS", getString("status"))))
			throw new MXApplicationException("jobplan", "reviseNotActive", new Object[] {getString("jpnum"), getString("status")});
		MboSetRemote later = getMboSet("$laterrevisions", "JOBPLAN", "jpnum = :jpnum and pluscrevnum > :pluscrevnum");
		if (!later.isEmpty())
			throw new MXApplicationException("jobplan", "reviseNotLatest", new Object[] {getString("jpnum"), Integer.toString(getInt("pluscrevnum"))});
		MboSetRemote plans = getThisMboSet();
		MboRemote revision = plans.add();
		revision.setValue("jpnum", getString("jpnum"), NOACCESSCHECK);
		revision.setValue("description", description == null ? getString("description") : description, NOACCESSCHECK);
		revision.setValue("pluscrevnum", getInt("pluscrevnum") + 1, NOACCESSCHECK);
		revision.setValue("status", getTranslator().toExternalDefaultValue("JOBPLANSTATUS", "DRAFT", this), NOACCESSCHECK);
		plans.save();
		return revision;
	}
}
