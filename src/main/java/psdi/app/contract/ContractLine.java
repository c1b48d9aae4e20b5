package psdi.app.contract;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A contract line (CONTRACTLINE); its line status takes the values of the CONTLINESTATUS domain.
 */
public class ContractLine extends Mbo implements ContractLineRemote
{
	public ContractLine(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * The line's status as its internal value.
	 */
	public String getInternalLineStatus() throws MXException, RemoteException
	{
		// A line with no status gives an empty string rather than a translation, so callers can
		// compare without a null check.
		if (isNull("linestatus"))
			return "";
		return getTranslator().toInternalString("CONTLINESTATUS", getString("linestatus"), this);
	}
}
