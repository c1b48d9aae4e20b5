package psdi.webclient.beans.asset;

import java.rmi.RemoteException;

import psdi.app.asset.AssetRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;

/**
 * The dialog that makes a ticket for the asset: a new ticket filled from the asset, saved on OK.
 */
public class TicketBean extends DataBean
{
	protected void initialize() throws MXException, RemoteException
	{
		// The base set-up runs first so the bean has its set before a record is added to it.
		super.initialize();
		insert();
		// Needs the record that insert just added: createTicket fills getMbo() from the
		// application's current asset.
		createNewTicket();
		// The dialog's fields are drawn again to show the values the asset filled in.
		fireStructureChangedEvent();
	}

	protected void createNewTicket() throws RemoteException, MXException
	{
		((AssetRemote) app.getAppBean().getMbo()).createTicket(getMbo());
	}

	protected void saveNewTicket() throws RemoteException, MXException
	{
		save();
	}

	/**
	 * Saves the ticket (what the save step leaves unwritten of the set is written after it) and
	 * tells its id.
	 */
	public synchronized int execute() throws MXException, RemoteException
	{
		// The id is taken from the dialog's record before the save step runs.
		String ticketid = getString("ticketid");
		saveNewTicket();
		MboSetRemote set = getMboSet();
		// The set is saved again only while it still holds changes.
		if (set.toBeSaved())
			set.save();
		Utility.showMessageBox(sessionContext.getCurrentEvent(), "asset", "ticketCreated", new String[] {ticketid});
		sessionContext.queueRefreshEvent();
		return 1;
	}
}
