package psdi.iface.webservices;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The deployer under container deployment (mxe.int.containerdeploy=1): the container deploys
 * the services that its deployment descriptor names, so a row is only marked and a warning says
 * the service must be deployed in the container.
 */
public class JAXWSDeployer extends BaseDeployer
{
	protected void processWebService(Vector<MboRemote> allServices, boolean deploy) throws MXException, RemoteException
	{
		// Row by row; a failure stops the loop, leaving the earlier rows changed.
		for (MboRemote service : allServices)
		{
			if (deploy)
				deployWebService(service);
			else
				undeployWebService(service);
		}
	}

	public void deployWebService(MboRemote service) throws MXException, RemoteException
	{
		// Nothing is deployed here: the row records JAXWS, and its set carries a warning naming
		// the service.
		service.setValue("depltype", "JAXWS", 11L);
		((MboSet)service.getThisMboSet()).addWarning(new MXApplicationException("iface", "WSCreatedJAXWS",
				new String[] { service.getString("wsname") }));
	}

	public void undeployWebService(MboRemote service) throws MXException, RemoteException
	{
		// Withdrawing only clears isdeployed; depltype stays as it was.
		service.setValue("isdeployed", false, 11L);
	}
}
