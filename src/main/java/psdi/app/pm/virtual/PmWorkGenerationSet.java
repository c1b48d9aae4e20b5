package psdi.app.pm.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

/**
 * The parameters of a PM work generation run: one record, kept in no table.
 */
public class PmWorkGenerationSet extends NonPersistentMboSet
{
	public PmWorkGenerationSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	/**
	 * Every record of the set is a PmWorkGeneration; as a NonPersistentMboSet it holds one run's
	 * parameters, kept in no table.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new PmWorkGeneration(ms);
	}
}
