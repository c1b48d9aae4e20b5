package psdi.app.workorder;

/**
 * Remote view of a work order of the change class of work.
 */
public interface WOChangeRemote extends WORemote
{
}
