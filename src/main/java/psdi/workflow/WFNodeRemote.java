package psdi.workflow;

import psdi.mbo.MboRemote;

/**
 * A node of a workflow process, as its callers see it.
 */
public interface WFNodeRemote extends MboRemote
{
}
