package psdi.iface.webservices;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * What the deployers share: the WSDL of a registry row and its entry in a UDDI registry.
 */
public abstract class BaseDeployer implements ServerDeployer
{
	/**
	 * deploy true deploys every row of allServices; false withdraws them.
	 */
	protected abstract void processWebService(Vector<MboRemote> allServices, boolean deploy) throws MXException, RemoteException;

	/**
	 * The WSDL maker of the registry row.
	 */
	protected WSDLGenerator getWSDLGenerator(MboRemote service, boolean deploy) throws MXException, RemoteException
	{
		WSRegistryInfo info = new WSRegistryInfo();
		info.setWSName(service.getString("wsname"));
		info.setDescription(service.getString("description"));
		info.setSource(service.getString("source"));
		info.setServiceName(service.getString("servicename"));
		info.setExtSystem(service.getString("extsysname"));
		info.setServiceImplClassName(service.getString("classname"));
		// Called after the setters, since its arguments are read back from info.
		info.addOperations(info.getWSName(), info.getSource(), info.getServiceName());
		return new WSDLGenerator(info);
	}

	/**
	 * Publishes (or withdraws) the service in the UDDI registry that mxe.int.uddiinquiryurl
	 * names; the program holds no UDDI client, so a configured registry is only logged.
	 */
	protected void processUDDIEntry(WSDLGenerator generator, boolean deploy) throws MXException, RemoteException
	{
		String uddi = psdi.server.MXServer.getMXServer().getProperty("mxe.int.uddiinquiryurl");
		// With the property unset or blank, nothing happens, not even a log line.
		if (uddi != null && uddi.trim().length() > 0)
			MicUtil.INTEGRATIONLOGGER.warn("No UDDI entry " + (deploy ? "published" : "withdrawn") + " for "
					+ generator.getRegistryInfo().getWSName() + " at " + uddi);
	}
}
