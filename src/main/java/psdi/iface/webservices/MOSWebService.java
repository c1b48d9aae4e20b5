/*
 * Processes an inbound SOAP document for an object structure service. The service name comes from
 * the Axis2 message context, the payload is serialized to bytes and passed to the object structure
 * EJB via WebUtil, and the byte response is rebuilt as an XML element. Under application server
 * security, the WS-Security identity is used for the JNDI lookup and no credentials go to the
 * call. Otherwise, credentials from a MAXAUTH header, or failing that the WS-Security context, are
 * passed explicitly. Errors are logged and rethrown as SOAP faults.
 */
package psdi.iface.webservices;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.servlet.ServletConfig;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.Base64;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.transport.http.HTTPConstants;

import psdi.iface.gateway.MEAGatewayHome;
import psdi.iface.mic.MicUtil;
import psdi.iface.util.WebUtil;
import psdi.util.logging.MXLogger;
import psdi.webclient.system.websession.WebAppEnv;

/**
 * 
 * This class implements the Maximo Object Structure service used by
 * external systems for integration.
 * 
 */

public class MOSWebService {
	private static final MXLogger integrationLogger = MicUtil.INTEGRATIONLOGGER;


	/**
	 * Read from the Axis service parameter "MaximoService", naming the object structure to
	 * process.
	 */
	private String getMosName() {
		String mos = (String) MessageContext.getCurrentMessageContext().getParameter("MaximoService")
				.getValue();
		return mos;
	}

	private ServletConfig getServletConfig() {
		ServletConfig config = (ServletConfig) MessageContext.getCurrentMessageContext().getAxisService()
				.getAxisConfiguration().getParameter(HTTPConstants.HTTP_SERVLETCONFIG).getValue();
		return config;
	}

	public OMElement processDocument(OMElement element) throws RemoteException {
		try {
			integrationLogger.debug("Entering MOSWebService processDocument");
			Class homeClass = MEAGatewayHome.class;
			String mos = getMosName();
			byte rawxmldata[] = WebServicesUtil.convertToBytes(element);
			WebServiceContext context = WebServiceContext.getCurrentContext();
			byte[] resp = null;
			if (WebAppEnv.useAppServerSecurity()) {
				integrationLogger.debug("MOSWebService processDocument useAppServerSecurity is true");
				Object tmpEJB = null;
				if (context != null && context.getUserName() != null) {
					Properties env = new Properties();
					env.put("java.naming.security.principal", context.getUserName());
					env.put("java.naming.security.credentials", context.getPassword());
					InitialContext inictx = new InitialContext(env);
					tmpEJB = WebUtil.loadEJBHandle(inictx, homeClass, "ejb/maximo/remote/mosservice",
							"ejb/maximo/local/mosservice");
				} else {
					tmpEJB = WebUtil.loadEJBHandle(homeClass, "ejb/maximo/remote/mosservice",
							"ejb/maximo/local/mosservice");
				}
				// Passing null credentials leaves authentication to the identity used for the EJB
				// lookup.
				resp = WebUtil.invokeMosEJB(null, null, tmpEJB, mos, rawxmldata, getServletConfig());
			} else {
				Object tmpEJB = WebUtil.loadEJBHandle(homeClass, "ejb/maximo/remote/mosservice",
						"ejb/maximo/local/mosservice");
				String loginid = null;
				String password = null;
				@SuppressWarnings({ "unchecked", "rawtypes" }) // to avoid warnings for all properties
				Map<String, String> map = (Map) (MessageContext.getCurrentMessageContext()
						.getProperty(MessageContext.TRANSPORT_HEADERS));
				if (map.containsKey("MAXAUTH")) { // prefer MAXAUTH over id and password
					String maxAuth = map.get("MAXAUTH");
					if (maxAuth != null && maxAuth.trim().length() > 0) {
						integrationLogger.debug("MOSWebService processDocument using MAXAUTH token");
						String authToken = new String(Base64.decode(maxAuth), "UTF-8");
						StringTokenizer strtk = new StringTokenizer(authToken, ":");
						loginid = strtk.nextToken();
						// Worked example: the decoded token "user1:pa:ss" gives loginid "user1";
						// nextToken("") then returns the rest, ":pa:ss", and substring(1) drops
						// the colon to leave "pa:ss". A token without a colon makes this call
						// throw, which ends as a SOAP fault.
						password = strtk.nextToken("").substring(1);
					}
				} else if (context != null && context.getUserName() != null) { // WS-Security userid and password
					loginid = context.getUserName();
					password = context.getPassword();
				}
				// Both credentials stay null when neither MAXAUTH nor a WS-Security user is
				// available.
				resp = WebUtil.invokeMosEJB(loginid, password, tmpEJB, mos, rawxmldata, getServletConfig());
			}
			integrationLogger.debug("Leaving MOSWebService processDocument");
			return resp == null ? null : WebServicesUtil.convertToOMElement(resp);
		} catch (Exception e) {
			if (integrationLogger.isErrorEnabled()) {
				integrationLogger.error("Error processing SOAP message:" + e.getMessage(), e);
			}
			throw SoapFault.makeSoapFault(e);
		}
	}
}
