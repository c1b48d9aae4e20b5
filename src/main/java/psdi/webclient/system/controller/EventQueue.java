package psdi.webclient.system.controller;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A first-in first-out queue of WebClientEvents.  The following return codes
 * are defined for the return method while processing queues.
 */
public class EventQueue
{
    /** Return code "continue with the next event in the queue." */
    public static final int PROCESS_NEXT_EVENT = 1;

    /** Return code "use this if the current event fails; clear the entire queue of events." */
    public static final int CANCEL_ALL = 0;

    private Vector<WebClientEvent> queue = null;

    /**
     * Constructor.  Basically a sets up a vector.
     */
    public EventQueue()
    {
        queue = new Vector<WebClientEvent>();
    }

    /**
     * Push a new event onto the queue.
     */
    public void push(WebClientEvent event)
    {
        queue.add(event);
    }

    /**
     * Grab the next waiting event off the queue and removes it.  If no events exist, null is returned.
     */
    public WebClientEvent pop()
    {
        if (!queue.isEmpty())
        {
            // Taking element 0 and removing it makes this first in, first out; the removal moves
            // every remaining element down one place.
            WebClientEvent event = queue.elementAt(0);
            queue.removeElementAt(0);
            return event;
        }
        return null;
    }

    /**
     * Returns true if there are more events in the event queue.  If no events
     * exist, false is returned.
     */
    public boolean hasMoreEvents()
    {
        // Checks for null, unlike the other methods, which assume the queue exists.
        return queue != null && !queue.isEmpty();
    }

    /**
     * Return the first event in the queue without removing it.
     * 
     */
    public WebClientEvent peek() 
    {
  	if (!queue.isEmpty())
          {
    	WebClientEvent event = queue.elementAt(0); 
    	return event;
          } else {
        	  return null;
          }
    } 
    
    /** 
     * This method removes the event of a particular type and MI from the queue if it exists.
     */
    public boolean removeEventFromQueue(String eventType, String targetID)
    {
        boolean removed = false;
        Enumeration events = queue.elements();
        WebClientEvent event = null;
        while (events.hasMoreElements()) 
        {
          event = (WebClientEvent) events.nextElement();
          
          // Matches ignore case and remove only the first matching event; a null type or target id
          // throws.
          if (eventType.equalsIgnoreCase(event.getType()) && targetID.equalsIgnoreCase(event.getTargetId()))
          {
              // Safe while enumerating only because the loop stops right after the removal.
              queue.remove(event);
              removed = true;
              break;
          }
        }
        return removed;
    }
    
    /**
     * Clears all waiting events.
     */
    public void clear()
    {
        queue.clear();
    }
}
