/*
 * Makes the set of relation types. The framework calls getMboInstance for each row it loads or
 * adds, and each row becomes a Relation.
 */
package psdi.app.relation;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A set of relation type records.
 */
public class RelationSet extends MboSet
{
    public RelationSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Relation(ms);
    }
}
