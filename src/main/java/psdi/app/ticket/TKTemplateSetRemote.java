package psdi.app.ticket;

import psdi.mbo.MboSetRemote;

/**
 * The set of ticket templates, as its callers see it.
 */
public interface TKTemplateSetRemote extends MboSetRemote
{
}
