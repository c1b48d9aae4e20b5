package psdi.app.assetcatalog;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

/**
 * A classification (CLASSSTRUCTURE): a node of a hierarchy of classes, usable with the objects
 * its CLASSUSEWITH rows name.
 */
public class ClassStructure extends Mbo implements ClassStructureRemote
{
    public ClassStructure(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * The classification's use-with row for the object, or null where the class may not be used
     * with it.
     */
    public MboRemote getUseWith(String objectName) throws MXException, RemoteException
    {
        // :classstructureid is bound from this classification. The object name is upper-cased, so
        // the case of the argument does not matter. Only the first matching row is returned.
        SqlFormat sqf = new SqlFormat(this, "classstructureid = :classstructureid and objectname = :1");
        sqf.setObject(1, "CLASSUSEWITH", "OBJECTNAME", objectName.toUpperCase());
        return getMboSet("$USEWITH", "CLASSUSEWITH", sqf.format()).getMbo(0);
    }
}
