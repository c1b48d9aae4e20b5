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
        // A login id that is already set is never overwritten, and a user with no id gets none.
        if (isNull("loginid") && !isNull("userid"))
            setValue("loginid", getString("userid"), NOACCESSCHECK);
    }

    /**
     * Whether this new user was made from another user: it then brings memberships of its own,
     * not saved yet.
     */
    public boolean userWasDuplicated() throws MXException, RemoteException
    {
        // Only a new user can be a duplicate.
        if (!toBeAdded())
            return false;
        MboSetRemote memberships = getMboSet("GROUPUSER");
        MboRemote membership;
        for (int i = 0; (membership = memberships.getMbo(i)) != null; i++)
        {
            // Any unsaved membership counts, so calling addGroupUser first on a new user makes
            // this true as well.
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
        // With no such group configured, the user's memberships are left as they are.
        if (everyone == null)
            return;
        MboSetRemote memberships = getMboSet("GROUPUSER");
        MboRemote membership;
        for (int i = 0; (membership = memberships.getMbo(i)) != null; i++)
        {
            // A membership that is marked for deletion does not count, so a new one is added in
            // its place.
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
        // Writes one row per group that lacks one for this user; rerunning it adds no duplicates.
        try (PreparedStatement ps = con.prepareStatement("insert into grpreassignauth (groupname, userid)"
            + " select g.groupname, ? from maxgroup g where not exists"
            + " (select 1 from grpreassignauth a where a.groupname = g.groupname and a.userid = ?)"))
        {
            // The same user id is both the value inserted and the one the not-exists check
            // compares with.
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
            // The connection is given back whether the insert worked or failed.
            getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
        }
    }

    /**
     * Refuses to delete the signed-in user or the server's administrator (mxe.adminuserid).
     */
    public void maxUserCanDelete() throws MXException, RemoteException
    {
        String userId = getString("userid");
        String admin = psdi.server.MXServer.getMXServer().getProperty("mxe.adminuserid");
        // Both comparisons ignore case; with no administrator property set, only the signed-in
        // user is refused.
        if (userId.equalsIgnoreCase(getUserInfo().getUserName()) || userId.equalsIgnoreCase(admin))
            throw new psdi.util.MXApplicationException("signature", "cannotDeleteUser", new Object[] {userId});
    }

    /**
     * Deletes the user as users are deleted: the record stays, with the status DELETED, and its
     * group memberships go but that of the group every user is in.
     */
    public boolean deleteThisUser() throws MXException, RemoteException
    {
        setValue("status", "DELETED", NOACCESSCHECK);
        String everyone = ((SignatureService)getMboServer()).getEveryoneGroup(getUserInfo());
        MboSetRemote memberships = getMboSet("GROUPUSER");
        // Memberships are marked for deletion, not removed from the set, so counting up by index
        // passes over each one once.
        for (int i = 0; memberships.getMbo(i) != null; i++)
            if (!memberships.getMbo(i).getString("groupname").equalsIgnoreCase(everyone))
                memberships.getMbo(i).delete();
        return true;
    }

    /**
     * Values kept per dialog id in lower case; reopening a dialog replaces what it kept.
     */
    private final java.util.Map<String, java.util.Map<String, String>> dialogValues = new java.util.HashMap<String, java.util.Map<String, String>>();

    /**
     * Keeps the user's values as the dialog opens on them, for a cancel to bring back.
     */
    public void openMainRecordDialog(String dialogId) throws MXException, RemoteException
    {
        java.util.Map<String, String> values = new java.util.HashMap<String, String>();
        for (psdi.mbo.MboValueInfo info : java.util.Collections.list(getThisMboSet().getMboSetInfo().getMboValuesInfo()))
            values.put(info.getName(), getString(info.getName()));
        // Lower case, so the cancel finds the values whatever case it passes.
        dialogValues.put(dialogId.toLowerCase(), values);
    }

    /**
     * Brings back the values that the dialog's opening kept.
     */
    public void cancelMainRecordDialog(String dialogId) throws MXException, RemoteException
    {
        // Removed, so a second cancel, or one for a dialog never opened, does nothing.
        java.util.Map<String, String> values = dialogValues.remove(dialogId.toLowerCase());
        if (values == null)
            return;
        for (java.util.Map.Entry<String, String> e : values.entrySet())
        {
            // Only changed values are set back, and without validation or actions, so a cancel
            // does not set off the field logic.
            if (!e.getValue().equals(getString(e.getKey())))
                setValue(e.getKey(), e.getValue(), NOACCESSCHECK | psdi.mbo.MboConstants.NOVALIDATION_AND_NOACTION);
        }
    }

    /**
     * A new password of ten letters and digits, typed in twice for the user (PASSWORDINPUT and
     * PASSWORDCHECK).
     */
    public void generatePassword() throws MXException, RemoteException
    {
        // 56 characters: letters and digits that are easily confused (0, 1, O, I, l, o) are left
        // out, so ten picks give 56^10 passwords.
        String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        // SecureRandom, since the password must not be guessable from earlier ones.
        java.security.SecureRandom random = new java.security.SecureRandom();
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 10; i++)
            password.append(chars.charAt(random.nextInt(chars.length())));
        setValue("passwordinput", password.toString(), NOACCESSCHECK);
        setValue("passwordcheck", password.toString(), NOACCESSCHECK);
    }

    /**
     * Clearing both fields keeps a later save from hashing the same password again.
     */
    public void clearGenPswdInfo() throws MXException, RemoteException
    {
        setValueNull("passwordinput", NOACCESSCHECK);
        setValueNull("passwordcheck", NOACCESSCHECK);
    }

    /**
     * A new password typed in (PASSWORDINPUT) must be typed the same twice.
     */
    public void appValidate() throws MXException, RemoteException
    {
        super.appValidate();
        // With no new password typed in, nothing is checked.
        if (!isNull("passwordinput") && !getString("passwordinput").equals(getString("passwordcheck")))
            throw new psdi.util.MXApplicationException("signature", "pwNoMatch");
    }

    /**
     * Keeps the hash of a new password typed in; it expires at once where FORCEEXPIRATION asks.
     */
    protected void save() throws MXException, RemoteException
    {
        super.save();
        if (isNull("passwordinput"))
            return;
        // Only the hash is kept in PASSWORD.
        setValue("password", psdi.util.MXSession.hash(getString("passwordinput")), NOACCESSCHECK);
        if (getBoolean("forceexpiration"))
            setValue("pwexpiration", psdi.server.MXServer.getMXServer().getDate(), NOACCESSCHECK);
        else
            setValueNull("pwexpiration", NOACCESSCHECK);
        // The typed password is cleared once its hash is set.
        clearGenPswdInfo();
    }
}
