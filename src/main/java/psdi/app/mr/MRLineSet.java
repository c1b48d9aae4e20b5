/*
 * Makes each record of a material request line set as an MRLine, so lines get MRLine's defaults
 * and cost sharing.
 */
package psdi.app.mr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of material request lines.
 */
public class MRLineSet extends MboSet implements MRLineSetRemote
{
	public MRLineSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	/**
	 * Through MRLine.add, a new line takes the number after the set's highest mrlinenum, e.g. 4
	 * after 3.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new MRLine(ms);
	}
}
