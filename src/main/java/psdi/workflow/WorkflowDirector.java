package psdi.workflow;

import java.io.Serializable;
import java.util.LinkedList;

import psdi.util.MXSession;

/**
 * Holds, for one client session, the directions that workflow gives the user as records are
 * routed (a title and a text each), until the client has shown them.
 */
public class WorkflowDirector implements Serializable
{
    private final MXSession session;
    /**
     * Oldest first, each entry {title, body}. Every method holds the object's lock.
     */
    private final LinkedList<String[]> directions = new LinkedList<String[]>();

    public WorkflowDirector(MXSession session)
    {
        this.session = session;
    }

    /**
     * Adds a direction for the user of the session.
     */
    public synchronized void addDirection(String title, String body)
    {
        directions.add(new String[] {title, body});
    }

    /**
     * The title of the next direction to show, or null.
     */
    public synchronized String getNextDirectionTitle()
    {
        // Both getters read the first entry without removing it. Only clearDirections empties the
        // list.
        return directions.isEmpty() ? null : directions.getFirst()[0];
    }

    /**
     * The text of the next direction to show, or null where there is none.
     */
    public synchronized String getNextDirectionBody()
    {
        return directions.isEmpty() ? null : directions.getFirst()[1];
    }

    /**
     * Forgets the directions: the client has shown them.
     */
    public synchronized void clearDirections()
    {
        // Drops every direction at once, including any added after the client last read one.
        directions.clear();
    }
}
