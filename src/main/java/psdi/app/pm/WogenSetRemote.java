/*
 * Remote view of the run set, exposing requerying the current run and a dispose that calls
 * deleteAll then save.
 */
package psdi.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface WogenSetRemote extends MboSetRemote
{
	public static final String WOGENFORECAST = "WOGENFORECAST";

	public void giveRun() throws MXException, RemoteException;

	public void dispose() throws MXException, RemoteException;
}
