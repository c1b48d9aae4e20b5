/*
 * Remote actions of a purchase contract, implemented by PurchView. Each can* method returns
 * nothing when the action is allowed and throws an MXApplicationException when it is not.
 */
package psdi.app.contract.purch;

import java.rmi.RemoteException;
import psdi.app.contract.ContractLineSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;

/**
 * A purchase contract: the actions of the purchase contracts application.
 */
public interface PurchViewRemote extends StatefulMboRemote
{
	/**
	 * Calls canReviseContract first. It returns a copy with the next revision number and the
	 * status PNDREV, and leaves the contract approved.
	 */
	public MboRemote reviseContract(String revComments) throws MXException, RemoteException;

	public void applyPriceToLines() throws MXException, RemoteException;

	public void applyPriceAdjustment(ContractLineSetRemote lines) throws MXException, RemoteException;

	public void changeLineStatus(ContractLineSetRemote lines) throws MXException, RemoteException;

	public MboRemote createRelease(ContractLineSetRemote lines) throws MXException, RemoteException;

	public MboRemote createRFQ(ContractLineSetRemote lines) throws MXException, RemoteException;

	public void canCreateRelease() throws MXException, RemoteException;

	public void canCreateRFQ() throws MXException, RemoteException;

	public void canPerformAction() throws MXException, RemoteException;

	/**
	 * The contract must be APPR, and no PURCHVIEW row may have the same number and organization
	 * with a higher revision.
	 */
	public void canReviseContract() throws MXException, RemoteException;

	/**
	 * Throws noReleases when the RELEASEPO set is empty.
	 */
	public void canViewRelCost() throws MXException, RemoteException;

	public void canChangeLineStatus() throws MXException, RemoteException;

	/**
	 * PurchView delegates this to canPerformAction.
	 */
	public void canAuthSites() throws MXException, RemoteException;

	public void canCreateSWLic() throws MXException, RemoteException;

	/**
	 * PurchView runs no check here, and the new number is the contract number plus S.
	 */
	public void createSWLic() throws MXException, RemoteException;
}
