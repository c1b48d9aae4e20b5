package psdi.server;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Properties;

import psdi.security.UserInfo;

/**
 * The server as a client session sees it: its host, version and licence, and the answers that
 * users give to the server's questions.
 */
public interface MXServerRemote extends Remote
{
    public String getAppServerNameandVersion() throws RemoteException;

    public Properties getSystemProperties() throws RemoteException;

    public String getUserLicenseKey() throws RemoteException;

    public List<String> getMEAServerVersion() throws RemoteException;

    public boolean isPermanentLicense() throws RemoteException;

    public int getEvalDaysRemaining() throws RemoteException;

    /**
     * Records the user's answer to the question of the id; clearUserInput drops the answers of
     * that user.
     */
    public void postUserInput(String id, int answer, UserInfo userInfo) throws RemoteException;

    public void clearUserInput(UserInfo userInfo) throws RemoteException;

    public Object lookup(String serviceName) throws RemoteException;

    /**
     * Opens the records of the object as the user may see them; this may fail with MXException as
     * well as RemoteException.
     */
    public psdi.mbo.MboSetRemote getMboSet(String objectName, UserInfo userInfo) throws psdi.util.MXException, RemoteException;
}
