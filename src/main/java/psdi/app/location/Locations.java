package psdi.app.location;

import java.rmi.RemoteException;

import psdi.app.pm.PM;
import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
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

    /**
     * The asset that stands at the location where it is the only one there, else an empty
     * string.
     */
    public String getAssetForLocation() throws MXException, RemoteException
    {
        MboSetRemote assets = getMboSet("$assetforlocation", "ASSET", "location = :location and siteid = :siteid");
        return assets.count() == 1 ? assets.getMbo(0).getString("assetnum") : "";
    }

    /**
     * Generates the work of the location's PMs that have fallen due.
     */
    public void autoWogen() throws MXException, RemoteException
    {
        PM.generateDueWork(getMboSet("$AUTOWOGENPM", "PM", "location = :location and siteid = :siteid"));
    }
}
