package psdi.workflow;

import java.io.Serializable;

/**
 * A workflow model as a designer draws it: the graph that its nodes (WorkflowNode) belong to.
 */
public class Workflow implements Serializable
{
}
