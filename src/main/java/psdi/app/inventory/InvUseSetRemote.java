package psdi.app.inventory;

import psdi.mbo.MboSetRemote;

/**
 * A set of inventory usages, as its callers see it.
 */
public interface InvUseSetRemote extends MboSetRemote
{
}
