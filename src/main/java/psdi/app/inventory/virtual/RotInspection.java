/*
 * Applies inspection results to rotating shipment receipts. For each inspection line, it finds the
 * receipt transaction whose receiptref points at the line's matrectransid. Accepted lines are
 * transferred and completed when the transaction's site matches its source site; otherwise they
 * only get a different status. Rejected lines run the reject routine. Each changed transaction is
 * saved through its own set before the next line is read.
 */
package psdi.app.inventory.virtual;

import java.rmi.RemoteException;

import psdi.app.inventory.MatRecTransRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMbo;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class RotInspection extends NonPersistentMbo implements RotInspectionRemote {
	public void init() throws MXException {
		super.init();
		String[] alwaysReadOnly = { "itemnum", "siteid",
				"tostoreloc", "quantity", "acceptedqty", "rejectedqty",
				"orgid", "shipmentnum" };
		setFieldFlag(alwaysReadOnly, READONLY, true);

	}

	public RotInspection(MboSet ms) throws MXException, RemoteException {
		super(ms);
	}

	public void shipRecChangeStatus(MboSetRemote rotInspectionLineSet)
			throws MXException, RemoteException {
		if (rotInspectionLineSet != null) {
			// The loop ends only when getMbo returns null past the last line, so an empty set
			// returns at once.
			for (int j = 0;; j++) {
				MboRemote rotInspectionRemote = rotInspectionLineSet
						.getMbo(j);
				if (rotInspectionRemote == null) {
					return;
				}
				SqlFormat sqf = new SqlFormat(this, "receiptref =:1");
				sqf.setObject(1, "MATRECTRANS", "matrectransid",
						rotInspectionRemote.getString("matrectransid"));
				// The relationship name includes j, so each line queries its own set instead of
				// reusing the first line's cached result.
				MboSetRemote actualSet = getMboSet("$getActualMatrectrans" + j,
						"MATRECTRANS", sqf.format());
				MatRecTransRemote actualMatRecTrans = (MatRecTransRemote) actualSet
						.getMbo(0);
				if (rotInspectionRemote.getBoolean("accepted")) {
					if (actualMatRecTrans == null) {
						// An accepted line with no matching receipt transaction is skipped, and
						// nothing is saved for it.
						continue;
					}
					if (actualMatRecTrans.getString("siteid")
							.equalsIgnoreCase(
									actualMatRecTrans.getString("fromsiteid"))) {
						actualMatRecTrans.transferForRotatingShipments();
						actualMatRecTrans.setValue("status", "!COMP!", 11L);
					} else {
						actualMatRecTrans.setValue("status", "!WASSET!", 11L);
					}
				} else if ((rotInspectionRemote.getBoolean("rejected"))
						&& (actualMatRecTrans != null)) {
					actualMatRecTrans.rejectsForRotatingShipments();
				}
				// The save happens per line, so earlier lines stay saved if a later line throws.
				if (actualMatRecTrans != null && actualMatRecTrans.isModified())
					actualMatRecTrans.getThisMboSet().save();
			}
		}
	}
}
