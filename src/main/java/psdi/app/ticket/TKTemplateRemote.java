package psdi.app.ticket;

import psdi.mbo.MboRemote;

/**
 * A ticket template, as its callers see it.
 */
public interface TKTemplateRemote extends MboRemote
{
}
