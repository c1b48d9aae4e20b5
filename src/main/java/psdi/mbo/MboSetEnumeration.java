package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import psdi.util.MXException;

/**
 * Walks the records of a set in order, reading each by its index, so that records the walk
 * itself adds at the end are reached too.
 */
public class MboSetEnumeration implements Enumeration<MboRemote>
{
    private final MboSetRemote mboSet;
    private int index = 0;

    public MboSetEnumeration(MboSetRemote mboSet)
    {
        this.mboSet = mboSet;
    }

    public boolean hasMoreElements()
    {
        try
        {
            // The index does not move here; each call asks the set again, which is how records
            // added during the walk become visible.
            return mboSet.getMbo(index) != null;
        }
        catch (MXException | RemoteException e)
        {
            // Enumeration cannot declare checked exceptions, so set failures surface unchecked,
            // with the cause kept.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public MboRemote nextElement()
    {
        try
        {
            return nextMbo();
        }
        catch (MXException | RemoteException e)
        {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * The next record.
     *
     * @throws NoSuchElementException past the last record
     */
    public MboRemote nextMbo() throws MXException, RemoteException
    {
        MboRemote mbo = mboSet.getMbo(index);
        if (mbo == null)
            throw new NoSuchElementException();
        // The index moves only after a record was found, so a failed or empty read leaves the
        // position where it was.
        index++;
        return mbo;
    }
}
