/*
 * Holds software suites; each record the set loads or adds is built as a DPAMSWSuite, whose
 * components are reached through its relationships.
 */
package psdi.app.dpamsws;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class DPAMSWSuiteSet extends MboSet
{
	public DPAMSWSuiteSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new DPAMSWSuite(ms);
	}
}
