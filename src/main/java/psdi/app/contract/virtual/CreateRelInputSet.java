package psdi.app.contract.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;

/**
 * The numbers of a release being made.
 */
public class CreateRelInputSet extends MboSet
{
	public CreateRelInputSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException
	{
		return new CreateRelInput(ms);
	}
}
