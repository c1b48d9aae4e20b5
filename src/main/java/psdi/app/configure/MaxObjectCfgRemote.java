package psdi.app.configure;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * An object of the database configuration, as its callers see it.
 */
public interface MaxObjectCfgRemote extends MboRemote
{
    /**
     * Resets the object's related sets, all but its attributes.
     */
    public void clearNonEssentialRelatedSets() throws MXException, RemoteException;

    /**
     * Adds the tax attributes the object lacks.
     */
    public void setTaxData() throws MXException, RemoteException;
}
