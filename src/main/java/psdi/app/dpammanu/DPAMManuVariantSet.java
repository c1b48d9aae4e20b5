package psdi.app.dpammanu;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Manufacturer variants: each record converts a discovered manufacturer name (VARIANTNAME)
 * into the name kept for it (MANUFACTURERNAME).
 */
public class DPAMManuVariantSet extends MboSet
{
	public DPAMManuVariantSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		// Variants have no behaviour of their own, so each record is a plain Mbo.
		return new Mbo(ms);
	}
}
