package psdi.webclient.beans.reconlink;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;

/**
 * The main bean of an application of discovered records that are reconciled (linked) to the
 * program's assets.
 */
public class ReconLinkBean extends AppBean
{
	/**
	 * Marks the records selected in the list to be deleted.
	 */
	protected void deleteSelectedMbos(Vector selectedMbos) throws MXException, RemoteException
	{
		// Records are only marked, and nothing is saved here. An empty selection does nothing.
		// Each element must be an MboRemote.
		for (Object selected : selectedMbos)
		{
			((MboRemote) selected).delete();
		}
	}
}
