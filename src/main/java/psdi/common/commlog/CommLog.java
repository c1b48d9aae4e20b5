package psdi.common.commlog;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * A communication about a record: a new one names the record it was made under (its object and
 * unique id), its date and the user who made it.
 */
public class CommLog extends Mbo
{
    public CommLog(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * A new communication is stamped with its owner, the server's date and the current user,
     * without access checks, validation or field actions.
     */
    public void add() throws MXException, RemoteException
    {
        super.add();
        MboRemote owner = getOwner();
        // Added outside an owner, the record leaves OWNERTABLE and OWNERID unset.
        if (owner != null)
        {
            setValue("ownertable", owner.getName(), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
            setValue("ownerid", owner.getUniqueIDValue(), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        }
        setValue("createdate", MXServer.getMXServer().getDate(), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        setValue("createby", getUserInfo().getUserName(), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }
}
