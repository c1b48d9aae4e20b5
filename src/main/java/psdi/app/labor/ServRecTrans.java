package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A receipt of a service: the work done for a work order, its account and location.
 */
public class ServRecTrans extends Mbo
{
    public ServRecTrans(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }
}
