package psdi.app.po;

import psdi.mbo.MboRemote;

/**
 * A purchase order, as its callers see it.
 */
public interface PORemote extends MboRemote
{
}
