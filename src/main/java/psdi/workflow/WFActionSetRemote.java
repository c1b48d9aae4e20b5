package psdi.workflow;

import psdi.mbo.MboSetRemote;

/**
 * The actions of a node, as their callers see them.
 */
public interface WFActionSetRemote extends MboSetRemote
{
}
