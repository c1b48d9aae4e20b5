/*
 * Rewrites WSDL responses so that their types section carries the schema file configured for the
 * web service. This happens only when neither mxe.int.containerdeploy nor
 * mxe.int.wsdlcurrentschema is null or "0". For a request whose path contains "/wsdl" or whose
 * query is "wsdl" in any case, the downstream output is captured through a WSDLResponseWrapper.
 * The WSDL is parsed, and its service name is mapped to a schema path by getSchemaLocation. When
 * that file exists, it replaces the first child of the types element before the document is
 * written to the real output stream. All other requests pass through unchanged.
 */
package psdi.iface.servlet;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

import psdi.iface.mic.EnterpriseServiceCache;
import psdi.iface.mic.EnterpriseServiceInfo;
import psdi.iface.mic.MicUtil;
import psdi.iface.util.XMLUtils;
import psdi.iface.webservices.WSRegistryCache;
import psdi.iface.webservices.WSRegistryInfo;
import psdi.iface.webservices.action.MAXServiceSchemaGenerator;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

public class MEAServletFilter implements Filter
{

	/**
	 * Stored by init and cleared by destroy; nothing else here reads it.
	 */
	FilterConfig config = null;

	private static final MXLogger integrationLogger = MicUtil.INTEGRATIONLOGGER;

	public MEAServletFilter()
	{
	}

	public void init(FilterConfig config) throws ServletException
	{
		this.config = config;
	}

	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
			throws ServletException, IOException {

		String useJaxws = MXServer.getMXServer().getProperty("mxe.int.containerdeploy");

		// Only null or "0" disables the rewrite, so any other value turns it on.
		if (useJaxws == null || useJaxws.equals("0")) {
			chain.doFilter(req, resp);
			return;
		}
		
		String currentSchema = MXServer.getMXServer().getProperty("mxe.int.wsdlcurrentschema");
		if (currentSchema == null || currentSchema.equals("0")) {
			chain.doFilter(req, resp);
			return;
		}

		String reqURI = ((HttpServletRequest)req).getRequestURI();
		String resourceReq = reqURI;
		String queryString = ((HttpServletRequest)req).getQueryString();
		String contextPath = ((HttpServletRequest)req).getContextPath();
		if(contextPath != null && !contextPath.equals (""))
		{
		    // With an empty context path, resourceReq stays the whole request URI.
		    resourceReq = reqURI.substring (contextPath.length());
		}
		
		// not interested in requests that do not reference wsdl content
		if (resourceReq.indexOf("/wsdl") > -1 || (queryString != null && 
				queryString.equalsIgnoreCase("wsdl"))) {
			// The real output stream is taken before the chain runs against the wrapper, whose
			// getData bytes are then parsed as the WSDL instead of reaching the client directly.
			OutputStream out = resp.getOutputStream();
			WSDLResponseWrapper wrapper = new WSDLResponseWrapper((HttpServletResponse) resp);
			chain.doFilter(req, wrapper);

			try {
				Document wsdlDoc = XMLUtils.convertBytesToDocument(wrapper.getData());
				Element top = wsdlDoc.getRootElement();
				Namespace ns = top.getNamespace();

				// The name comes from the first service child in the root's namespace; a WSDL
				// without one throws NullPointerException, which becomes a ServletException.
				String wsName = top.getChild("service", ns).getAttributeValue("name");

				// retrieve the schema location of specified web service
				String schemaLocation = getSchemaLocation(wsName);

				if (schemaLocation != null) {
					File schemaFile = new File(schemaLocation);
					if (schemaFile.exists()) {
						// an external schema for the web service has been defined
						Element types = top.getChild("types", ns);
						// Only the first child of types is removed; a WSDL lacking a types
						// element, or with nothing under it, also ends in ServletException.
						Element schema = (Element) types.getChildren().get(0);
						schema.detach();

						// load the external schema and add it as the types element
						Document schemaDoc = XMLUtils.readXMLFileToDocument(schemaLocation);
						// Detaching the root first is needed because JDOM refuses to add an
						// element that still has a parent.
						Element schemaTop = schemaDoc.detachRootElement();
						types.addContent(schemaTop);
					}
				}
				// write changes to output stream
				out.write(XMLUtils.convertDocumentToBytes(wsdlDoc));
				out.close();
			}
			catch (Exception e) {
				if (integrationLogger.isErrorEnabled())
					integrationLogger.error("Unable to load EJB handle", e);
				throw new ServletException(e);
			}
		}
		else {
			chain.doFilter(req, resp);
		}
	}

	/**
	 * Returns null for an unregistered name or for a source other than the three handled. For an
	 * object structure service named SVC it gives <global dir>/schema/service/SVCService.xsd. An
	 * enterprise service with an external schema points at the file named by its exit class under
	 * schema/external.
	 */
	public String getSchemaLocation(String wsName) throws MXException, RemoteException {

		WSRegistryInfo regInfo = WSRegistryCache.getInstance().getWSRegistryInfo(wsName);

		if (regInfo == null) {
			return null;
		}

		// */schema/service/myMOSService.xsd
		if (regInfo.getSource().equals("Enterprise Service")) {

			// retrieve the enterprise service with the given name
			EnterpriseServiceInfo info = (EnterpriseServiceCache.getInstance()).getEnterpriseServiceInfo(regInfo.getServiceName());

			if (info.useExternalSchema()) {
				return MicUtil.getMeaGlobalDir() + File.separator + "schema" + File.separator + "external" + File.separator + info.getExitClassName();
			} else {
				return MicUtil.getMeaGlobalDir() + File.separator + "schema" + File.separator + "service" + File.separator + info.getMosName() + "Service.xsd";
			}
		} else if (regInfo.getSource().equals("Object Structure Service")) {
			return MicUtil.getMeaGlobalDir() + File.separator + "schema" + File.separator + "service" + File.separator + regInfo.getServiceName() + "Service.xsd";
		}
		else if (regInfo.getSource().equals("Standard Service")) {
			return MicUtil.getMeaGlobalDir() + File.separator + "schema" + File.separator + MAXServiceSchemaGenerator.MAXSERVICESCHEMADIR + File.separator
					+ regInfo.getServiceName() + "Service.xsd";
		}
		return null;
	}

	public void destroy()
	{
		config = null;
	}

}
