package psdi.app.asset;

import psdi.mbo.MboRemote;

/**
 * A history row of an asset feature specification, as its callers see it.
 */
public interface AssetFeaSpecHistRemote extends MboRemote
{
}
