package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

/**
 * A security group (MAXGROUP): the users in it (GROUPUSER) get what the group is granted.
 */
public class MaxGroup extends Mbo implements MboRemote
{
    public MaxGroup(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Whether the login user may add users to this group and take them out of it: the user
     * holds a reassign authorization (GRPREASSIGNAUTH) for the group.
     */
    public boolean canMaintainUsers() throws MXException, RemoteException
    {
        // :groupname is taken from this group and :1 is bound to the login user's name.
        SqlFormat sqf = new SqlFormat(this, "groupname = :groupname and userid = :1");
        sqf.setObject(1, "GRPREASSIGNAUTH", "USERID", getUserInfo().getUserName());
        return !getMboSet("$canMaintainUsers", "GRPREASSIGNAUTH", sqf.format()).isEmpty();
    }
}
