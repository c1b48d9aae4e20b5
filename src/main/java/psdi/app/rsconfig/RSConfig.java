package psdi.app.rsconfig;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A column of a result set portlet (RSCONFIG): the attribute (QUERYCOLUMN) of the query's
 * records that it shows.
 */
public class RSConfig extends Mbo
{
    public RSConfig(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
