package psdi.app.relation;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A relation type (RELATION): what asset and location relations of its kind mean, what they
 * are used with and whether they are linear references.
 */
public class Relation extends Mbo implements RelationRemote
{
    /**
     * A relation type has no logic of its own beyond Mbo.
     */
    public Relation(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
