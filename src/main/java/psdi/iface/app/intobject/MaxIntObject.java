package psdi.iface.app.intobject;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * An object structure (MAXINTOBJECT): the owner whose usewith and configurable values the rows
 * of its objects and attributes consult.
 */
public class MaxIntObject extends Mbo
{
    /**
     * No rules of its own; the rows of its objects and attributes read its values.
     */
    public MaxIntObject(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
