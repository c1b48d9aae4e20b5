package psdi.app.financial;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The GL account configuration set, as its callers see it.
 */
public interface GLConfigureSetRemote extends MboSetRemote
{
    public void setValidate(boolean validate) throws MXException, RemoteException;
}
