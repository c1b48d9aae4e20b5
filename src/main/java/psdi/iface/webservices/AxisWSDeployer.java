/*
 * Registers integration web services with an Axis2 runtime and removes them, keeping each service
 * record's isdeployed flag in step. loadWebServices must run first: it stores the configuration
 * context and the Axis configuration that every later deploy and undeploy uses, then rebuilds each
 * cached registry entry marked as deployed. Deploying a record rejects JAX-WS records and ones
 * already deployed with a warning. Otherwise it runs the inherited WSDL and UDDI step, copies the
 * record's fields into a WSRegistryInfo and builds the Axis service from it. Undeploying repeats
 * the WSDL and UDDI step in remove mode and drops the service by name.
 */
package psdi.iface.webservices;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.deployment.util.PhasesInfo;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisOperationFactory;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.engine.MessageReceiver;
import org.apache.axis2.receivers.RawXMLINOutMessageReceiver;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class AxisWSDeployer extends BaseDeployer
{
  /**
   * Assigned only in loadWebServices and only while still null, so a later call with a different
   * context keeps the first Axis configuration.
   */
  private AxisConfiguration axis2Config  = null;
  private ConfigurationContext configContext  = null;
  
  public void loadWebServices(ConfigurationContext configContext) throws MXException, RemoteException
  {
    WSRegistryInfo regInfo = null;
    Map<String, WSRegistryInfo> registryMap = WSRegistryCache.getInstance().getWSRegistryMap();
    this.configContext = configContext;
    if ( axis2Config == null )
      axis2Config = configContext.getAxisConfiguration();

    String key = null;
    for ( Iterator itr = registryMap.keySet().iterator(); itr.hasNext(); )
    {
      key = (String)itr.next();
      regInfo = registryMap.get(key);

      if ( regInfo.isDeployed() )
      {
        deployWebService(regInfo);
      }
    }
  }
  
  
  @Override
  protected void processWebService(Vector<MboRemote> allServices, boolean deploy)
      throws MXException, RemoteException
  {
    MboRemote service = null;
    for ( Iterator itr = allServices.iterator(); itr.hasNext(); )
    {
      service = (MboRemote) itr.next();
      // One flag sets the direction for the whole vector, and each record still gets its own
      // checks and warnings inside the deploy or undeploy call.
      if ( deploy )
        deployWebService(service);
      else
        undeployWebService(service);
    }
    
  }
 
  @Override
  public void deployWebService(MboRemote service) throws MXException, RemoteException
  {
    // JAX-WS records are not registered with Axis: a WSCreatedJAXWS warning naming wsname is added
    // to the record's set, and nothing else changes.
    if ( service.getString("depltype").equals("JAXWS"))
    {
      String[] params =
      { service.getString("wsname") };
      MXException caughtException = new MXApplicationException("iface",
          "WSCreatedJAXWS", params);

      ((MboSet) service.getThisMboSet()).addWarning(caughtException);
      return;
    }

    if ( service.getBoolean("isdeployed"))
    {
      String[] params =
      { service.getString("wsname") };
      MXException caughtException = new MXApplicationException("iface",
          "WSAlreadyDeployed", params);

      ((MboSet) service.getThisMboSet()).addWarning(caughtException);
      return;
    }
    
    // The WSDL and UDDI step comes before the Axis registration. If registration then throws, that
    // step is not undone here and isdeployed stays unset.
    WSDLGenerator wsdlGenerator = getWSDLGenerator(service, true);
    processUDDIEntry(wsdlGenerator, true);
    
    //Only Axis 2 specifics
    WSRegistryInfo info = new WSRegistryInfo();
    info.setWSName(service.getString("wsname"));
    info.setDescription(service.getString("description"));
    info.setSource(service.getString("source"));
    info.setSourceName(service.getString("sourcename"));
    info.setServiceName(service.getString("servicename"));
    info.setExtSystem(service.getString("extsysname"));
    info.setIsSynchronous(service.getInt("issynchronous"));
    info.setIsDeployed(service.getInt("isdeployed"));
    info.setServiceImplClassName(service.getString("classname"));
    
    deployWebService(info);
    
    service.setValue("isdeployed", true, 11L);
  }  
  
  /**
   * Builds one Axis2 service from registry data. The service gets the WSName, one in-out operation
   * named by the source, and parameters for the implementation class, the service name and the
   * queue choice, plus the external system for enterprise services only. Deploying from a record
   * and reloading from the cache both end here.
   */
  public void deployWebService (WSRegistryInfo regInfo) throws MXException
  {
    try
    {
      AxisService axisService = null;
      String serviceName = regInfo.getWSName();
      
      axisService = new AxisService( serviceName);
      
      axis2Config.addService(axisService);

      
      // AXIS is not the client
      axisService.setClientSide(false);
      // Set the description
      axisService.setServiceDescription(regInfo.getDescriprion());
      
      // Add in an operation
      String oper = null;
      
      // Source maps to the operation name: "Standard Service" gives action, while "Enterprise
      // Service" and "Object Structure Service" both give processDocument. The SOAP action is urn:
      // plus that name, for example urn:processDocument.
      if(regInfo.getSource().equals("Standard Service"))
        oper = "action";
      else if(regInfo.getSource().equals("Enterprise Service"))
        oper = "processDocument";
      else if(regInfo.getSource().equals("Object Structure Service"))
        oper = "processDocument";
      
      // in-out message exchange pattern
      AxisOperation axisOp = AxisOperationFactory.getAxisOperation(12);
      axisOp.setName(new QName( oper ));
      
      // RawXMLINOutMessageReceiver hands the request XML to the method named by the operation, on
      // the class given in the ServiceClass parameter, and returns that method's XML as the
      // response.
      MessageReceiver messageReceiver = new RawXMLINOutMessageReceiver();
      axisOp.setMessageReceiver(messageReceiver);
      
      //Add a soap action for the operation
      axisOp.setSoapAction("urn:"+oper);
      
      PhasesInfo pinfo = axis2Config.getPhasesInfo();
      pinfo.setOperationPhases(axisOp);
      
      axisService.addOperation(axisOp);
      
      // Add in the params related to the port
      Parameter param1 = new Parameter("ServiceClass",
          regInfo.getServiceImplClassName() );
      
      axisService.addParameter(param1);
      // Add in additional parms for the service (as needed)
      if (regInfo.getSource().equals("Enterprise Service"))
      {
        Parameter param2 = new Parameter("ExternalSystem",
            regInfo.getExtSystem());
        axisService.addParameter(param2);
      }
      Parameter param3 = new Parameter("MaximoService",
          regInfo.getServiceName());
      axisService.addParameter(param3);
      // queued for not synchronous
      Parameter param4 = new Parameter("Queued",
          !regInfo.isSynchronous());
      // Queued is the inverse of the synchronous flag, so an entry with isSynchronous true gets
      // Queued false.
      axisService.addParameter(param4);
    }
    // Note we don't hang onto this exception, pass it up
    // the stack
    catch (AxisFault e)
    {
      throw new MXApplicationException("iface", "axisfault", e);
    }
  }
  
  @Override
  public void undeployWebService(MboRemote service) throws MXException, RemoteException
  {
    // Only records flagged deployed are undeployed; any other record gets a WSNotDeployed warning
    // and is left unchanged.
    if ( service.getBoolean("isdeployed") == false)
    {
      String[] params =
      { service.getString("wsname") };
      MXException caughtException = new MXApplicationException("iface",
          "WSNotDeployed", params);

      ((MboSet) service.getThisMboSet()).addWarning(caughtException);
      return;
    }
    
    WSDLGenerator wsdlGenerator = getWSDLGenerator(service, false);
    processUDDIEntry(wsdlGenerator, false);
    // undeploy from local AXIS
    try
    {
      // The flag is cleared only if Axis removes the service by wsname without a fault. On
      // AxisFault it stays set and the fault is wrapped in an application exception.
      axis2Config.removeService(service.getString("wsname"));
      service.setValue("isdeployed", false, 11L);
    }
    catch (AxisFault e)
    {
      throw new MXApplicationException("iface", "axisfault", e);
    }

  }

  public AxisConfiguration getAxis2Config()
  {
    return axis2Config;
  }
  
  public ConfigurationContext getAxis2ConfigContext()
  {
    return configContext;
  }


}
