package psdi.app.signature;

import java.sql.Connection;
import java.sql.PreparedStatement;

import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.server.DBManager;

/**
 * Rows that the signature tests start from.
 */
class SignatureTestData
{
    /**
     * Runs a statement with its parameters and commits it.
     */
    static void exec(String sql, Object... params) throws Exception
    {
        DBManager db = MboTestSupport.server().getDBManager();
        // The system connection is always handed back in finally, even when the statement fails.
        Connection con = db.getConnection(db.getSystemConnectionKey());
        try (PreparedStatement ps = con.prepareStatement(sql))
        {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            ps.executeUpdate();
            // Commits so the rows are visible to other connections.
            con.commit();
        }
        finally
        {
            db.freeConnection(db.getSystemConnectionKey());
        }
    }

    /**
     * A saved user of the id.
     */
    static void user(String userid) throws Exception
    {
        // The login id is the user id, and the key comes from maxseq.
        exec("insert into maxuser (maxuserid, userid, loginid, status) values (next value for maxseq, ?, ?, 'ACTIVE')", userid, userid);
    }

    /**
     * A saved group that authorizes the site, or no site where it is null.
     */
    static void group(String groupname, String siteid) throws Exception
    {
        // authallsites is 0, so the group authorizes only the sites listed in siteauth.
        exec("insert into maxgroup (maxgroupid, groupname, authallsites) values (next value for maxseq, ?, 0)", groupname);
        if (siteid != null)
            exec("insert into siteauth (groupname, siteid) values (?, ?)", groupname, siteid);
    }

    /**
     * A saved membership of the user in the group.
     */
    static void member(String groupname, String userid) throws Exception
    {
        exec("insert into groupuser (groupuserid, groupname, userid) values (next value for maxseq, ?, ?)", groupname, userid);
    }

    /**
     * The saved records of the object that the where clause selects.
     */
    static MboSetRemote saved(String objectName, String where) throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet(objectName);
        // An empty clause is used to select every record, as when counting all groups.
        set.setWhere(where);
        return set;
    }
}
