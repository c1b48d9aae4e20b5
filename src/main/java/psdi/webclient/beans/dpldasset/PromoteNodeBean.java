/*
 * Builds the promote set for deployed asset nodes from the selected list rows or from the current
 * record, under the parent's "$promote" relation. The parent bean must be a PromoteValuesBean. On
 * the first fetch only, the node map and linked assets are prepared and the parent's defaults are
 * applied. associateClassification stops with an error when the current row has no classification
 * specifications.
 */
package psdi.webclient.beans.dpldasset;

import java.rmi.RemoteException;

import psdi.app.dpldasset.virtual.PromoteNodeSetRemote;
import psdi.app.dpldasset.virtual.PromoteValuesRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class PromoteNodeBean extends DataBean {
	/**
	 * Cleared only after the first successful setup, so a setup that throws is tried again on the
	 * next fetch.
	 */
	protected boolean firstInit = true;

	public PromoteNodeBean() {
		super();
	}

	@Override
	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException {
		String selectionWhere = "";
		if (app.onListTab()) {
			MboSetRemote mboSet = app.getResultsBean().getMboSet();
			selectionWhere = mboSet.getSelectionWhere();
			// "1=2" matches no row, so an empty selection gives an empty promote set rather than
			// every node.
			if (selectionWhere.equals("")) {
				// There was no selected items, so set selection to dummy
				selectionWhere = "1=2";
			}
		} else {
			// On a record tab the set holds just the current node, for example "nodeid = 42".
			int nodeid = app.getAppBean().getMbo().getInt("nodeid");
			selectionWhere = "nodeid = " + nodeid;
		}

		if (!(getParent() instanceof PromoteValuesBean)) {
			throw new MXApplicationException("tloampromote", "wrongParent");
		}
		PromoteValuesBean parentBean = (PromoteValuesBean) getParent();
		PromoteValuesRemote parentMbo = (PromoteValuesRemote) parentBean.getMbo();
		PromoteNodeSetRemote promoteSet = (PromoteNodeSetRemote) parentMbo.getMboSet("$promote", "TLOAMPROMOTE",
				selectionWhere);
		if (firstInit) {
			try {
				promoteSet.initNodeMap();
				promoteSet.initLinkedAssets();
			} catch (MXApplicationException mxe) {
				// The error is also added as a session warning before it is thrown again, and
				// firstInit stays true.
				clientSession.addWarning(mxe);
				throw mxe;
			}
			applyDefaults(parentMbo);
			firstInit = false;
		}
		return promoteSet;
	}

	protected void applyDefaults(PromoteValuesRemote parentMbo) throws MXException, RemoteException {
		parentMbo.applyDefaults(1L);
	}

	// Override this for various types of metadata selections
	public int associateClassification() throws MXException, RemoteException {
		// An empty CLASSSTRUCTUREIT set on the current row stops the association with an error
		// that explains why.
		MboSetRemote classss = getMbo().getMboSet("CLASSSTRUCTUREIT");
		if (classss.isEmpty()) {
			// Throw an exception to display why the classification specs
			// can not be associated
			throw new MXApplicationException("tloampromote", "rootMaxvarMissing");
		}
		return 2;
	}
}
