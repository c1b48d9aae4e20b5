package psdi.app.persongroup;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The set of person groups (PERSONGROUP), the groups of people that own records. A set read for
 * a lookup is read-only: its groups are picked there, not changed.
 */
public class PersonGroupSet extends MboSet implements PersonGroupSetRemote
{
    public PersonGroupSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        // Group records are plain Mbos, with no logic of their own.
        return new Mbo(ms);
    }

    public void setIsLookup(boolean isLookup)
    {
        // True makes the whole set read-only; false makes it editable again.
        setFlag(READONLY, isLookup);
    }
}
