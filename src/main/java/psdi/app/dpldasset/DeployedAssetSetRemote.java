package psdi.app.dpldasset;

import psdi.mbo.MboSetRemote;

/**
 * A set of deployed assets, as its callers see it.
 */
public interface DeployedAssetSetRemote extends MboSetRemote
{
}
