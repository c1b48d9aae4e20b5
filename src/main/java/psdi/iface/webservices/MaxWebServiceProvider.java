/*
 * Serves as a single JAX-WS payload-mode endpoint for many web services. Each call resolves the
 * invoked service name from the WSDL service QName, looks up that name's proxy class in
 * WSRegistryCache, creates it and passes it the request bytes plus any MAXAUTH credentials. The
 * request Source is copied to bytes by an identity XSLT transform, and the proxy's byte response
 * is wrapped back into a StreamSource. A service with no registry entry gets a reply holding only
 * the server name. Every failure is rethrown as a WebServiceException.
 */
package psdi.iface.webservices;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.annotation.Resource;
import javax.xml.namespace.QName;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.ws.Provider;
import javax.xml.ws.Service;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceProvider;

import org.apache.axiom.om.util.Base64;

import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Provider Service that routes all Web Services invocations through one service endpoint.
 * The service-specific work is done by the BaseWebServiceProxy implementation registered
 * for the invoked service name.
 *
 */
@WebServiceProvider(wsdlLocation = "WEB-INF/wsdl/proxy.wsdl", serviceName = "proxy")
@ServiceMode(Service.Mode.PAYLOAD)
public class MaxWebServiceProvider implements Provider<Source> {
	/**
	 * Injected by the container; its message context is only meaningful during an invoke call.
	 */
	@Resource
	private javax.xml.ws.WebServiceContext context;

	/** no-args constructor **/
	public MaxWebServiceProvider() {
	}

	@Override
	public Source invoke(Source req) {
		try {
			getLogger().debug(
					"PATH_INFO="
							+ context.getMessageContext().get(
									javax.xml.ws.handler.MessageContext.PATH_INFO));
			getLogger().debug(
					"QUERY_STRING="
							+ context.getMessageContext().get(
									javax.xml.ws.handler.MessageContext.QUERY_STRING));
			getLogger().debug(
					"MESSAGE_OUTBOUND_PROPERTY="
							+ context.getMessageContext().get(
									javax.xml.ws.handler.MessageContext.MESSAGE_OUTBOUND_PROPERTY));
			getLogger().debug(
					"WSDL_SERVICE="
							+ context.getMessageContext().get(
									javax.xml.ws.handler.MessageContext.WSDL_SERVICE));
			getLogger().debug(
					"WSDL_PORT="
							+ context.getMessageContext().get(
									javax.xml.ws.handler.MessageContext.WSDL_PORT));
			String serviceName = getServiceName();
			getLogger().debug("web service " + serviceName + " invoked");

			// Credentials stay null when no MAXAUTH header is present, and the proxy then decides
			// how to authenticate.
			Map headers = (Map) context.getMessageContext().get(
					javax.xml.ws.handler.MessageContext.HTTP_REQUEST_HEADERS);
			String loginid = null;
			String password = null;
			// Header names are matched case-insensitively; if the map holds several spellings of
			// MAXAUTH, whichever the iteration visits last supplies the credentials.
			for (Iterator itr = headers.keySet().iterator(); itr.hasNext();) {
				String key = (String) itr.next();
				// the MAXAUTH value carries credentials and is not logged
				getLogger().debug("header=" + key + " value="
						+ (key.equalsIgnoreCase("MAXAUTH") ? "****" : headers.get(key)) + " value class="
						+ headers.get(key).getClass());
				if (key.equalsIgnoreCase("MAXAUTH")) {
					Object maxAuthValue = headers.get(key);
					String maxAuth = null;
					// A header can arrive as a list of values; the last one is used, so ["a", "b"]
					// yields "b", and an empty list leaves no token.
					if (maxAuthValue instanceof List) {
						List maxAuthList = (List) maxAuthValue;
						if (!maxAuthList.isEmpty()) {
							maxAuth = (String) maxAuthList.get(maxAuthList.size() - 1);
						}
					} else {
						maxAuth = (String) maxAuthValue;
					}
					if (maxAuth != null && maxAuth.trim().length() > 0) {
						getLogger().debug("BaseWebServiceProvider invoked using MAXAUTH token");
						String authToken = null;
						authToken = new String(Base64.decode(maxAuth), "UTF-8");
						StringTokenizer strtk = new StringTokenizer(authToken, ":");
						loginid = strtk.nextToken();
						// For a decoded token "user1:pa:ss", loginid is "user1" and the password
						// is everything after the first colon, "pa:ss"; "user1:" gives an empty
						// password.
						password = strtk.nextToken("").substring(1);
					}
				}
			}

			byte[] reqXml = source2Bytes(req);
			byte[] resp = null;
			BaseWebServiceProxy proxy = getWebServiceProxy(serviceName);
			// With no registered proxy, the body is a getMXServerNameResponse element in the
			// configured integration namespace, containing the server's name.
			if (proxy == null) {
				// no proxy registered for this service: reply with the server name
				String currentNamespaceURI = MXServer.getMXServer().getProperty("mxe.int.xmlnamespace");
				resp = ("<getMXServerNameResponse xmlns=\"" + currentNamespaceURI + "\">" + MXServer.getMXServer().getName() +
						"</getMXServerNameResponse>").getBytes("UTF-8");
			}
			else {
				resp = proxy.invokeService(loginid, password, reqXml);
			}

			// build response
			return bytes2Source(resp);
		} catch (MXException me) {
			throw new WebServiceException(me);
		} catch (Exception e) {
			throw new WebServiceException(e);
		}
	}

	/**
	 * Returns null when the name is unregistered. Otherwise it creates a new instance of the
	 * registered class on each call, so no proxy instance is shared between requests, and tells it
	 * which service it serves.
	 */
	protected BaseWebServiceProxy getWebServiceProxy(String serviceName) throws MXException,
			IllegalAccessException, InstantiationException, ClassNotFoundException {
		WSRegistryInfo wsRegistryInfo = WSRegistryCache.getInstance().getWSRegistryInfo(serviceName);
		if (wsRegistryInfo == null) {
			return null;
		}
		String className = wsRegistryInfo.getServiceImplClassName();
		BaseWebServiceProxy proxy = (BaseWebServiceProxy) Class.forName(className).newInstance();
		proxy.setServiceName(serviceName);
		return proxy;
	}

	// convert the payload to Source
	protected Source bytes2Source(byte[] payload) {
		ByteArrayInputStream bais = new ByteArrayInputStream(payload);
		return new StreamSource(bais);
	}

	// convert the Source payload to bytes.
	protected byte[] source2Bytes(Source src) throws TransformerFactoryConfigurationError,
			TransformerException {
		try {
			StreamResult result = new StreamResult(new ByteArrayOutputStream());
			// A transformer with no stylesheet copies the source unchanged into the byte stream.
			Transformer trans = TransformerFactory.newInstance().newTransformer();
			trans.transform(src, result);
			ByteArrayOutputStream baos = (ByteArrayOutputStream) result.getOutputStream();
			return baos.toByteArray();
		} finally {
		}
	}

	protected MXLogger getLogger() {
		// The logger name is per service; for example, service "X" logs under
		// "maximo.integration.X".
		return MXLoggerFactory.getLogger("maximo.integration." + getServiceName()); //$NON-NLS-1$
	}

	protected String getServiceName() {
		QName qname = (QName) context.getMessageContext().get(
				javax.xml.ws.handler.MessageContext.WSDL_SERVICE);
		// Only the local part is used; the QName's namespace is ignored.
		return (qname.getLocalPart());
	}
}
