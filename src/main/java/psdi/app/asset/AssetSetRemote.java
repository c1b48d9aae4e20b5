package psdi.app.asset;

import psdi.mbo.MboSetRemote;

/**
 * A set of assets, as its callers see it.
 */
public interface AssetSetRemote extends MboSetRemote
{
}
