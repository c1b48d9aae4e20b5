package psdi.app.person;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * An e-mail address of a person (EMAIL); one of a person's addresses is the primary one.
 */
public class Email extends Mbo implements EmailRemote
{
    public Email(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * An address added under a person belongs to that person.
     */
    public void add() throws MXException, RemoteException
    {
        super.add();
        MboRemote owner = getOwner();
        // Only an owning PERSON sets the person id; an address added any other way keeps whatever
        // the caller set.
        if (owner != null && owner.isBasedOn("PERSON"))
            setValue("personid", owner.getString("personid"), 11L);
    }
}
