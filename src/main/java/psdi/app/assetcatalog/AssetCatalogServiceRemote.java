package psdi.app.assetcatalog;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * The asset catalog service (MAXSERVICE ASSETCATALOG), as its callers see it.
 */
public interface AssetCatalogServiceRemote extends Remote
{
    /**
     * The parameter is a unique id (CLASSSTRUCTUREUID) parsed as a number, not a classification
     * id.
     */
    public MboRemote getClassStructure(UserInfo userInfo, String classStructureId) throws MXException, RemoteException;

    public MboRemote getClassStructureFromPath(UserInfo userInfo, String hierarchyPath) throws MXException, RemoteException;
}
