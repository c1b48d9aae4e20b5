package psdi.app.inventory;

import psdi.mbo.MboRemote;

/**
 * An inventory balance, as its callers see it.
 */
public interface InvBalancesRemote extends MboRemote
{
}
