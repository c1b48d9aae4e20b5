package psdi.app.company;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of the companies (vendors and manufacturers) of an organization.
 */
public class CompanySet extends MboSet
{
	public CompanySet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * Every company is a plain Mbo; this set adds no rules of its own.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new Mbo(ms);
	}
}
