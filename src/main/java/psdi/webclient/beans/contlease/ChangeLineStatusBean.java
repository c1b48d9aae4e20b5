/*
 * Dialog bean whose OK action passes the contract line set of the "chgst" bean to the parent lease
 * view's changeLineStatus, then saves the parent.
 */
package psdi.webclient.beans.contlease;

import java.rmi.RemoteException;

import psdi.app.contract.ContractLineSetRemote;
import psdi.app.contract.lease.LeaseViewRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class ChangeLineStatusBean extends DataBean
{
	
	@Override
	public int execute() throws MXException, RemoteException
	{		
		LeaseViewRemote  leaseView = (LeaseViewRemote)parent.getMbo();
        leaseView.changeLineStatus((ContractLineSetRemote) app.getDataBean("chgst").getMboSet());       
        parent.save();
		return 1;
	}
	
}
