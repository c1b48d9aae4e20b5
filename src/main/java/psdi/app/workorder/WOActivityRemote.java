package psdi.app.workorder;

/**
 * Remote view of a work order of the activity class of work.
 */
public interface WOActivityRemote extends WORemote
{
}
