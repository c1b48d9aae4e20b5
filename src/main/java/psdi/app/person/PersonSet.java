/*
 * Makes each record of the person set as a Person, giving it the status, supervisee and
 * availability lookups; the set adds nothing else.
 */
package psdi.app.person;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The set of people.
 */
public class PersonSet extends MboSet implements PersonSetRemote
{
    public PersonSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Person(ms);
    }
}
