package psdi.app.mr;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Remote view of a material request line.
 */
public interface MRLineRemote extends MboRemote
{
	/**
	 * The internal LINETYPE value, so synonyms of the same type compare equal.
	 */
	public String getInternalLineType() throws MXException, RemoteException;
}
