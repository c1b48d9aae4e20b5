/*
 * Backs an add-document-link dialog that works on the data bean named by the datasrc property of
 * the control that opened it. getMboSetRemote fixes that bean and its parent, and insert depends
 * on that having happened. insert copies the document from the current row's DOCINFO. execute
 * saves through the application bean when one exists and falls back to this bean's save otherwise.
 * cancelDialog resets the set and removes the current row if it fails validation.
 */
package psdi.webclient.beans.doclinks;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlHandler;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class AddDocLinksBean extends RegisterDocBean {
	/**
	 * Set only by getMboSetRemote; insert reads its current row, so the set must be fetched before
	 * insert runs.
	 */
	DataBean attachments = null;

	public AddDocLinksBean() {
	}

	@Override
	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException {
		ControlHandler handler = creatingEvent.getSourceControl();
		String dataSrc = handler.getProperty("datasrc");
		attachments = app.getDataBean(dataSrc);
		parent = attachments.getParent();
		return attachments.getMboSet();
	}

	@Override
	public synchronized void insert() throws MXException, RemoteException {
		super.insert();
		setValue("ADDINFO", "TRUE");
		setValue("document", attachments.getMboSet().getMbo().getMboSet("DOCINFO").getMbo().getString("document"));
		dataChangedEvent(this);
	}

	@Override
	public synchronized void close() {
		// A dialog opened more than once is only released by its last close; each earlier call
		// lowers the count and keeps the bean.
		if (dialogReferences > 0) {
			dialogReferences--;
			return;
		}
		resetDataBean();
		cleanup();
	}

	@Override
	public int execute() throws MXException, RemoteException {
		int retVal = super.execute();
		validate();
		try {
			if (app.getAppBean() != null)
				((AppBean) app.getAppBean()).saveattachment();
			else
				save();
		}

		catch (MXException e) {
			WebClientEvent currentEvent = sessionContext.getCurrentEvent();
			Utility.showMessageBox(currentEvent, e);
			getMboSet().reset();
			return EVENT_HANDLED;
		}

		if (parent != null) {
			parent.fireStructureChangedEvent();
		}

		return retVal;
	}

	@Override
	public int cancelDialog() throws MXException, RemoteException {
		getMboSet().reset();
		int ret = super.cancelDialog();

		try {
			validate();
		} catch (MXException e) {
			// A row left invalid after the reset is removed, so the cancel leaves no half-filled
			// attachment behind.
			mboSetRemote.deleteAndRemove(getMbo(), 2L);
		}

		return ret;
	}

	/**
	 * Exposes RegisterDocBean's execute, which lets subclasses skip this class's saveattachment
	 * and save step.
	 */
	public int passSuberExecute() throws MXException, RemoteException {

		int retVal = super.execute();
		return retVal;
	}
}
