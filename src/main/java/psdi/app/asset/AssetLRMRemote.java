package psdi.app.asset;

import psdi.mbo.MboRemote;

/**
 * A linear referencing method of a linear asset, as its callers see it.
 */
public interface AssetLRMRemote extends MboRemote
{
}
