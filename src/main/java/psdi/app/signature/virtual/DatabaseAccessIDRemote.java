package psdi.app.signature.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Remote interface of a user's database access: the database user id that the user reads the
 * database with.
 */
public interface DatabaseAccessIDRemote extends MboRemote
{
    public void clearDatabaseUserID() throws MXException, RemoteException;

    /**
     * True where the user had a database user and the record now names another one or none.
     */
    public boolean dbUserToBeDropped() throws MXException, RemoteException;
}
