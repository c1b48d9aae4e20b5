/*
 * Handles an inbound SOAP document for an enterprise service: it reads the service name, external
 * system and queueing flag from the current Axis2 message context, serializes the payload to bytes
 * and hands it to the enterprise service EJB through WebUtil. There are two ways to authenticate.
 * With application server security, the caller's WS-Security identity goes into the JNDI lookup
 * and no credentials are passed to the call. Otherwise the credentials come from a MAXAUTH header
 * or the WS-Security context and are passed explicitly. The EJB's byte response is turned back
 * into an XML element, and any failure surfaces as a SOAP fault.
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
 * This class implements the Enterprise web service used by
 * external systems for integration.
 *
 */

public class EnterpriseWebService {
	private static final MXLogger integrationLogger = MicUtil.INTEGRATIONLOGGER;

	
	/**
	 * Reads the servlet configuration stored as an Axis configuration parameter; all helpers here
	 * use the thread's current message context, so they only work while a request is being
	 * processed.
	 */
	private ServletConfig getServletConfig() {
		ServletConfig config = (ServletConfig) MessageContext.getCurrentMessageContext().getAxisService()
				.getAxisConfiguration().getParameter(HTTPConstants.HTTP_SERVLETCONFIG).getValue();
		return config;
	}

	private String getEntServiceName() {
		String enteprise = (String) MessageContext.getCurrentMessageContext().getParameter("MaximoService")
				.getValue();
		return enteprise;
	}

	private String getExtSysName() {
		String extSys = (String) MessageContext.getCurrentMessageContext().getParameter("ExternalSystem")
				.getValue();
		return extSys;
	}

	/**
	 * A missing value counts as not queued, so the call defaults to synchronous processing.
	 */
	private boolean isQueueingReqd() {
		Boolean queueingReqd = (Boolean) MessageContext.getCurrentMessageContext().getParameter("Queued")
				.getValue();
		return queueingReqd != null ? queueingReqd.booleanValue() : false;
	}

	public OMElement processDocument(OMElement element) throws RemoteException {
		try {
			integrationLogger.debug("Entering EnterpriseWebService processDocument");
			Class homeClass = MEAGatewayHome.class;
			String entsvc = getEntServiceName();
			String extSys = getExtSysName();
			boolean queueingReqd = isQueueingReqd();
			byte rawxmldata[] = WebServicesUtil.convertToBytes(element);
			// Queued services are invoked asynchronously; all others synchronously.
			boolean synch = !queueingReqd;

			WebServiceContext context = WebServiceContext.getCurrentContext();
			byte[] resp = null;
			if (WebAppEnv.useAppServerSecurity()) {
				integrationLogger.debug("EnterpriseWebService processDocument useAppServerSecurity is true");
				Object tmpEJB = null;
				// The principal and credentials in the JNDI environment make the EJB lookup run as
				// the WS-Security user, which is why null login and password are passed to the
				// invoke call below.
				if (context != null && context.getUserName() != null) {
					Properties env = new Properties();
					env.put("java.naming.security.principal", context.getUserName());
					env.put("java.naming.security.credentials", context.getPassword());
					InitialContext inictx = new InitialContext(env);
					tmpEJB = WebUtil.loadEJBHandle(inictx, homeClass, "ejb/maximo/remote/enterpriseservice",
							"ejb/maximo/local/enterpriseservice");
				} else { // web service context not set, must already be authenticated
					tmpEJB = WebUtil.loadEJBHandle(homeClass, "ejb/maximo/remote/enterpriseservice",
							"ejb/maximo/local/enterpriseservice");
				}
				resp = WebUtil.invokeEnterpriseEJB(null, null, tmpEJB, extSys, entsvc, rawxmldata, synch,
						getServletConfig());
			} else {
				Object tmpEJB = WebUtil.loadEJBHandle(homeClass, "ejb/maximo/remote/enterpriseservice",
						"ejb/maximo/local/enterpriseservice");
				String loginid = null;
				String password = null;
				@SuppressWarnings({ "unchecked", "rawtypes" }) // to avoid warnings for all properties
				Map<String, String> map = (Map) (MessageContext.getCurrentMessageContext()
						.getProperty(MessageContext.TRANSPORT_HEADERS));
				// When MAXAUTH is present but blank, loginid and password stay null and the
				// WS-Security context is not consulted either.
				if (map.containsKey("MAXAUTH")) { // prefer MAXAUTH
					String maxAuth = map.get("MAXAUTH");
					if (maxAuth != null && maxAuth.trim().length() > 0) {
						integrationLogger.debug("EnterpriseWebService processDocument using MAXAUTH token");
						String authToken = new String(Base64.decode(maxAuth), "UTF-8");
						StringTokenizer strtk = new StringTokenizer(authToken, ":");
						loginid = strtk.nextToken();
						// The password is everything after the first colon, and may be empty.
						password = strtk.nextToken("").substring(1);
					}
				} else if (context != null && context.getUserName() != null) {
					loginid = context.getUserName();
					password = context.getPassword();
				}
				resp = WebUtil.invokeEnterpriseEJB(loginid, password, tmpEJB, extSys, entsvc, rawxmldata, synch,
						getServletConfig());
			}
			integrationLogger.debug("Leaving EnterpriseWebService processDocument");
			return resp == null ? null : WebServicesUtil.convertToOMElement(resp);
		} catch (Exception e) {
			if (integrationLogger.isErrorEnabled()) {
				integrationLogger.error("Error processing SOAP message:" + e.getMessage(), e);
			}
			// Every exception, including JNDI and encoding ones, leaves as a SOAP fault.
			throw SoapFault.makeSoapFault(e);
		}
	}
}
