/*
 * Exposes the remote calls that tie a classification set to the record or object it serves.
 */
package psdi.app.assetcatalog;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A set of classifications, as its callers see it.
 */
public interface ClassStructureSetRemote extends MboSetRemote
{
    public void setOriginatingObject(MboRemote originatingRecord) throws MXException, RemoteException;

    public void setOriginatingObject(String objectName) throws MXException, RemoteException;

    /**
     * Null until the string overload of setOriginatingObject has run on the set.
     */
    public String getUseWithSql() throws MXException, RemoteException;
}
