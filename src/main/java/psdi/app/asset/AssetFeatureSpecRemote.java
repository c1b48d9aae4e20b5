package psdi.app.asset;

import psdi.mbo.MboRemote;

/**
 * A specification of an asset feature, as its callers see it.
 */
public interface AssetFeatureSpecRemote extends MboRemote
{
}
