package psdi.webclient.system.beans;

/**
 * The bean of a workflow dialog: its record is the workflow's, not the application's.
 */
public class WorkflowBean extends DataBean
{
}
