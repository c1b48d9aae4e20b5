package psdi.app.common.purchasing.ecomm;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;

/**
 * Remote view of the helper that takes a request's lines to and from an e-commerce catalog.
 */
public interface ECommHelperRemote
{
    /**
     * The request whose lines the helper handles.
     */
    public MboRemote getOwner() throws RemoteException;
}
