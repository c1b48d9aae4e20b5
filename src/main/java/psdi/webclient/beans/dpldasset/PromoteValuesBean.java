package psdi.webclient.beans.dpldasset;

import java.rmi.RemoteException;

import psdi.app.dpldasset.virtual.PromoteNodeSetRemote;
import psdi.app.dpldasset.virtual.PromoteValuesRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;

/**
 * The promote dialog of the deployed assets: one record of the promotion values (site, location,
 * status, item or classification) over the table of the nodes to promote (PromoteNodeBean); its
 * OK gives the nodes the values, promotes them to assets and tells the user the result.
 */
public class PromoteValuesBean extends DataBean
{
	/**
	 * The promotion values start as a new record.
	 */
	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		MboSetRemote set = super.getMboSetRemote();
		// Only an empty set gets a new record, so values already entered are kept when the dialog
		// reads its set again.
		if (set != null && set.isEmpty())
		{
			set.add();
		}
		return set;
	}

	public int execute() throws MXException, RemoteException
	{
		MboRemote values = getMbo();
		// With no current record there are no nodes either, and OK is refused as having no
		// selected rows.
		PromoteNodeSetRemote nodes = values == null ? null : (PromoteNodeSetRemote) values.getExistingMboSet("$promote");
		if (nodes == null || nodes.isEmpty())
		{
			throw new MXApplicationException("jspmessages", "table_noselectedrows");
		}
		if (values.isNull("siteid"))
		{
			// The message names the first node of the set.
			throw new MXApplicationException("tloampromote", "siteNotSet", new Object[] {nodes.getMbo(0).getString("nodename")});
		}
		nodes.initNodeMap();
		((PromoteValuesRemote) values).applyDefaults(0L);
		// The values record is the one the defaults were just applied to.
		nodes.promoteToAssets((PromoteValuesRemote) values);
		nodes.save();
		Utility.showMessageBox(sessionContext.getCurrentEvent(), "", nodes.getUserMessage(), 0);
		// The application's bean is reset only after the save has succeeded.
		app.getAppBean().reset();
		return 1;
	}
}
