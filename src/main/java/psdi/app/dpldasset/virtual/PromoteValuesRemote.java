package psdi.app.dpldasset.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * The default values (site, location, status, item or classification) that nodes are promoted
 * with.
 */
public interface PromoteValuesRemote extends MboRemote
{
    /**
     * Names the record and fills it from the defaults stored under that name.
     */
    public void setDefaultValues(String defaultName, long accessModifier) throws MXException, RemoteException;

    /**
     * Gives these values to every node of the promotion.
     */
    public void applyDefaults(long accessModifier) throws MXException, RemoteException;
}
