package psdi.mbo;

/**
 * The field class of a record's key: once the record is saved, its key can no longer change.
 */
public class FldMboKey extends MboValueAdapter
{
    public FldMboKey(MboValue mbv)
    {
        super(mbv);
    }

    public void init() throws psdi.util.MXException, java.rmi.RemoteException
    {
        // Only a record still to be added may set its key; a record read from the database gets it
        // read-only.
        if (!getMboValue().getMbo().toBeAdded())
            getMboValue().setReadOnly(true);
    }
}
