package psdi.app.workorder;

/**
 * Remote view of a work order of the release class of work.
 */
public interface WOReleaseRemote extends WORemote
{
}
