/*
 * Data bean for a record's attachment list. When the current application has no save access, the
 * set gets flag 7 and deleting is refused. Each row's open address is built from the doclink
 * folder property. A delete asks for confirmation first. initializeControl exists so that a
 * subclass can run the base initialization without the move to row 0.
 */
package psdi.webclient.beans.doclinks;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class DocLinksBean extends DataBean {
	public DocLinksBean() {
	}

	@Override
	public MboSetRemote getMboSetRemote() throws MXException, RemoteException {
		MboSetRemote msr = super.getMboSetRemote();
		AppInstance currentApp = sessionContext.getCurrentApp();
		// Checked each time the set is fetched, so the flag follows the access rights of the
		// application active at that call.
		if (!currentApp.hasSaveAccess() && msr != null) {
			msr.setFlag(7L, true);
		}
		return msr;
	}

	@Override
	protected void initialize() throws MXException, RemoteException {
		super.initialize();
		// A list with no current row (-1) starts at its first row.
		if (getCurrentRow() < 0) {
			setCurrentRow(0);
		}

	}

	protected void initializeControl() throws MXException, RemoteException {
		super.initialize();
	}

	@Override
	public synchronized int execute() throws MXException, RemoteException {
		// Refreshes the parent's structure and returns to row 0, so the list shows the changes
		// made by the dialog.
		parent.fireStructureChangedEvent();
		setCurrentRow(0);
		return EVENT_HANDLED;
	}

	@Override
	public synchronized boolean isEmpty() throws MXException, RemoteException {
		boolean empty = super.isEmpty();
		if (empty)
			return empty;
		MboRemote mbo = null;
		// Walks rows until getMbo returns null. A single row not marked for deletion makes the
		// list non-empty; two rows both marked for deletion give true.
		for (int i = 0; (mbo = mboSetRemote.getMbo(i)) != null; i++) {
			if (!mbo.toBeDeleted()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The address that opens the row's attachment: a URL as it is; a file, kept by its path in
	 * the folder of mxe.doclink.path01 (folder=URL), through the secured link to its URL under
	 * that property, which RedirectServlet maps back to the file; null for a file not in the
	 * folder (a new row not registered yet).
	 */
	public String getAttachmentLink(int row) throws MXException, RemoteException {
		String urlName = getString(row, "urlname");
		if (!getString(row, "urltype").equalsIgnoreCase("FILE")) {
			return urlName;
		}
		String path = MXServer.getMXServer().getProperty("mxe.doclink.path01");
		// The property has the form folder=URL. For example, "/data/docs=/att" with urlname
		// "/data/docs/a/b.pdf" gives folder "/data/docs/" and URL "/att/a/b.pdf".
		int idx = path.indexOf('=');
		try {
			// The trailing separator stops a sibling such as "/data/docs2/x" from matching. Only
			// the folder is made canonical, not the urlname.
			String folder = new File(path.substring(0, idx).trim()).getCanonicalPath() + File.separator;
			if (!urlName.startsWith(folder)) {
				return null;
			}
			// Backslashes in a Windows path become '/' so the relative part fits the URL.
			String url = path.substring(idx + 1).trim() + "/" + urlName.substring(folder.length()).replace(File.separatorChar, '/');
			return WebClientRuntime.getSecuredAttachmentLink(clientSession, url);
		} catch (IOException e) {
			throw new MXApplicationException("doclink", "fileNotExist", new String[] { urlName }, e);
		}
	}

	@Override
	public int instantdelete() throws MXException {
		AppInstance currentApp = sessionContext.getCurrentApp();
		if (!currentApp.hasSaveAccess()) {
			throw new MXApplicationException("access", "notauthorized");
		}
		WebClientEvent event = clientSession.getCurrentEvent();
		int msgRet = event.getMessageReturn();
		// No answer yet (below 0) raises the yes/no/cancel prompt. A later answer of 8 deletes,
		// and any other answer returns without deleting.
		if (msgRet < 0) {
			throw new MXApplicationYesNoCancelException("docdeleteid", "doclink", "attachmentDelete");
		} else if (msgRet == 8) {
			return super.instantdelete();
		}
		return EVENT_HANDLED;
	}

}
