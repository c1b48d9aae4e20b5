package psdi.iface.webservices;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Deploys the web services of the registry (MAXWSREGISTRY) on the host that serves them.
 */
public interface ServerDeployer
{
	/**
	 * service is a row of the registry; each call acts on that one row.
	 */
	public void deployWebService(MboRemote service) throws MXException, RemoteException;

	public void undeployWebService(MboRemote service) throws MXException, RemoteException;
}
