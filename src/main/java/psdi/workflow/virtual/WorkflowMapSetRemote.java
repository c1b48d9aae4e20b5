package psdi.workflow.virtual;

import psdi.mbo.NonPersistentMboSetRemote;

/**
 * The workflow map of a record, as its callers see it.
 */
public interface WorkflowMapSetRemote extends NonPersistentMboSetRemote
{
}
