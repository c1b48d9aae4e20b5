package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

/**
 * The bean of the classification search dialog: its records are classifications
 * (CLASSSTRUCTURE), and the one chosen is named by its row or by its unique id.
 */
public class SearchSpecBean extends DataBean
{
	/**
	 * The classification chosen becomes the current record: the row of the event, or else the
	 * row whose unique id is the event's value.
	 */
	public int selectrecord() throws MXException, RemoteException
	{
		WebClientEvent event = clientSession.getCurrentEvent();
		// A row in the event wins over its value.
		if (event.getRow() >= 0)
		{
			setCurrentRow(event.getRow());
			return 1;
		}
		String id = event.getValueString();
		MboRemote mbo;
		// A null value searches nothing. The id is compared as its decimal text, and with no match
		// the current row stays.
		for (int i = 0; id != null && (mbo = getMboSet().getMbo(i)) != null; i++)
		{
			if (id.equals(Long.toString(mbo.getUniqueIDValue())))
			{
				setCurrentRow(i);
				break;
			}
		}
		return 1;
	}
}
