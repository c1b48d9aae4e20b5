package psdi.app.asset;

import psdi.mbo.MboSetRemote;

/**
 * The set class's remote interface; the parts picked in the illustrated parts catalog are handed back to it.
 */
public interface SparePartSetRemote extends MboSetRemote
{
}
