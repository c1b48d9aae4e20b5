/*
 * Initializes the Axis2 SOAP servlet unless mxe.int.containerdeploy is "1", in which case init
 * returns before any Axis2 setup. Otherwise it makes sure the axis2 folder under the integration
 * global directory holds axis2.xml and wsjaas.conf, and points the axis2.xml.path system property
 * at that axis2.xml. It then runs AxisServlet's own init and has the web-service deployer load
 * services into the resulting configuration context. Any failure is logged and rethrown as
 * ServletException.
 */
package psdi.iface.servlet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.apache.axis2.transport.http.AxisServlet;

import psdi.iface.mic.MicUtil;
import psdi.iface.router.Util;
import psdi.iface.util.XMLUtils;
import psdi.iface.webservices.AxisWSDeployer;
import psdi.iface.webservices.WSRegistryCache;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

public class MEAAxisServlet extends AxisServlet
{
	private static final MXLogger integrationLogger = MicUtil.INTEGRATIONLOGGER;

	public void init(ServletConfig sc) throws ServletException
	{
		try {
			String useJaxws = MXServer.getMXServer().getProperty("mxe.int.containerdeploy");

			if (useJaxws != null && useJaxws.equals("1")) {
				// container deployment is configured, so the Axis2 framework is not initialized
				return;
			}
			// copy axis2.xml and wsjaas.conf if they don't exist
			copyAxisFile();

			// A failure to set the property is only logged, and initialization goes on.
			try {				
				System.setProperty("axis2.xml.path", 
						MicUtil.getMeaGlobalDir() + File.separator + "axis2" + File.separator + "axis2.xml" 
				);
			}
			catch (Exception e) {
				if (integrationLogger.isErrorEnabled())
					integrationLogger.error("Unable to set axis path", e);
			}
			
			// super.init must come before the next statement, which passes the configContext it
			// prepares to the deployer; the cast requires the registry's server deployer to be an
			// AxisWSDeployer.
			super.init(sc);
			((AxisWSDeployer)WSRegistryCache.getInstance().getServerDeployer()).loadWebServices(configContext);
		}
		catch (Exception e) {
			if (integrationLogger.isErrorEnabled())
				integrationLogger.error("Unable to load EJB handle", e);
			throw new ServletException(e);
		}
		integrationLogger.debug("Successfully initialized MEAAxisServlet for EJB");
	}
	
	/**
	 * Files already present are never overwritten; a missing axis2.xml resource is an error, while
	 * a missing wsjaas.conf resource is silently skipped.
	 */
	private void copyAxisFile() throws MXException {
		String rep = MicUtil.getMeaGlobalDir() + File.separator + "axis2";
		File axisDir = new File(rep);
		
		if (!axisDir.exists()) {
			if (!axisDir.mkdirs()) {
				throw new MXApplicationException("iface", "cannotcreatedir");
			}
		}
		
		File axisFile = new File(axisDir + File.separator + "axis2.xml");
		if (!axisFile.exists()) {
			try {
				InputStream input = getClass().getResourceAsStream("/psdi/iface/webservices/axis2.xml");
				if (input == null) {
					throw new MXApplicationException("iface", "load_axisfile", new String[] { "axis2.xml" });
				}
				byte[] data = Util.getByteArrayFromInputStream(input);
				XMLUtils.writeBytesToXMLFile(data, new File(axisDir, "axis2.xml").getAbsolutePath());
			} catch (IOException ioe) {
				throw new MXApplicationException("iface", "ioexception", ioe);
			}
		}
		
		File jaasFile = new File(axisDir + File.separator + "wsjaas.conf");
		if (!jaasFile.exists()) {
			try {
				InputStream input = getClass().getResourceAsStream("/psdi/iface/webservices/wsjaas.conf");
				if (input != null) {
					byte[] data = Util.getByteArrayFromInputStream(input);
					XMLUtils.writeBytesToXMLFile(data, new File(axisDir, "wsjaas.conf").getAbsolutePath());
				}
			} catch (IOException ioe) {
				throw new MXApplicationException("iface", "ioexception", ioe);
			}
		}
	}
}
