package psdi.app.bulletinboard;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * The bulletin board service (MAXSERVICE BBOARD), as its callers see it.
 */
public interface BBServiceRemote extends Remote
{
    /**
     * BBSet reads its cached message count and column list from this cache.
     */
    public BulletinBoardCache getBulletinBoardCache() throws MXException, RemoteException;

    public void refreshBulletinBoardCache() throws MXException, RemoteException;

    public MboSetRemote getValidMessages(UserInfo userInfo) throws MXException, RemoteException;
}
