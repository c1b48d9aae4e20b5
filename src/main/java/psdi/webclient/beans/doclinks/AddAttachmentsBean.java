/*
 * Adds an attachment through a dialog whose save writes the CREATECOMM data bean's record set
 * instead of the dialog's own set. insert fills the document type from the first row of the
 * doctype list. execute runs the register-document base step, validates, and then calls this save.
 * On failure it shows the error and resets the set. After a save, the row is found again so the
 * shown record data and structure are refreshed.
 */
package psdi.webclient.beans.doclinks;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class AddAttachmentsBean extends AddDocLinksBean {
	public AddAttachmentsBean() {
	}

	@Override
	public synchronized void insert() throws MXException, RemoteException {
		super.insert();
		MboSetRemote list = null;
		MboRemote mbo = null;
		// If the doctype list or its first row is missing, doctype keeps the value the parent
		// insert left.
		if ((list = getList("doctype")) != null) {
			if ((mbo = list.getMbo(0)) != null) {
				setValue("doctype", mbo.getString("doctype"));
			}
		}
	}

	@Override
	public int execute() throws MXException, RemoteException {
		// Goes through passSuberExecute so that the base execute runs without AddDocLinksBean's
		// own saving path.
		int retVal = super.passSuberExecute();
		validate();
		try {
			save();
		}

		catch (MXException e) {
			WebClientEvent currentEvent = sessionContext.getCurrentEvent();
			Utility.showMessageBox(currentEvent, e);
			getMboSetRemote().reset();
			return EVENT_HANDLED;
		}

		if (parent != null) {
			parent.fireStructureChangedEvent();
		}

		return retVal;
	}

	@Override
	public void save() throws MXException {
		if (mboSetRemote == null) {
			return;
		}
		try {
			if (app.getDataBean("CREATECOMM") == null) {
				return;
			}
			// The field now holds the CREATECOMM set, so later reads of mboSetRemote in this bean
			// use that set.
			mboSetRemote = app.getDataBean("CREATECOMM").getMboSet();
			if (mboSetRemote == null) {
				return;
			}
			MboRemote newMbo = mboSetRemote.getMbo();
			if (newMbo != null) {
				if (newMbo.toBeAdded()) {
					try {
						// The unique id is taken before the save so the new row can be found again
						// afterwards.
						long uniqueId = app.getDataBean("CREATECOMM").getUniqueIdValue();
						mboSetRemote.save();
						clientSession.addMXWarnings(mboSetRemote.getWarnings());
						newMbo = app.getDataBean("CREATECOMM").getMboForUniqueId(uniqueId);
					} catch (NullPointerException e) {
					}
				} else {
					mboSetRemote.save();
					clientSession.addMXWarnings(mboSetRemote.getWarnings());
					newMbo = mboSetRemote.moveTo(currentRow);
				}

				if (newMbo == null) {
					currentRecordData = null;
					currentRow = -1;
				} else {
					currentRecordData = newMbo.getMboData(app.getDataBean("CREATECOMM").getAttributes());
				}
				fireStructureChangedEvent();
			}
		} catch (RemoteException e) {
			handleRemoteException(e);
		}
	}
}
