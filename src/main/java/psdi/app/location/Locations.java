package psdi.app.location;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A location of a site: an operating place, a storeroom or another type (LOCTYPE), placed in
 * the hierarchies of the site's location systems.
 */
public class Locations extends Mbo implements LocationRemote
{
    public Locations(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Whether the location is a storeroom, whatever external value its type is given.
     */
    public boolean isStore() throws MXException, RemoteException
    {
        return "STOREROOM".equals(getTranslator().toInternalStringNoException("LOCTYPE", getString("type")));
    }

    /**
     * Whether the location stands in the hierarchy of its site's primary system (the
     * PRIMARYSYSTEM relationship).
     */
    public boolean inPrimarySystem() throws MXException, RemoteException
    {
        return !getMboSet("PRIMARYSYSTEM").isEmpty();
    }
}
