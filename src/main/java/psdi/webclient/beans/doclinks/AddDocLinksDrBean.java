/*
 * Adds a document link that is saved with the application bean's main record set instead of the
 * dialog's own set. execute runs the register-document base step and validation, then this save.
 * On an error it shows a message box, resets the set and ends the event. After saving, the row is
 * found again by its unique id when new, or by its current row otherwise, and the shown data is
 * refreshed.
 */
package psdi.webclient.beans.doclinks;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class AddDocLinksDrBean extends AddDocLinksBean {

	public AddDocLinksDrBean() {
		super();
	}

	@Override
	public int execute() throws MXException, RemoteException {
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
		// Returns early when the dialog's own set was never loaded, even though the save targets
		// the application bean's set.
		if (mboSetRemote == null) {
			return;
		}
		try {
			mboSetRemote = app.getAppBean().getMboSet();
			if (mboSetRemote == null) {
				return;
			}
			MboRemote newMbo = mboSetRemote.getMbo();
			if (newMbo != null) {
				if (newMbo.toBeAdded()) {
					try {
						long uniqueId = app.getAppBean().getUniqueIdValue();
						mboSetRemote.save();
						clientSession.addMXWarnings(mboSetRemote.getWarnings());
						newMbo = app.getAppBean().getMboForUniqueId(uniqueId);
					} catch (NullPointerException e) {
					}
				} else {
					mboSetRemote.save();
					clientSession.addMXWarnings(mboSetRemote.getWarnings());
					newMbo = mboSetRemote.moveTo(currentRow);
				}
				// A row that is not found clears the record data and sets the row to -1, so
				// nothing stale is displayed.
				if (newMbo == null) {
					currentRecordData = null;
					currentRow = -1;
				} else {
					currentRecordData = newMbo.getMboData(app.getAppBean().getAttributes());
				}
				fireStructureChangedEvent();
			}
		} catch (RemoteException e) {
			handleRemoteException(e);
		}
	}

}
