/*
 * Creates tickets for an asset named by the current event rather than the application record. When
 * the dialog came from the owner's select action menu, each step falls back to TicketBean.
 * getMboSetRemote decides the mode once and caches both the ticket set and the asset.
 * createNewTicket and saveNewTicket read that state, so getMboSetRemote must run before them. In
 * the event case, the selected asset's createTicket fills the new ticket, and saving the asset
 * saves it.
 */
package psdi.webclient.beans.asset;

import java.rmi.RemoteException;

import psdi.app.asset.Asset;
import psdi.app.asset.AssetRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Controls save new tickets
 */
public class SourceOrTargetAssetTicketBean extends TicketBean {
    private boolean isOwnerSelectActionMenu = false;
	private AssetRemote selectedAssetRemote =  null;
	private MboSetRemote ticketMboSet = null;

	@Override
	protected MboSetRemote getMboSetRemote() throws MXException,
			RemoteException {
		if (ticketMboSet != null) {
			return ticketMboSet;
		}
		if (DynamicAssetUtil.isOwnerSelectActionMenu(
				this.clientSession.getCurrentEvent())) {
			isOwnerSelectActionMenu = true;
			ticketMboSet = super.getMboSetRemote();
			return ticketMboSet;
		}

		String assetNum = DynamicAssetUtil.getAssetNumFromEvent(
				this.clientSession.getCurrentEvent());
		MboSetRemote assetSet = DynamicAssetUtil.getAssetRemoteForAssetNum(clientSession, assetNum);
		// The first lookup record is the asset, and its parentRelationship set holds the tickets.
		// New ticket rows are therefore added to that asset's set.
		selectedAssetRemote = (AssetRemote)assetSet.getMbo(0);
		ticketMboSet = selectedAssetRemote.getMboSet(parentRelationship);

		return ticketMboSet;
	}

	@Override
	protected void createNewTicket() throws RemoteException, MXException {
		if (isOwnerSelectActionMenu) {
			super.createNewTicket();
		} else {
			// Passes the current row of the cached ticket set to the selected asset's
			// createTicket.
			selectedAssetRemote.createTicket(ticketMboSet.getMbo());
		}
	}

    /**
     * Save the current record.
     */
    protected void saveNewTicket() throws RemoteException, MXException {
		// In the event case, the save goes through the asset that owns the cached ticket set, cast
		// to Asset.
		if (isOwnerSelectActionMenu) {
			super.saveNewTicket();
		} else {
			((Asset)selectedAssetRemote).save();
		}
    }
}
