package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

/**
 * The set of users of the program (MAXUSER).
 */
public class MaxUserSet extends MboSet implements MaxUserSetRemote
{
    public MaxUserSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new MaxUser(ms);
    }

    /**
     * The where clause on MAXGROUP of the groups whose memberships the login user may manage:
     * empty, for no restriction, where a group of the login user authorizes all sites; else the
     * groups that do not authorize all sites and authorize no site that the login user's
     * groups do not.
     */
    public String getMaxGroupAdminWhereMain() throws MXException, RemoteException
    {
        // :1 is the login user; one all-sites group of theirs lifts the restriction.
        SqlFormat sqf = new SqlFormat(getUserInfo(), "authallsites = 1 and groupname in (select groupname from groupuser where userid = :1)");
        sqf.setObject(1, "GROUPUSER", "USERID", getUserInfo().getUserName());
        MboSetRemote allSiteGroups = getMboServer().getMboSet("MAXGROUP", getUserInfo());
        allSiteGroups.setWhere(sqf.format());
        if (!allSiteGroups.isEmpty())
            return "";
        // Matches groups with no site authorization outside those of the login user's groups; a
        // group with no site authorization at all matches too.
        SqlFormat restriction = new SqlFormat(getUserInfo(), "authallsites = 0 and not exists (select 1 from siteauth sa"
            + " where sa.groupname = maxgroup.groupname and sa.siteid not in (select sa2.siteid from siteauth sa2, groupuser gu"
            + " where sa2.groupname = gu.groupname and gu.userid = :1))");
        restriction.setObject(1, "GROUPUSER", "USERID", getUserInfo().getUserName());
        return restriction.format();
    }
}
