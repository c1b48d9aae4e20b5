/*
 * Remote contract for the selected-parts set, extending NonPersistentMboSetRemote so clients
 * across RMI can call it. Each method takes the remote set of one source document or transaction
 * type, and every one declares both MXException and RemoteException.
 */
package psdi.app.ipc.virtual;

import java.rmi.RemoteException;

import psdi.app.asset.SparePartSetRemote;
import psdi.app.inventory.MatRecTransSetRemote;
import psdi.app.inventory.MatUseTransSetRemote;
import psdi.app.jobplan.JobMaterialSetRemote;
import psdi.app.mr.MRLineSetRemote;
import psdi.app.po.POLineSetRemote;
import psdi.app.pr.PRLineSetRemote;
import psdi.app.rfq.RFQLineSetRemote;
import psdi.app.workorder.virtual.ShowActualMboSetRemote;
import psdi.app.workorder.virtual.ShowPlanMboSetRemote;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.util.MXException;

/**
 * The methods return nothing, so a caller gets no result back from any of these calls.
 */
public interface IpcSelectedPartsSetRemote extends NonPersistentMboSetRemote

{
	
	public void returnEquipmentSpares(SparePartSetRemote spareparts) throws MXException, RemoteException;
	public void returnWorkOrderPlans(ShowPlanMboSetRemote planparts ) throws MXException, RemoteException;
	public void returnWorkOrderActuals(ShowActualMboSetRemote actparts ) throws MXException, RemoteException;
	public void returnDesktopReqs(MRLineSetRemote actparts ) throws MXException, RemoteException;
	public void returnJobPlans(JobMaterialSetRemote jobparts) throws MXException, RemoteException;
	public void returnPurchaseReqs(PRLineSetRemote preqlines) throws MXException, RemoteException;
	public void returnPurchaseOrders(POLineSetRemote polines) throws MXException, RemoteException;
	public void returnRFQ(RFQLineSetRemote rfqlines) throws MXException, RemoteException;
	/**
	 * Transfers in and transfers out both pass a MatRecTransSetRemote, so these two signatures
	 * differ only by name.
	 */
	public void returnTransferIn(MatRecTransSetRemote translines) throws MXException, RemoteException;
	public void returnTransferOut(MatRecTransSetRemote translines) throws MXException, RemoteException;
	public void returnIssues(MatUseTransSetRemote translines) throws MXException, RemoteException;
	
}
