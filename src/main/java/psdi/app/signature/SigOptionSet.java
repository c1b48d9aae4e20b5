/*
 * Set of signature options, whose factory builds each row as a SigOption, so SignatureCache can
 * cast its rows to SigOption.
 */
package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The set of signature options.
 */
public class SigOptionSet extends MboSet
{
    public SigOptionSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new SigOption(ms);
    }
}
