package psdi.app.labor;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of labor craft rates; the labor records under them share the work date kept here.
 */
public class LaborCraftRateSet extends MboSet implements LaborCraftRateSetRemote
{
    private Date clientWorkDate = null;

    public LaborCraftRateSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new LaborCraftRate(ms);
    }

    public Date getClientWorkDate() throws MXException, RemoteException
    {
        return clientWorkDate;
    }

    public void setClientWorkDate(Date clientWorkDate) throws MXException, RemoteException
    {
        this.clientWorkDate = clientWorkDate;
    }
}
