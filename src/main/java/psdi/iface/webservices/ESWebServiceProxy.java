/*
 * Passes the raw request bytes of an enterprise service web service call to the gateway EJB and
 * returns its reply bytes. The base class looks the EJB up from the reference names given here.
 * invokeService uses the local gateway interface when the service was started in process and the
 * remote interface otherwise.
 */
package psdi.iface.webservices;

import java.rmi.RemoteException;

import psdi.iface.gateway.MEAGateway;
import psdi.iface.gateway.MEAGatewayLocal;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.websession.WebAppEnv;

public class ESWebServiceProxy extends
    BaseWebServiceProxy
{
  @Override
  protected String getEJBLocalRefName()
  {
    return "ejb/maximo/local/enterpriseservice";
  }

  @Override
  protected String getEJBRemoteRefName()
  {
    return "ejb/maximo/remote/enterpriseservice";
  }

  @Override
  protected byte[] invokeService(String loginid, String password, byte[] req)
      throws MXException, RemoteException
  {
    byte[] response = null;
    Object ejbObject = getEJBObject();
    // A null or zero-length request is rejected with servlet_no_req, but only after the EJB lookup
    // has already run.
    if (req == null || req.length == 0)
    {
      throw new MXApplicationException("iface", "servlet_no_req");
    }
    // The security mode comes from WebAppEnv.useAppServerSecurity, not from the base class. When
    // it is on, only the request and serviceName reach the secure gateway call.
    if (WebAppEnv.useAppServerSecurity())
    {
      getLogger().debug("ESWebServiceProvider - app server security turned on");
      if (isStartedInProcess())
        response = ((MEAGatewayLocal) ejbObject).wsSecureProcessExternalData(
            req, serviceName);
      else
        response = ((MEAGateway) ejbObject).wsSecureProcessExternalData(req,
            serviceName);
    }
    else
    {
      // Credentials are forwarded only when both are non-null. A null loginid or a null password
      // sends the request through the default wsProcessExternalData call instead.
      if (loginid != null && password != null)
      {
        getLogger().debug("ESWebServiceProvider - using maximo authentication info with loginid "
            + loginid);
        if (isStartedInProcess())
          response = ((MEAGatewayLocal) ejbObject).wsMaxSecureProcessExternalData(
              loginid, password, req, serviceName);
        else
          response = ((MEAGateway) ejbObject).wsMaxSecureProcessExternalData(
              loginid, password, req, serviceName);
      }
      else
      {
        getLogger().debug("ESWebServiceProvider - using default authentication");
        // use the default ones if no authentication supplied
        if (isStartedInProcess())
          response = ((MEAGatewayLocal) ejbObject).wsProcessExternalData(req,
              serviceName);
        else
          response = ((MEAGateway) ejbObject).wsProcessExternalData(req,
              serviceName);
      }
    }
    return response;
  }
}
