package psdi.webclient.beans.dpldasset;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.beans.reconlink.ReconLinkBean;
import psdi.webclient.system.beans.ResultsBean;
import psdi.webclient.system.controller.WebClientEvent;

public class DeployedAssetBean extends ReconLinkBean {
	public DeployedAssetBean() {
		super();
	}

	public int PROMOTE() throws MXException, RemoteException {
		if (app.onListTab()) {
			ResultsBean rb = app.getResultsBean();
			// On the list tab, there must be selected records that can be used through a
			// sub-select, otherwise an error is raised.
			if (rb != null && (!rb.hasRecordsForAction() || !rb.useSubSelect()))
				throw new MXApplicationException("jspmessages", "table_noselectedrows");
		}

		return 2;
	}

	@Override
	public int DELETE() throws MXException, RemoteException {
		WebClientEvent event = clientSession.getCurrentEvent();
		int msgRet = event.getMessageReturn();
		// A negative reply means no answer yet, so every branch throws the confirmation. Only a
		// reply of 8 deletes.
		if (app.onListTab()) {
			ResultsBean rsb = getResultsBean();
			MboSetRemote setToDelete = rsb.getMboSet();
			Vector selectedMbos = setToDelete.getSelection();
			if (selectedMbos.isEmpty()) {
				if (msgRet < 0) {
					throw new MXApplicationException("dpldasset", "confirmDeleteChildren");
				} else if (msgRet == 8) {
					// Nothing selected: check authorization on every record, then delete them all
					for (int i = setToDelete.count() - 1; i >= 0; i--) {
						MboRemote mboSelected = setToDelete.getMbo(i);
						mboSelected.sigOptionAccessAuthorized("DELETE");
					}
					deleteAll(setToDelete);
					clientSession.showMessageBox(event, "system", "deleterecord", null);
				}
			} else {
				if (msgRet < 0) {
					throw new MXApplicationException("dpldasset", "confirmDeleteChildren");
				} else if (msgRet == 8) {
					deleteSelectedMbos(selectedMbos);
					clientSession.showMessageBox(event, "system", "deleterecord", null);
				}
			}
			// The results are saved and reloaded on every list-tab path, including when nothing
			// was deleted.
			rsb.save();
			rsb.reloadTable();
		} else {
			if (msgRet < 0) {
				throw new MXApplicationException("dpldasset", "confirmDeleteChildren");
			} else if (msgRet == 8) {
				// On the main tab, the e-signature check comes before the delete, then the change
				// is saved and the user returns to the list.
				checkESigAuthenticated("DELETE");
				delete();
				save();
				clientSession.showMessageBox(clientSession.getCurrentEvent(), "system", "deleterecord", null);
				gotoTab(clientSession, "list");
			}
		}

		return EVENT_HANDLED;
	}

	public void deleteAll(MboSetRemote setToDelete) throws MXException, RemoteException {
		int deleted = 0;
		MboRemote curMbo = null;
		Vector deleteMbos = new Vector();
		// Records are only collected here and nothing is deleted while walking, so the indexes
		// stay stable until getMbo returns null.
		for (curMbo = setToDelete.getMbo(deleted); curMbo != null; curMbo = setToDelete.getMbo(deleted)) {
			deleteMbos.add(curMbo);
			deleted++;
		}
		// Call deleteSelectedMbos since it has the logic/ordering needed
		// to handle delete ordering
		deleteSelectedMbos(deleteMbos);
	}

	@Override
	protected void deleteSelectedMbos(Vector selectedMbos) throws MXException, RemoteException {
		// If only 1 item selected, then just delete it and allow it to handle
		// any children deletion
		if (selectedMbos.size() == 1) {
			((MboRemote) selectedMbos.get(0)).delete();
			return;
		}

		// More than 1 item was selected, so need to handle the delete in a
		// smarter manner.
		// Walk all the selected items based on the original order, and the
		// recursively walk the parents to determine the order to delete.
		HashMap deleteNodes = new HashMap();
		// This builds an SQL list of the selected node ids. For example, nodes 5 and 9 give
		// "(5,9)".
		String nodeIDs = "";
		for (int ii = 0; ii < selectedMbos.size(); ii++) {
			MboRemote mboSelected = (MboRemote) selectedMbos.get(ii);
			String nodeID = Integer.toString(mboSelected.getInt("nodeid"));
			// The map is keyed by node id, so a node selected twice appears only once.
			deleteNodes.put(nodeID, mboSelected);
			if (!nodeIDs.isEmpty()) {
				nodeIDs += ",";
			}
			nodeIDs += nodeID;
		}
		nodeIDs = "(" + nodeIDs + ")";
		for (int ii = 0; ii < selectedMbos.size(); ii++) {
			MboRemote mboSelected = (MboRemote) selectedMbos.get(ii);
			String nodeID = Integer.toString(mboSelected.getInt("nodeid"));
			// See if it still needs to be deleted (could have already been
			// deleted from parent relationship)
			if (deleteNodes.get(nodeID) != null) {
				// Nodes removed from the map by an earlier deleteNode call are skipped.
				deleteNode(mboSelected, deleteNodes, nodeIDs);
			}
		}
	}

	protected void deleteNode(MboRemote mboSelected, HashMap deleteNodes, String nodeIDs) throws MXException,
			RemoteException {
		String nodeID = Integer.toString(mboSelected.getInt("nodeid"));
		// The relationship name includes the node id so each node gets its own set. Selected
		// ancestors come back farthest first, from the highest hierarchylevels.
		MboSetRemote selectedParents = mboSelected.getMboSet("$TLOAMDPAANCESTOR" + nodeID, "TLOAMDPAANCESTOR",
				"nodeid=:nodeid and hierarchylevels > 0 and ancestor in " + nodeIDs + " order by hierarchylevels desc");
		int parentCount = selectedParents.count();
		// A node with no selected ancestor is deleted directly and removed from the map.
		if (parentCount == 0) {
			mboSelected.delete();
			deleteNodes.remove(nodeID);
		} else {
			// Otherwise the farthest selected ancestor is deleted first. For example, if A and its
			// grandchild C are selected, C's query returns A, A is deleted, and C is never deleted
			// directly.
			for (int jj = 0; jj < parentCount; jj++) {
				MboRemote selectedParent = selectedParents.getMbo(jj);
				String parentNodeID = Integer.toString(selectedParent.getInt("ancestor"));
				MboRemote deleteNode = (MboRemote) deleteNodes.get(parentNodeID);
				// A missing ancestor entry means it was already deleted, so the walk stops.
				if (deleteNode == null) {
					// The selected ancestor has already been deleted, which
					// also took care of this node
					return;
				}
				deleteNode(deleteNode, deleteNodes, nodeIDs);
			}
		}
	}

}
