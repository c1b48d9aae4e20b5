package psdi.app.inventory.virtual;

import psdi.mbo.MboRemote;

/**
 * A usage line to be split, as its callers see it.
 */
public interface SplitUseLineRemote extends MboRemote
{
}
