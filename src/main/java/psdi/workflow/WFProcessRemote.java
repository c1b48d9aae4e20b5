package psdi.workflow;

import psdi.mbo.MboRemote;

/**
 * A workflow process, as its callers see it.
 */
public interface WFProcessRemote extends MboRemote
{
}
