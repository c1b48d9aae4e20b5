package psdi.app.contract.virtual;

import java.rmi.RemoteException;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * The numbers of the release purchase order or request for quotation that a contract's lines make.
 */
public interface CreateRelInputRemote extends MboRemote
{
	/**
	 * Sets PONUM to one more than the greatest numeric purchase order number.
	 */
	public void setPOAutoKey() throws MXException, RemoteException;

	/**
	 * Sets RFQNUM the same way from the requests for quotation.
	 */
	public void setRFQAutoKey() throws MXException, RemoteException;
}
