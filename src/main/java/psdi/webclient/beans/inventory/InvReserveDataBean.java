package psdi.webclient.beans.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class InvReserveDataBean extends DataBean
{
    protected void initialize() throws MXException, RemoteException 
    {
        super.initialize();
        // When the set has a record to read the user profile from, the query is
        // limited to the profile's default storeroom and reloaded.
        Mbo mbo = (Mbo)this.getMboSet().getMbo(0);
        if (mbo != null)
        {
            String storeloc = mbo.getProfile().getDefaultStoreroom();
            this.setQbe("location", storeloc);
            this.getMboSet().reset();
        }
    }
}
