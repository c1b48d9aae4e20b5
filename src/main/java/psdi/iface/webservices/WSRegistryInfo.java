/*
 * Holds the values of one web service row as plain fields, filled through its setters;
 * BaseDeployer.getWSDLGenerator copies them from a registry row and WSDLGenerator reads the names,
 * source and operations to build the WSDL and schema.
 */
package psdi.iface.webservices;

import java.util.ArrayList;
import java.util.List;

/**
 * A web service of the registry (MAXWSREGISTRY): the enterprise service, object structure or
 * standard service it serves, its class and its operations.
 */
public class WSRegistryInfo
{
	private String wsName;
	private String description;
	private String source;
	private String sourceName;
	private String serviceName;
	private String extSystem;
	private boolean synchronous;
	private boolean deployed;
	private String serviceImplClassName;
	private String soapVersion;
	/**
	 * Starts empty until addOperations runs; getOperations hands out this list itself, so a change
	 * made by a caller changes this entry.
	 */
	private List<String> operations = new ArrayList<String>();

	public void setWSName(String wsName)
	{
		this.wsName = wsName;
	}

	public String getWSName()
	{
		return wsName;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getDescriprion()
	{
		return description;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	public String getSource()
	{
		return source;
	}

	public void setSourceName(String sourceName)
	{
		this.sourceName = sourceName;
	}

	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public void setExtSystem(String extSystem)
	{
		this.extSystem = extSystem;
	}

	public String getExtSystem()
	{
		return extSystem;
	}

	/**
	 * Any nonzero flag is true, e.g. 1 or -1; only 0 is false, and the same holds for
	 * setIsDeployed.
	 */
	public void setIsSynchronous(int synchronous)
	{
		this.synchronous = synchronous != 0;
	}

	public boolean isSynchronous()
	{
		return synchronous;
	}

	public void setIsDeployed(int deployed)
	{
		this.deployed = deployed != 0;
	}

	public boolean isDeployed()
	{
		return deployed;
	}

	public void setServiceImplClassName(String serviceImplClassName)
	{
		this.serviceImplClassName = serviceImplClassName;
	}

	public String getServiceImplClassName()
	{
		return serviceImplClassName;
	}

	public void setSOAPVersion(String soapVersion)
	{
		this.soapVersion = soapVersion;
	}

	public String getSOAPVersion()
	{
		return soapVersion;
	}

	/**
	 * The operations of the service by its source: a standard service takes actions, an
	 * enterprise or object structure service processes documents.
	 */
	public void addOperations(String wsname, String source, String serviceName)
	{
		// Cleared first so that repeated calls leave exactly one operation; only "Standard
		// Service", matched exactly, gets "action", and any other source, null included, gets
		// "processDocument".
		operations.clear();
		if ("Standard Service".equals(source))
			operations.add("action");
		else
			operations.add("processDocument");
	}

	public List<String> getOperations()
	{
		return operations;
	}
}
