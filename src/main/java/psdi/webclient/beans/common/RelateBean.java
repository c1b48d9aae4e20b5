package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * A bean whose set is related to its parent's record in a way the bean works out itself (the work
 * of an asset, a location or a configuration item); it tells its table and its own children when
 * the set is taken again.
 */
public class RelateBean extends DataBean
{
	public RelateBean()
	{
		super();
	}

	/**
	 * The set is worked out again from the parent's record (whose flags may have changed) and
	 * read anew.
	 */
	public void reset() throws MXException
	{
		// With the held set dropped, the base reset takes the set again from the parent's record
		// rather than re-reading the old one.
		mboSetRemote = null;
		try
		{
			super.reset();
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
	}
}
