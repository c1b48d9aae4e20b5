/*
 * Keeps selected parts in memory as a NonPersistentMboSet of IpcSelectedParts records. The
 * framework calls getMboInstance to build each record the set holds. Clients reach the set through
 * IpcSelectedPartsSetRemote, whose methods each hand it one source set: equipment spare parts,
 * work order plans or actuals, material request lines, job plan materials, purchase requisition,
 * purchase order or RFQ lines, receipt transactions for transfers in and out, or material use
 * transactions.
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
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

public class IpcSelectedPartsSet extends NonPersistentMboSet implements IpcSelectedPartsSetRemote
{

	public IpcSelectedPartsSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);		
	}

	/**
	 * MboSet calls this each time it creates a record for this set; it returns a new
	 * IpcSelectedParts bound to the set passed in.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new IpcSelectedParts(ms);
	}

	public void returnEquipmentSpares(SparePartSetRemote spareparts) throws MXException, RemoteException {
		
	}

	@Override
	public void returnWorkOrderPlans(ShowPlanMboSetRemote planparts)
			throws MXException, RemoteException {
		
	}

	@Override
	public void returnWorkOrderActuals(ShowActualMboSetRemote actparts)
			throws MXException, RemoteException {
		
	}

	@Override
	public void returnDesktopReqs(MRLineSetRemote actparts)
			throws MXException, RemoteException {
		
	}

	public void returnJobPlans(JobMaterialSetRemote jobparts) throws MXException, RemoteException {
		
	}

	public void returnPurchaseReqs(PRLineSetRemote preqlines) throws MXException, RemoteException {
		
	}

	public void returnPurchaseOrders(POLineSetRemote polines) throws MXException, RemoteException {
		
	}

	public void returnRFQ(RFQLineSetRemote rfqlines) throws MXException, RemoteException {
		
	}

	public void returnTransferIn(MatRecTransSetRemote translines) throws MXException, RemoteException {
		
	}

	/**
	 * Takes the same MatRecTransSetRemote type as returnTransferIn, so only the method chosen
	 * tells a transfer out from a transfer in.
	 */
	public void returnTransferOut(MatRecTransSetRemote translines) throws MXException, RemoteException {
		
	}

	public void returnIssues(MatUseTransSetRemote translines) throws MXException, RemoteException {
		
	}

}
