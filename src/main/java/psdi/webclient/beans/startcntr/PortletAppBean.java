/*
 * Lets a user edit one start center portlet's settings and then return to the start center.
 * initializeApp records a "$"-joined signature of the record's settings. gotostartcenter saves
 * pending changes and calls clearPortletCache, which compares a fresh signature with the recorded
 * one. Both gotostartcenter and cancel queue a "changeapp" event back to the start center named by
 * scconfigid. initializeApp must run before clearPortletCache, which reads the stored signature.
 */
package psdi.webclient.beans.startcntr;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.controller.WebClientEvent;

public class PortletAppBean extends AppBean
{

	private StringBuffer propertiesSig = null;

	@Override
	public void initializeApp() throws MXException, java.rmi.RemoteException
	{
		super.initializeApp();
		// Signature of the portlet properties as loaded, compared later to decide
		// whether the start center layout cache has to be cleared.
		propertiesSig = new StringBuffer();

		propertiesSig.append(getMbo().getString("description")).append("$");
		// For the scconfig app only the description counts; other apps also add display, chart and
		// query settings.
		if (!app.getId().equalsIgnoreCase("scconfig"))
		{
			propertiesSig.append(getMbo().getInt("rowstodisplay")).append("$");
			propertiesSig.append(getMbo().getBoolean("showchart")).append("$");
			propertiesSig.append(getMbo().getString("legendattributetitle")).append("$");
			propertiesSig.append(getMbo().getString("legendvaluetitle")).append("$");
			propertiesSig.append(getMbo().getString("charttype")).append("$");
			propertiesSig.append(getMbo().getString("queryclausename")).append("$");
			propertiesSig.append(getMbo().getString("queryapp")).append("$");
			propertiesSig.append(getMbo().getString("queryowner")).append("$");
		}
	}

	public int gotostartcenter()
	{
		WebClientEvent event = this.clientSession.getCurrentEvent();
		try
		{
			// Save pending changes and clear the portlet cache
			if (toBeSaved())
			{
				// Saving comes first so that clearPortletCache rebuilds the signature from the
				// values just stored; with nothing to save, no cache is cleared.
				save();
				clearPortletCache();
			}

			this.clientSession.queueEvent(new WebClientEvent("changeapp", app.getId(), "startcntr", null, null, currentStartCenterId(), this.clientSession));
		}
		catch (MXException e)
		{
			e.printStackTrace();
			this.clientSession.showMessageBox(event, e);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}

		// Returns 1 even when saving or queueing the event failed.
		return 1;
	}

	public void clearPortletCache() throws RemoteException, MXException
	{
		StringBuffer newPropertiesSig;
		if (getMbo() != null)
		{
			// This layout's own cache is cleared whenever there is a record, even if no setting
			// changed.
			clientSession.clearPortletCacheSelectively(getCacheName());
			newPropertiesSig = new StringBuffer();

			newPropertiesSig.append(getMbo().getString("description")).append("$");
			if (!app.getId().equalsIgnoreCase("scconfig"))
			{
				newPropertiesSig.append(getMbo().getInt("rowstodisplay")).append("$");
				newPropertiesSig.append(getMbo().getBoolean("showchart")).append("$");
				newPropertiesSig.append(getMbo().getString("legendattributetitle")).append("$");
				newPropertiesSig.append(getMbo().getString("legendvaluetitle")).append("$");
				newPropertiesSig.append(getMbo().getString("charttype")).append("$");
				newPropertiesSig.append(getMbo().getString("queryclausename")).append("$");
				newPropertiesSig.append(getMbo().getString("queryapp")).append("$");
				newPropertiesSig.append(getMbo().getString("queryowner")).append("$");
			}

			// Example: if only rowstodisplay went from 10 to 20, the two signatures differ in that
			// field, so the shared layout cache is cleared as well.
			if (!propertiesSig.toString().equals(newPropertiesSig.toString()))
				clientSession.clearStartCenterCache("PortletlLayoutCache");
		}
	}

	public int cancel()
	{
		try
		{
			// Leaves without saving, so pending edits are not written.
			this.clientSession.queueEvent(new WebClientEvent("changeapp", app.getId(), "startcntr", null, null, currentStartCenterId(), this.clientSession));
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (MXException e)
		{
			e.printStackTrace();
		}
		return 1;
	}

	public long currentStartCenterId() throws MXException, RemoteException
	{
		return getMbo().getLong("scconfigid");
	}

	public String getCacheName() throws RemoteException, MXException
	{
		// Example: layoutid 7 gives "PORTLETCHACHE_7".
		return "PORTLETCHACHE_" + getMbo().getInt("layoutid");
	}
}
