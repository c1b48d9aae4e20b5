package psdi.app.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.util.MXException;

/**
 * Rows that the tests of the usage line's destination fields start from.
 */
class UseLineTestData
{
	/**
	 * Runs a statement with its parameters and commits it.
	 */
	static void exec(String sql, Object... params) throws Exception
	{
		// Works on the system connection and commits itself, so the rows are seen by sets opened
		// afterwards.
		DBManager db = MboTestSupport.server().getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (PreparedStatement ps = con.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.executeUpdate();
			con.commit();
		}
		finally
		{
			// The connection is handed back even when the statement fails.
			db.freeConnection(db.getSystemConnectionKey());
		}
	}

	/**
	 * Saves a new record of the object with the values, given as attribute, value pairs.
	 */
	static void save(String objectName, Object... values) throws Exception
	{
		MboSetRemote set = MboTestSupport.getMboSet(objectName);
		MboRemote mbo = set.add();
		// Values come in attribute, value pairs; an odd count overruns the array.
		for (int i = 0; i < values.length; i += 2)
		{
			// Booleans are set as booleans, nulls leave the attribute unset, and any other value
			// must be a String or the cast fails.
			if (values[i + 1] instanceof Boolean)
				mbo.setValue((String) values[i], (Boolean) values[i + 1], 11L);
			else if (values[i + 1] != null)
				mbo.setValue((String) values[i], (String) values[i + 1], 11L);
		}
		set.save();
	}

	static void item(String itemnum, boolean rotating, String status) throws Exception
	{
		// Every item made here belongs to item set SET1.
		save("ITEM", "itemnum", itemnum, "itemsetid", "SET1", "rotating", rotating, "status", status);
	}

	static void location(String location, String siteid, String type, String status, String glaccount) throws Exception
	{
		save("LOCATIONS", "location", location, "siteid", siteid, "type", type, "status", status, "glaccount", glaccount);
	}

	/**
	 * A new issue line of a new usage of MAINSITE, of the item of SET1, made by the user.
	 */
	static MboRemote issueLine(UserInfo user, String invusenum, String itemnum) throws Exception
	{
		// The usage set is opened for the given user, so the line's checks run with that user's
		// sites.
		MboRemote use = MboTestSupport.server().getMboSet("INVUSE", user).add();
		use.setValue("invusenum", invusenum, 11L);
		use.setValue("siteid", "MAINSITE", 11L);
		use.setValue("usetype", "ISSUE", 11L);
		MboRemote line = use.getMboSet("INVUSELINE").add();
		line.setValue("usetype", "ISSUE", 11L);
		line.setValue("itemnum", itemnum, 11L);
		line.setValue("itemsetid", "SET1", 11L);
		return line;
	}

	static MboRemote issueLine(String invusenum, String itemnum) throws Exception
	{
		// Same line, made by the system user.
		return issueLine(MboTestSupport.systemUser(), invusenum, itemnum);
	}

	/**
	 * Catches any MXException, not only application errors, and checks its key.
	 */
	static void assertRefused(MboRemote mbo, String attribute, String value, String key) throws Exception
	{
		try
		{
			mbo.setValue(attribute, value);
			fail(value + " accepted");
		}
		catch (MXException e)
		{
			assertEquals(key, e.getErrorKey());
		}
	}
}
