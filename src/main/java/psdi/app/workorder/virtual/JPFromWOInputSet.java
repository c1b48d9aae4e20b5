package psdi.app.workorder.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

/**
 * The input for making a job plan from a work order: one record, kept in no table.
 */
public class JPFromWOInputSet extends NonPersistentMboSet
{
	public JPFromWOInputSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	/**
	 * Every row is a JPFromWOInput, whose setJPAutoKey gives the next job plan number.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new JPFromWOInput(ms);
	}
}
