package psdi.app.assetcatalog;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A classification, as its callers see it.
 */
public interface ClassStructureRemote extends MboRemote
{
    /**
     * Returns null where the class may not be used with the object.
     */
    public MboRemote getUseWith(String objectName) throws MXException, RemoteException;
}
