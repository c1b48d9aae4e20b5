package psdi.app.sla;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A service level agreement applied to a record (SLARECORDS): the agreement (SLANUM) and the
 * record, by its object (OWNERTABLE) and unique id (OWNERID). The agreement must be active, and
 * is applied to a record once.
 */
public class SLARecords extends Mbo
{
    /**
     * Has no rules of its own; the record's rules are in add and appValidate.
     */
    public SLARecords(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Runs after super.add so the owner's key is set on top of the defaults. Without an owner,
     * OWNERTABLE and OWNERID are left as the defaults give them.
     */
    public void add() throws MXException, RemoteException
    {
        super.add();
        MboRemote owner = getOwner();
        if (owner != null)
        {
            setValue("ownertable", owner.getName(), NOACCESSCHECK);
            setValue("ownerid", owner.getUniqueIDValue(), NOACCESSCHECK);
        }
    }

    public void appValidate() throws MXException, RemoteException
    {
        super.appValidate();
        // An agreement that is missing is rejected just as one that is not ACTIVE is. The status
        // is compared ignoring case.
        MboRemote sla = getMboSet("SLA").getMbo(0);
        if (sla == null || !sla.getString("status").equalsIgnoreCase("ACTIVE"))
            throw new MXApplicationException("sla", "slaNotActive", new Object[] {getString("slanum")});
        // Checks only the records of this set, and skips this record and those marked for
        // deletion. Deleting an agreement and adding it again in one save is therefore allowed.
        MboSetRemote applied = getThisMboSet();
        MboRemote other;
        for (int i = 0; (other = applied.getMbo(i)) != null; i++)
        {
            if (other != this && !other.toBeDeleted() && other.getString("slanum").equalsIgnoreCase(getString("slanum")))
                throw new MXApplicationException("sla", "slaAlreadyApplied", new Object[] {getString("slanum")});
        }
    }
}
