package psdi.app.scconfig;

import psdi.mbo.MboRemote;

/**
 * A portlet placed on a start center (LAYOUT), as its callers see it.
 */
public interface LayoutRemote extends MboRemote
{
}
