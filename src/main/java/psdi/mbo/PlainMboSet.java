package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * The set of an object whose records have no rules beyond those of their field classes: the
 * records the common field classes work on and read (MAXATTRIBUTE.CLASSNAME), stored where the
 * object has a table and kept in memory where it has none.
 */
public class PlainMboSet extends MboSet
{
    /**
     * Records of this set take no class of their own; only their field classes add rules.
     */
    public PlainMboSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Every record is a plain Mbo, so no record rule runs beyond what the field classes do.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Mbo(ms);
    }
}
