/*
 * Set of group memberships, whose factory builds each row it fetches or adds as a GroupUser.
 */
package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The set of memberships of users in security groups.
 */
public class GroupUserSet extends MboSet
{
    public GroupUserSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * MboSet calls this for each row it creates, passing this set as owner.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new GroupUser(ms);
    }
}
