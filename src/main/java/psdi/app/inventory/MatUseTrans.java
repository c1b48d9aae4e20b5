package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A material use transaction (MATUSETRANS): an item issued to or returned from an asset.
 */
public class MatUseTrans extends Mbo
{
	public MatUseTrans(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
