package psdi.app.contract.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The numbers of a release being made.
 */
public class CreateRelInputSet extends MboSet
{
	public CreateRelInputSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * The set holds the one record of the numbers from the start.
	 */
	public void init() throws MXException, RemoteException
	{
		// The parent's init runs first, so the set is ready before the record is added.
		super.init();
		// Added without access check, so getMbo(0) holds the record straight after init, before
		// any number is entered.
		add(NOACCESSCHECK);
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException
	{
		return new CreateRelInput(ms);
	}
}
