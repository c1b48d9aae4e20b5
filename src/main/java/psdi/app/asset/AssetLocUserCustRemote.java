package psdi.app.asset;

import psdi.mbo.MboRemote;

/**
 * A user or custodian of an asset or location, as its callers see it.
 */
public interface AssetLocUserCustRemote extends MboRemote
{
}
