package psdi.webclient.system.beans;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * The bean of fields over an object kept in memory only (a MAXOBJECT row with no table), such as
 * a dialog's query fields: it starts with one record of the object, which the fields fill.
 */
public class NonPersistentBean extends DataBean
{
	protected void initialize() throws MXException, RemoteException
	{
		super.initialize();
		// A set that already has a record gets no second one; only an empty set is given the
		// record the fields fill.
		if (getMboSet() != null && getMboSet().getMbo(0) == null)
		{
			insert();
		}
	}
}
