/*
 * A set whose rows are created as MaxIntErrorExtract records, so each extract row carries the
 * operation that writes an external system's errors to a file.
 */
package psdi.iface.app.interror;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The error extracts of the external systems.
 */
public class MaxIntErrorExtractSet extends MboSet
{
    public MaxIntErrorExtractSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new MaxIntErrorExtract(ms);
    }
}
