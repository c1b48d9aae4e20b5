package psdi.workflow;

import psdi.mbo.MboRemote;

/**
 * An action leading from one node of a workflow process to another, as its callers see it.
 */
public interface WFActionRemote extends MboRemote
{
}
