package psdi.app.ci;

import psdi.mbo.MboRemote;

/**
 * A configuration item, as its callers see it.
 */
public interface CIRemote extends MboRemote
{
}
