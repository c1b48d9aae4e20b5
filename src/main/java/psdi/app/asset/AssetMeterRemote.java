package psdi.app.asset;

import psdi.mbo.MboRemote;

/**
 * A meter put on an asset, as its callers see it.
 */
public interface AssetMeterRemote extends MboRemote
{
}
