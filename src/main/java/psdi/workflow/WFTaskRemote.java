package psdi.workflow;

import psdi.mbo.MboRemote;

/**
 * A task node's details, as their callers see them.
 */
public interface WFTaskRemote extends MboRemote
{
}
