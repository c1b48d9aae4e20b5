package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * A field class that watches one value of a record: told when the record is made or read
 * (init, initValue), asked to check a new value (validate) and to act on it (action), and
 * asked for the list of values to choose from (getList).
 */
public interface MboValueListener
{
    /**
     * Runs once per value, before initValue. Changes made here to a record read from the database
     * do not count as changes.
     */
    public void init() throws MXException, RemoteException;

    public void initValue() throws MXException, RemoteException;

    /**
     * Throwing refuses the value, and the old one is put back.
     */
    public void validate() throws MXException, RemoteException;

    public void action() throws MXException, RemoteException;

    public MboSetRemote getList() throws MXException, RemoteException;

    public boolean hasList();
}
