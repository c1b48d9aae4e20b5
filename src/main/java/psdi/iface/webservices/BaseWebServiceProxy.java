package psdi.iface.webservices;

import java.rmi.RemoteException;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;
import psdi.webclient.system.websession.WebAppEnv;

/**
 * The work of a web service under container deployment (MaxWebServiceProvider): the bean of the
 * service found in the container's naming service, its local interface when the server runs in
 * this process, called with the message.
 */
public abstract class BaseWebServiceProxy
{
	protected String serviceName = null;

	protected abstract String getEJBLocalRefName();

	protected abstract String getEJBRemoteRefName();

	protected abstract byte[] invokeService(String loginid, String password, byte[] req) throws MXException, RemoteException;

	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}

	/**
	 * True when the server runs in this process, so the bean's local interface is used.
	 */
	protected boolean isStartedInProcess()
	{
		try
		{
			// A RemoteException counts as not in process, so the remote reference is used.
			return MXServer.getMXServer() != null;
		}
		catch (RemoteException e)
		{
			return false;
		}
	}

	protected boolean isUseAppServerSecurity()
	{
		return WebAppEnv.useAppServerSecurity();
	}

	/**
	 * The bean bound under the local (in process) or remote reference name, made by its home's
	 * create().
	 */
	protected Object getEJBObject() throws MXException
	{
		// Only one name is tried, local in process and remote otherwise, both under java:comp/env;
		// there is no fallback to the other.
		String name = "java:comp/env/" + (isStartedInProcess() ? getEJBLocalRefName() : getEJBRemoteRefName());
		try
		{
			Object home = new InitialContext().lookup(name);
			// create() is called by reflection, so the home's class need not be known here.
			return home.getClass().getMethod("create").invoke(home);
		}
		catch (NamingException e)
		{
			// An unbound name and a failing create() both end in ejbcreateerror, with the cause
			// kept.
			throw new MXSystemException("iface", "ejbcreateerror", e);
		}
		catch (Exception e)
		{
			throw new MXSystemException("iface", "ejbcreateerror", e);
		}
	}

	protected MXLogger getLogger()
	{
		// One logger per service; before setServiceName is called, the name ends in "null".
		return MXLoggerFactory.getLogger("maximo.integration." + serviceName);
	}
}
