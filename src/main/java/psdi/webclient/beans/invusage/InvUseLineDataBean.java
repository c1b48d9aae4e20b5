package psdi.webclient.beans.invusage;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * The table of an inventory usage's lines.
 */
public class InvUseLineDataBean extends DataBean
{
	/**
	 * Refuses the current line, when it is new or changed, without an item or a quantity above
	 * zero.
	 */
	public void validateRow() throws MXException, RemoteException
	{
		MboRemote line = getMbo();
		// Lines marked for deletion, and saved lines left unchanged, are never checked, so they
		// cannot block the table.
		if (line == null || line.toBeDeleted() || !(line.toBeAdded() || line.isModified()))
		{
			return;
		}
		// A quantity of exactly 0 is refused as well as a negative one.
		if (line.isNull("itemnum") || line.getDouble("quantity") <= 0)
		{
			throw new MXApplicationException("inventory", "invUseLineQty", new Object[] {line.getString("invuselinenum")});
		}
	}
}
