package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * An asset, location or configuration item of a work order or ticket (MULTIASSETLOCCI).
 */
public class MultiAssetLocCI extends Mbo implements MultiAssetLocCIRemote
{
	/**
	 * The row of each MULTIASSETLOCCI record that MultiAssetLocCISet reads or adds.
	 */
	public MultiAssetLocCI(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
