/*
 * Object structure proxy for the single provider endpoint: it supplies the EJB reference names and
 * forwards request bytes to the object structure EJB, casting to the local or remote interface
 * depending on whether the EJB runs in process.
 */
package psdi.iface.webservices;

import java.rmi.RemoteException;

import psdi.iface.mos.MOSServiceLocal;
import psdi.iface.mos.MOSServiceRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.websession.WebAppEnv;

public class OSWebServiceProxy extends BaseWebServiceProxy {

	/* (non-Javadoc)
	 * @see psdi.iface.webservices.BaseWebServiceProxy#getEJBLocalRefName()
	 */
	@Override
	protected String getEJBLocalRefName() {
		return "ejb/maximo/local/mosservice";
	}
	
	/* (non-Javadoc)
	 * @see psdi.iface.webservices.BaseWebServiceProxy#getEJBRemoteRefName()
	 */
	@Override
	protected String getEJBRemoteRefName() {
		return "ejb/maximo/remote/mosservice";
	}


	/* (non-Javadoc)
	 * @see psdi.iface.webservices.BaseWebServiceProxy#invokeService()
	 */
	@Override
	protected byte[] invokeService(String loginid, String password, byte[] req) throws MXException,
			RemoteException {
		byte response[] = null;
		Object ejbObject = getEJBObject();
		getLogger().debug("MOSWebServiceProvider - Got the EJB handle " + ejbObject);
		// The EJB handle is already fetched before this check, so an empty request still triggers
		// the lookup before failing with servlet_no_xmldata.
		if (req == null || req.length == 0) {
			throw new MXApplicationException("iface", "servlet_no_xmldata");
		} else if (WebAppEnv.useAppServerSecurity()) {
			getLogger().debug("MOSWebServiceProvider - app server security turned on");
			if (isStartedInProcess()) {
				// serviceName is the inherited field set by the provider through setServiceName.
				response = ((MOSServiceLocal) ejbObject).wsSecureProcessMOS(req, serviceName);
			}
			else {
				response = ((MOSServiceRemote) ejbObject).wsSecureProcessMOS(req, serviceName);
			}
		} else if (loginid != null && password != null) {
			getLogger().debug(
					"MOSWebServiceProvider - using maximo authentication info with loginid "
							+ loginid);
			if (isStartedInProcess()) {
				response = ((MOSServiceLocal) ejbObject).wsMaxSecureProcessMOS(loginid, password, req,
						serviceName );
			}
			else {
				response = ((MOSServiceRemote) ejbObject).wsMaxSecureProcessMOS(loginid, password, req,
						serviceName );
			}
		} else {
			getLogger().debug("MOSWebServiceProvider - using default authentication");
			if (isStartedInProcess()) {
				response = ((MOSServiceLocal) ejbObject).wsProcessMOS(req, serviceName );
			}
			else {
				response = ((MOSServiceRemote) ejbObject).wsProcessMOS(req, serviceName );
			}
		}
		return response;

	}


}
