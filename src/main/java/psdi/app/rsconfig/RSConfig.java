package psdi.app.rsconfig;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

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

    /**
     * A new column belongs to the portlet it is added under.
     */
    public void add() throws MXException, RemoteException
    {
        // A column added with no owner is left without a layoutid.
        if (getOwner() != null)
            setValue("layoutid", getOwner().getLong("layoutid"), NOACCESSCHECK);
    }
}
