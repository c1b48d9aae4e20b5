/*
 * Remote view of the drilldown set: setOriginatingInfo fills its record from the originating set's
 * current record, after which startWithLocationOrAsset, wasAssetNull and wasLocNull report what
 * was found.
 */
package psdi.app.common.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface DrillDownSetRemote extends MboSetRemote
{
	public MboRemote setup() throws MXException, RemoteException;

	public void setOriginatingInfo(MboSetRemote originatingSet, String dataAttribute, int pageType) throws MXException, RemoteException;

	public String startWithLocationOrAsset() throws MXException, RemoteException;

	public boolean wasAssetNull() throws MXException, RemoteException;

	public boolean wasLocNull() throws MXException, RemoteException;
}
