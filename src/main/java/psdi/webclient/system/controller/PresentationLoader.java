package psdi.webclient.system.controller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.session.WebClientSession;

/**
 * Reads the presentation XML of applications and libraries, and the registry of controls and
 * components, from the classpath: /webclient/presentations/&lt;name&gt;.xml and
 * /webclient/registry.xml; a presentation imported since (MAXPRESENTATION) goes before the
 * shipped one.
 */
public class PresentationLoader {

	public static final String PRESENTATION_FOLDER = "/webclient/presentations/";
	public static final String REGISTRY_RESOURCE = "/webclient/registry.xml";

	public PresentationLoader() {
	}

	/**
	 * The presentation XML of an application or library, by its lower-cased name.
	 *
	 * @throws MXException when no presentation of that name is shipped
	 */
	public String exportXML(WebClientSession wcs, String appName) throws MXException, IOException {
		// Names are stored and looked up lower-cased, so the case of appName does not matter; an
		// import comes before the shipped file.
		String xml = stored(appName.toLowerCase());
		if (xml != null)
			return xml;
		// The classpath is read only when nothing was imported under the name.
		String resource = PRESENTATION_FOLDER + appName.toLowerCase() + ".xml";
		xml = read(resource);
		if (xml == null)
			throw new MXApplicationException("system", "nopresentation", new Object[] { appName });
		return xml;
	}

	/**
	 * Takes the presentation XML (of an application or a library, named by the id of its root) in
	 * place of the one the client had: applications and dialogs opened after it show it.
	 */
	public void importApp(WebClientSession wcs, String presentationXML) throws MXException, IOException {
		String name;
		try {
			// The name is the id attribute of the root element; XML that does not parse is
			// reported as a missing presentation with an empty name.
			name = psdi.webclient.system.runtime.WebClientRuntime.loadDOM(
				new java.io.ByteArrayInputStream(presentationXML.getBytes(StandardCharsets.UTF_8))).getDocumentElement().getAttribute("id");
		} catch (Exception e) {
			throw new MXApplicationException("system", "nopresentation", new Object[] { "" }, e);
		}
		// The DOM gives an empty string, not null, for a root without an id.
		if (name == null || name.length() == 0)
			throw new MXApplicationException("system", "nopresentation", new Object[] { "" });
		// The runtime takes the new XML before it is stored, so it is shown even when the save
		// below fails.
		psdi.webclient.system.runtime.WebClientRuntime.getWebClientRuntime().replacePresentation(name.toLowerCase(), presentationXML);
		try {
			psdi.mbo.MboSetRemote set = presentations(name.toLowerCase());
			// Only the first stored row of the name is used; without one, a row is added under the
			// lower-cased name.
			psdi.mbo.MboRemote stored = set.getMbo(0);
			if (stored == null) {
				stored = set.add(psdi.mbo.MboConstants.NOACCESSCHECK);
				stored.setValue("app", name.toLowerCase(), psdi.mbo.MboConstants.NOACCESSCHECK);
			}
			stored.setValue("presentation", presentationXML, psdi.mbo.MboConstants.NOACCESSCHECK);
			set.save();
		} catch (java.rmi.RemoteException e) {
			// Here a failed remote call is thrown as an IOException, while stored treats the same
			// failure as no import.
			throw new IOException(e);
		}
	}

	/**
	 * The presentation of the name that an import kept (MAXPRESENTATION), or null.
	 */
	private String stored(String name) throws MXException, IOException {
		try {
			psdi.mbo.MboSetRemote set = presentations(name);
			try {
				psdi.mbo.MboRemote stored = set.getMbo(0);
				return stored == null ? null : stored.getString("presentation");
			} finally {
				// Closed whether or not the read succeeds.
				set.close();
			}
		} catch (java.rmi.RemoteException e) {
			// no server started: only the shipped presentations
			return null;
		}
	}

	private static psdi.mbo.MboSetRemote presentations(String name) throws MXException, java.rmi.RemoteException {
		psdi.server.MXServer server = psdi.server.MXServer.getMXServer();
		// Read as the system user, so the lookup does not depend on the session user's rights.
		psdi.mbo.MboSetRemote set = server.getMboSet("MAXPRESENTATION", server.getSystemUserInfo());
		psdi.mbo.SqlFormat sqf = new psdi.mbo.SqlFormat("app = :1");
		// The name is bound as a parameter of APP rather than pasted into the where clause.
		sqf.setObject(1, "MAXPRESENTATION", "APP", name);
		set.setWhere(sqf.format());
		return set;
	}

	/**
	 * The registry XML: a component-descriptor element for each component type and a
	 * control-descriptor element for each control type.
	 */
	public String exportRegistryXML() throws IOException {
		String xml = read(REGISTRY_RESOURCE);
		if (xml == null)
			throw new IOException("Missing resource " + REGISTRY_RESOURCE);
		return xml;
	}

	private String read(String resource) throws IOException {
		InputStream in = PresentationLoader.class.getResourceAsStream(resource);
		// A missing resource gives null, and each caller turns that into its own error.
		if (in == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// With a non-empty buffer, read returns -1 at the end and never 0, so the loop stops
			// only there.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			// Resources are decoded as UTF-8 whatever the platform default is.
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
