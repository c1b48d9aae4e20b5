package psdi.webclient.beans.linear;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Decides which item of a dataset a record's element goes on: records given the same item are
 * drawn on one line.
 */
interface DataItemGrouper
{
    /**
     * Records that should share a line get the same item back.
     */
    DataItem getItem(String id, MboRemote mbo) throws RemoteException, MXException;
}
