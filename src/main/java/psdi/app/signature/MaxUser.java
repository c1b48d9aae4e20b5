package psdi.app.signature;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * A user of the program (MAXUSER): the login id that the user signs in with, the person behind
 * the user, and the security groups the user belongs to (GROUPUSER).
 */
public class MaxUser extends Mbo implements MaxUserRemote
{
    public MaxUser(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Adds to the set a person of the id, active or inactive (PERSONSTATUS).
     */
    public void createPersonMbo(String personId, MboSetRemote personSet, boolean active) throws MXException, RemoteException
    {
        MboRemote person = personSet.add();
        person.setValue("personid", personId, NOACCESSCHECK);
        person.setValue("status", active ? "!ACTIVE!" : "!INACTIVE!", NOACCESSCHECK);
    }

    /**
     * Gives the user the user id as login id where it has none.
     */
    public void setLoginIdDefault() throws MXException, RemoteException
    {
        if (isNull("loginid") && !isNull("userid"))
            setValue("loginid", getString("userid"), NOACCESSCHECK);
    }

    /**
     * Whether this new user was made from another user: it then brings memberships of its own,
     * not saved yet.
     */
    public boolean userWasDuplicated() throws MXException, RemoteException
    {
        if (!toBeAdded())
            return false;
        MboSetRemote memberships = getMboSet("GROUPUSER");
        MboRemote membership;
        for (int i = 0; (membership = memberships.getMbo(i)) != null; i++)
        {
            if (membership.toBeAdded())
                return true;
        }
        return false;
    }

    /**
     * Puts the user in the group that every user belongs to (SignatureService.getEveryoneGroup),
     * unless the user is in it already or no such group is set.
     */
    public void addGroupUser() throws MXException, RemoteException
    {
        String everyone = ((SignatureService)getMboServer()).getEveryoneGroup(getUserInfo());
        if (everyone == null)
            return;
        MboSetRemote memberships = getMboSet("GROUPUSER");
        MboRemote membership;
        for (int i = 0; (membership = memberships.getMbo(i)) != null; i++)
        {
            if (membership.getString("groupname").equalsIgnoreCase(everyone) && !membership.toBeDeleted())
                return;
        }
        memberships.add().setValue("groupname", everyone, NOACCESSCHECK);
    }

    /**
     * Forgets the user's groups as read (PROFILEHIERARCHY), so that they are read again after
     * the user's memberships changed.
     */
    public void clearUserProfileHierarchySet() throws MXException, RemoteException
    {
        getMboSet("PROFILEHIERARCHY").reset();
    }

    /**
     * Gives the user a reassign authorization (GRPREASSIGNAUTH) for every security group that
     * the user holds none for yet: a user who may insert users places them in groups. The rows
     * are written on the user's connection, so that they are committed or rolled back with the
     * save whose checks call this.
     */
    public void addGrpReassignAuthForUserInsert() throws MXException, RemoteException
    {
        Connection con = getMboServer().getDBConnection(getUserInfo().getConnectionKey());
        try (PreparedStatement ps = con.prepareStatement("insert into grpreassignauth (groupname, userid)"
            + " select g.groupname, ? from maxgroup g where not exists"
            + " (select 1 from grpreassignauth a where a.groupname = g.groupname and a.userid = ?)"))
        {
            ps.setString(1, getString("userid"));
            ps.setString(2, getString("userid"));
            ps.executeUpdate();
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
        }
    }
}
