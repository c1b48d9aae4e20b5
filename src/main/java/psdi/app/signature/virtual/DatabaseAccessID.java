package psdi.app.signature.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A user's database access (DATABASEACCESS, in memory, under the user): the database user id
 * (DATABASEUSERID, the user's as it opens, kept in ORIGDBUSERID) and its new password, twice
 * (PASSWORD and PASSWORDCHECK). Its rules: an id of letters, digits and underscores that starts
 * with a letter, and a password typed the same twice, which a new id must have. Saving puts the
 * id on the user.
 */
public class DatabaseAccessID extends NonPersistentMbo implements DatabaseAccessIDRemote
{
    public DatabaseAccessID(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    public void add() throws MXException, RemoteException
    {
        super.add();
        MboRemote user = getOwner();
        if (user != null)
        {
            // Both start from the user's id, so dbUserToBeDropped is false until the id is
            // changed.
            setValue("databaseuserid", user.getString("databaseuserid"), NOACCESSCHECK);
            setValue("origdbuserid", user.getString("databaseuserid"), NOACCESSCHECK);
        }
    }

    public void clearDatabaseUserID() throws MXException, RemoteException
    {
        // ORIGDBUSERID is kept, so clearing marks the old database user to be dropped on save.
        setValueNull("databaseuserid", NOACCESSCHECK);
        setValueNull("password", NOACCESSCHECK);
        setValueNull("passwordcheck", NOACCESSCHECK);
    }

    /**
     * Whether the user's database user goes with this save: the user had one and the record
     * names another or none.
     */
    public boolean dbUserToBeDropped() throws MXException, RemoteException
    {
        // Compared ignoring case because the id is saved upper-case. Example: SCOTT to scott is no
        // drop, but SCOTT to empty is a drop.
        return !isNull("origdbuserid") && !getString("origdbuserid").equalsIgnoreCase(getString("databaseuserid"));
    }

    public void appValidate() throws MXException, RemoteException
    {
        super.appValidate();
        String id = getString("databaseuserid");
        // At most 30 characters: a letter and up to 29 more. An empty id passes and means no
        // database user.
        if (id.length() > 0 && !id.matches("[A-Za-z][A-Za-z0-9_]{0,29}"))
            throw new MXApplicationException("signature", "InvalidDatabaseUserID", new Object[] {id});
        // Checked even with no id, and two empty passwords match.
        if (!getString("password").equals(getString("passwordcheck")))
            throw new MXApplicationException("signature", "pwNoMatch");
        // Only a new id needs a password. Keeping the same id may leave the password empty.
        if (id.length() > 0 && !id.equalsIgnoreCase(getString("origdbuserid")) && isNull("password"))
            throw new MXApplicationException("signature", "DatabasePasswordRequired");
    }

    protected void save() throws MXException, RemoteException
    {
        super.save();
        MboRemote user = getOwner();
        // Without an owning user there is nothing to copy the id onto.
        if (user == null)
            return;
        if (isNull("databaseuserid"))
            user.setValueNull("databaseuserid", NOACCESSCHECK);
        else
            user.setValue("databaseuserid", getString("databaseuserid").toUpperCase(), NOACCESSCHECK);
    }
}
