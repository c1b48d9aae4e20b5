package psdi.app.configure;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * An attribute of an object of the database configuration (MAXATTRIBUTECFG). As for its object,
 * CHANGED tells what the next configuration run does with it (I add, R remove, Y change, N none).
 */
public class MaxAttributeCfg extends Mbo
{
    public MaxAttributeCfg(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    public void add() throws MXException, RemoteException
    {
        // Made under an object, the attribute takes that object's name; every new attribute is
        // marked to be added.
        MboRemote owner = getOwner();
        if (owner != null)
            setValue("objectname", owner.getString("objectname"), NOACCESSCHECK);
        setValue("changed", "I", NOACCESSCHECK);
    }

    protected void save() throws MXException, RemoteException
    {
        if (!toBeAdded() && !toBeDeleted() && isModified() && getString("changed").equals("N"))
            setValue("changed", "Y", NOACCESSCHECK);
    }

    /**
     * An attribute that is in the database is marked to be removed by the next run, not deleted.
     */
    public void delete(long accessModifier) throws MXException, RemoteException
    {
        // An attribute that exists only in the configuration is deleted outright, as the database
        // has nothing to remove.
        if (toBeAdded() || getString("changed").equals("I"))
        {
            super.delete(accessModifier);
            return;
        }
        setValue("changed", "R", NOACCESSCHECK);
    }

    public void undelete() throws MXException, RemoteException
    {
        super.undelete();
        // Only an R mark is taken back.
        if (getString("changed").equals("R"))
            setValue("changed", "N", NOACCESSCHECK);
    }
}
