/*
 * An Axis2 service operation that forwards an incoming SOAP body, as bytes, to the action service
 * EJB and returns the EJB's reply as an XML element. The target service name comes from the
 * "MaximoService" parameter of the current message context. Under application-server security,
 * credentials in the web service context select the JNDI principal used for the EJB lookup.
 * Otherwise the credentials come from a MAXAUTH header or from that context and are passed to the
 * invocation. Any failure is logged and turned into a SOAP fault.
 */
package psdi.iface.webservices.action;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletConfig;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.Base64;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.transport.http.HTTPConstants;

import psdi.iface.action.MAXActionServiceHome;
import psdi.iface.mic.MicUtil;
import psdi.iface.util.WebUtil;
import psdi.iface.webservices.SoapFault;
import psdi.iface.webservices.WebServiceContext;
import psdi.iface.webservices.WebServicesUtil;
import psdi.util.logging.MXLogger;
import psdi.webclient.system.websession.WebAppEnv;

public class ActionWebService
{
    private static final MXLogger integrationLogger = MicUtil.INTEGRATIONLOGGER;

    private String getMaxServiceName()
    {
    	// Valid only on a thread that is handling a request, since it reads the Axis2 message
    	// context bound to the current call.
    	return (String)MessageContext.getCurrentMessageContext().getParameter("MaximoService").getValue();
    }

    private ServletConfig getServletConfig()
    {
        // The servlet config stored in the Axis configuration is passed through to each EJB
        // invocation.
        return (ServletConfig)MessageContext.getCurrentMessageContext()
                .getAxisService()
                .getAxisConfiguration()
                .getParameter(HTTPConstants.HTTP_SERVLETCONFIG)
                .getValue();
    }

    public OMElement action(OMElement element) throws RemoteException
    {
        try
        {
            integrationLogger.debug("Entering ActionWebService action");

            Class homeClass = MAXActionServiceHome.class;
            String appServiceName = getMaxServiceName();
            byte[] xmlData = WebServicesUtil.convertToBytes(element);

            WebServiceContext context = WebServiceContext.getCurrentContext();
            byte respXmlData[] = null;

            if (WebAppEnv.useAppServerSecurity())
            {
                integrationLogger.debug("ActionWebService action useAppServerSecurity is true");
                Object ejbObject = null;

                // With a user name present, the EJB handle is looked up through an InitialContext
                // built with that principal and password, so the lookup runs as that user.
                // Otherwise the default context is used.
                if ((context != null) && (context.getUserName() != null))
                {
                    Properties env = new Properties();
                    env.put(Context.SECURITY_PRINCIPAL, context.getUserName());
                    env.put(Context.SECURITY_CREDENTIALS, context.getPassword());
                    InitialContext inictx = new InitialContext(env);
                    ejbObject = WebUtil.loadEJBHandle(inictx, homeClass, "ejb/maximo/remote/actionservice",
                            "ejb/maximo/local/actionservice");
                }
                else
                {
                    ejbObject = WebUtil.loadEJBHandle(homeClass, "ejb/maximo/remote/actionservice",
                            "ejb/maximo/local/actionservice");
                }

                // credentials come from the application server security context
                respXmlData = WebUtil.invokeActionEJB(null, null, ejbObject, appServiceName, xmlData, this.getServletConfig());
            }
            else
            {
                Object ejbObject = WebUtil.loadEJBHandle(homeClass, "ejb/maximo/remote/actionservice",
                        "ejb/maximo/local/actionservice");

                String loginid = null;
                String password = null;
                Map<String,String> map = (Map<String,String>)MessageContext.getCurrentMessageContext().getProperty("TRANSPORT_HEADERS");

                // MAXAUTH takes precedence: if the header is present but blank, loginid and
                // password stay null and the context credentials are not consulted.
                if (map.containsKey("MAXAUTH"))
                {
                    String maxAuth = map.get("MAXAUTH");
                    if (maxAuth != null && maxAuth.trim().length() > 0)
                    {
                        integrationLogger.debug("ActionWebService action using MAXAUTH token");
                        // The header holds Base64 of "login:password" in UTF-8; a token without a
                        // colon makes the split at the first colon throw, and the exception becomes
                        // a SOAP fault.
                        String authToken = new String(Base64.decode(maxAuth), "UTF-8");
                        // Example: a decoded token "user1:a:b" gives loginid "user1" and password
                        // "a:b", because only the first colon splits.
                        int sep = authToken.indexOf(':');
                        loginid = authToken.substring(0, sep);
                        password = authToken.substring(sep + 1);
                    }
                }
                else
                {
                    // With neither a MAXAUTH header nor a context user, null credentials go to the
                    // invocation.
                    if ((context != null) && (context.getUserName() != null))
                    {
                        loginid = context.getUserName();
                        password = context.getPassword();
                    }
                }

                respXmlData = WebUtil.invokeActionEJB(loginid, password, ejbObject, appServiceName, xmlData, this.getServletConfig());
            }

            integrationLogger.debug("Leaving ActionWebService action");

            // A null reply gives a null response body; otherwise the bytes are parsed back into an
            // element.
            if (respXmlData == null)
                return null;
            else
                return WebServicesUtil.convertToOMElement(respXmlData);
        }
        catch (Exception e)
        {
            if (integrationLogger.isErrorEnabled())
            {
                integrationLogger.error("Error processing SOAP message:" + e.getMessage(), e);
            }
            // Every exception, including header decoding and XML conversion errors, leaves as a
            // SOAP fault.
            throw SoapFault.makeSoapFault(e);
        }
    }
}
