/*
 * Passes the raw request bytes of an action web service call to the action service EJB and returns
 * the EJB's reply bytes unchanged. The base class supplies the EJB object from the two reference
 * names given here. invokeService picks one of three call styles by security mode. It casts to the
 * local interface when the service was started in process and to the remote one otherwise.
 */
package psdi.iface.webservices;

import java.rmi.RemoteException;

import psdi.iface.action.MAXActionServiceLocal;
import psdi.iface.action.MAXActionServiceRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class ActionWebServiceProxy extends
    BaseWebServiceProxy
{
  @Override
  protected String getEJBLocalRefName()
  {
    return "ejb/maximo/local/actionservice";
  }

  @Override
  protected String getEJBRemoteRefName()
  {
    return "ejb/maximo/remote/actionservice";
  }

  @Override
  protected byte[] invokeService(String loginid, String password, byte[] req)
      throws MXException, RemoteException
  {
    byte[] response = null;
    Object ejbObject = getEJBObject();

    getLogger().debug("ActionWebServiceProvider - Got the EJB handle " + ejbObject);
    // A null or zero-length request is rejected only after getEJBObject has run, so a lookup
    // failure surfaces before this check.
    if (req == null || req.length == 0)
    {
      throw new MXApplicationException("iface", "servlet_no_xmldata");
    }
    // In this mode loginid and password are ignored, and the secure call receives only the request
    // and serviceName.
    if (isUseAppServerSecurity())
    {
      getLogger().debug("ActionWebServiceProvider - app server security turned on");
      if (isStartedInProcess())
        response = ((MAXActionServiceLocal) ejbObject).wsSecureAction(req,
            serviceName);
      else
        response = ((MAXActionServiceRemote) ejbObject).secureAction(req,
            serviceName);
    }
    else
    {
      // Credentials are forwarded only when both are non-null. For example, a loginid of "x" with
      // a null password falls through to the default wsAction call below.
      if (loginid != null && password != null)
      {
        getLogger().debug("ActionWebServiceProvider - using maximo authentication info with loginid "
            + loginid);
        if (isStartedInProcess())
          response = ((MAXActionServiceLocal) ejbObject).wsMaxSecureAction(
              loginid, password, req, serviceName);
        else
          response = ((MAXActionServiceRemote) ejbObject).wsMaxSecureAction(
              loginid, password, req, serviceName);
      }
      else
      {
        getLogger().debug("ActionWebServiceProvider - using default authentication");
        // use the default ones if no authentication supplied
        if (isStartedInProcess())
          response = ((MAXActionServiceLocal) ejbObject).wsAction(req,
              serviceName);
        else
          response = ((MAXActionServiceRemote) ejbObject).wsAction(req,
              serviceName);
      }
    }
    return response;
  }
}
