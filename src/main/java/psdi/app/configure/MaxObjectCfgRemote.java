package psdi.app.configure;

import psdi.mbo.MboRemote;

/**
 * An object of the database configuration, as its callers see it.
 */
public interface MaxObjectCfgRemote extends MboRemote
{
}
