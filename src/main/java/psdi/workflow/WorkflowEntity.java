package psdi.workflow;

import java.io.Serializable;

/**
 * A piece of a workflow model that a designer edits: it can be copied, and put back from a
 * copy to undo an edit.
 */
public abstract class WorkflowEntity implements Serializable
{
    /**
     * A copy of this entity, to restore from later.
     */
    public abstract WorkflowEntity copy();

    /**
     * Puts back the state of the entity given.
     */
    public abstract void restoreFrom(WorkflowEntity entity);

    /**
     * Whether the entity has properties that a user can edit.
     */
    public abstract boolean hasProperties();
}
