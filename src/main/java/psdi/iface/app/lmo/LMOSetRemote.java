package psdi.iface.app.lmo;

import psdi.mbo.MboSetRemote;

/**
 * The logical management operations (LMO) that operational management products offer.
 */
public interface LMOSetRemote extends MboSetRemote
{
}
