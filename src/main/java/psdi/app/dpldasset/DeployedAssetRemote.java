package psdi.app.dpldasset;

import psdi.mbo.MboRemote;

/**
 * A deployed asset, as its callers see it.
 */
public interface DeployedAssetRemote extends MboRemote
{
}
