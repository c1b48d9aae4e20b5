package psdi.app.site;

import psdi.mbo.MboRemote;

/**
 * A site, as its callers see it.
 */
public interface SiteRemote extends MboRemote
{
}
