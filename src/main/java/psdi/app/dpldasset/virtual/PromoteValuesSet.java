/*
 * Holds promotion values; each record is a PromoteValues, which can fill itself from the defaults
 * stored under a name and is then never saved.
 */
package psdi.app.dpldasset.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A set of promotion values.
 */
public class PromoteValuesSet extends MboSet
{
    public PromoteValuesSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new PromoteValues(ms);
    }
}
