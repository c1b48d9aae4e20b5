package psdi.webclient.beans.doclinks;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * Registers a document as an attachment of a record: a new DOCLINKS record with its document
 * library record (DOCINFO). A document of type FILE names a file in the attachments folder, the
 * local part of the property mxe.doclink.path01 (folder=URL); the file must be there.
 */
public class RegisterDocBean extends DataBean {
	public RegisterDocBean() {
	}

	@Override
	public synchronized void insert() throws MXException, RemoteException {
		// The base insert adds the link record that is filled below.
		super.insert();
		MboRemote link = getMbo();
		// When no record was added, there is nothing to fill.
		if (link == null) {
			return;
		}
		// The link names the record it is attached to.
		MboRemote owner = link.getOwner();
		// A link with no owner record keeps ownertable and ownerid empty.
		if (owner != null) {
			link.setValue("ownertable", owner.getName(), MboConstants.NOACCESSCHECK);
			link.setValue("ownerid", owner.getUniqueIDValue(), MboConstants.NOACCESSCHECK);
		}
		// The library record is made with the link; its id names the document until the user
		// gives another name.
		MboRemote info = link.getMboSet("DOCINFO").add();
		// The link points at the library record just added.
		link.setValue("docinfoid", info.getUniqueIDValue(), MboConstants.NOACCESSCHECK);
		info.setValue("document", "DOC" + info.getUniqueIDValue(), MboConstants.NOACCESSCHECK);
	}

	/**
	 * The dialog's OK: the new attachment's document is checked and its library record filled.
	 */
	@Override
	public int execute() throws MXException, RemoteException {
		MboRemote link = getMbo();
		// Only a new link is registered; an OK on a saved record changes nothing.
		if (link != null && link.toBeAdded()) {
			register(link);
		}
		return EVENT_HANDLED;
	}

	private void register(MboRemote link) throws MXException, RemoteException {
		String urlName = link.getString("urlname");
		// An empty name is refused before anything is written.
		if (urlName.length() == 0) {
			throw new MXApplicationException("doclink", "nourlname");
		}
		if (link.getString("urltype").equalsIgnoreCase("FILE")) {
			File file = documentFile(urlName);
			// The name is replaced by the file's canonical path inside the folder.
			link.setValue("urlname", file.getPath(), MboConstants.NOACCESSCHECK);
		}
		MboSetRemote infoSet = link.getMboSet("DOCINFO");
		MboRemote info = infoSet.getMbo(0);
		// If the link has no library record yet, one is made here and tied to it.
		if (info == null) {
			info = infoSet.add();
			link.setValue("docinfoid", info.getUniqueIDValue(), MboConstants.NOACCESSCHECK);
		}
		// A document name the user typed wins. Otherwise the link takes the library record's "DOC"
		// plus id.
		if (!link.isNull("document")) {
			info.setValue("document", link.getString("document"), MboConstants.NOACCESSCHECK);
		} else {
			link.setValue("document", info.getString("document"), MboConstants.NOACCESSCHECK);
		}
		info.setValue("description", link.getString("description"), MboConstants.NOACCESSCHECK);
		info.setValue("doctype", link.getString("doctype"), MboConstants.NOACCESSCHECK);
		info.setValue("urltype", link.getString("urltype"), MboConstants.NOACCESSCHECK);
		info.setValue("urlname", link.getString("urlname"), MboConstants.NOACCESSCHECK);
	}

	/**
	 * The file that the name gives inside the attachments folder; a name outside the folder or a
	 * file not there is refused.
	 */
	static File documentFile(String urlName) throws MXException, RemoteException {
		String path = MXServer.getMXServer().getProperty("mxe.doclink.path01");
		if (path == null || path.trim().length() == 0) {
			throw new MXApplicationException("doclink", "nodoclinkpath");
		}
		// Only the part before the first '=' is the folder; a value with no '=' is the whole
		// folder.
		int idx = path.indexOf('=');
		File folder = new File((idx < 0 ? path : path.substring(0, idx)).trim());
		File file = new File(urlName);
		// A relative name is read inside the folder. An absolute name is kept but must still lie
		// in the folder.
		if (!file.isAbsolute()) {
			file = new File(folder, urlName);
		}
		try {
			// The trailing separator keeps a sibling folder such as /docs2 from passing as inside
			// /docs.
			String dir = folder.getCanonicalPath() + File.separator;
			// Canonical paths resolve ".." and links, so "../x" is refused. A folder, or a file
			// not there, is refused with the same message.
			if (!file.getCanonicalPath().startsWith(dir) || !file.isFile()) {
				throw new MXApplicationException("doclink", "fileNotExist", new String[] { urlName });
			}
			return file.getCanonicalFile();
		} catch (IOException e) {
			// A path that cannot be resolved is reported as a missing file, with the cause
			// attached.
			throw new MXApplicationException("doclink", "fileNotExist", new String[] { urlName }, e);
		}
	}
}
