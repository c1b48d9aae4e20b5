package psdi.app.dpamsws;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A software suite: its components (DPAMSWSUITECOMP) are reached through its relationships.
 */
public class DPAMSWSuite extends Mbo implements DPAMSWSuiteRemote
{
	/**
	 * Adds nothing to Mbo; components come through relationships.
	 */
	public DPAMSWSuite(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}
}
