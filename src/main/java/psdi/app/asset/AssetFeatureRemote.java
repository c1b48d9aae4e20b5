package psdi.app.asset;

import psdi.mbo.MboRemote;

/**
 * A feature of a linear asset, as its callers see it.
 */
public interface AssetFeatureRemote extends MboRemote
{
}
