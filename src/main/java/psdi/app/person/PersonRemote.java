package psdi.app.person;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A person, as its callers see it.
 */
public interface PersonRemote extends MboRemote
{
    public boolean isActive() throws MXException, RemoteException;

    /**
     * The people this person supervises, their ids separated by commas.
     */
    public String getSupervisees() throws MXException, RemoteException;
}
