/*
 * Set of contract lines (CONTRACTLINE) whose records are each built as a ContractLine.
 */
package psdi.app.contract;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;

/**
 * The lines of contracts (CONTRACTLINE).
 */
public class ContractLineSet extends MboSet implements ContractLineSetRemote
{
	public ContractLineSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException
	{
		// Every fetched or added line is a ContractLine, so per-line behaviour lives in that
		// class.
		return new ContractLine(ms);
	}
}
