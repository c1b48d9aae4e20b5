/*
 * Holds the components of software suites; the framework asks getMboInstance for each record it
 * loads or adds, so each record is a DPAMSWSuiteComp.
 */
package psdi.app.dpamsws;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class DPAMSWSuiteCompSet extends MboSet
{
	public DPAMSWSuiteCompSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new DPAMSWSuiteComp(ms);
	}
}
