package psdi.server.event;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import psdi.util.MXException;

/**
 * The topics of the server's events, named by dotted paths (maximo.ASSET.add is the add event
 * of the object ASSET): listeners register on a topic, and an event published on a topic reaches
 * the listeners of that topic and of each topic above it (maximo.ASSET, maximo). Topic names are
 * compared without regard to case.
 */
public class EventTopicTree
{
    /**
     * Keys are lower-cased topics. Each inner map keeps its listeners in registration order.
     */
    private final Map<String, Map<Integer, EventListener>> topics = new HashMap<String, Map<Integer, EventListener>>();
    /**
     * One counter serves all topics, so an id is unique across the tree.
     */
    private int nextId = 1;

    /**
     * Registers the listener on the topic.
     *
     * @return the id that unregisters it
     */
    public synchronized int register(String topic, EventListener listener)
    {
        String key = topic.toLowerCase();
        Map<Integer, EventListener> listeners = topics.get(key);
        if (listeners == null)
        {
            listeners = new LinkedHashMap<Integer, EventListener>();
            topics.put(key, listeners);
        }
        int id = nextId++;
        listeners.put(id, listener);
        return id;
    }

    /**
     * Takes the listener of the id off the topic; an unknown topic or id is ignored.
     */
    public synchronized void unregister(String topic, int id)
    {
        String key = topic.toLowerCase();
        Map<Integer, EventListener> listeners = topics.get(key);
        if (listeners == null)
            return;
        listeners.remove(id);
        // Drops an emptied topic, so topics.isEmpty() in eventAction means there is no listener at
        // all.
        if (listeners.isEmpty())
            topics.remove(key);
    }

    /**
     * Publishes the event: the listeners of the topic run first, then those of the topics above
     * it, each in the order it registered. An exception of a listener stops the event and reaches
     * the publisher.
     */
    public void eventAction(String topic, Object eventObject) throws MXException, RemoteException
    {
        List<EventListener> listeners = new ArrayList<EventListener>();
        // Listeners are gathered under the lock and called outside it, so a listener may register
        // or unregister while an event runs. The change applies from the next event.
        synchronized (this)
        {
            if (topics.isEmpty())
                return;
            // Walks up by cutting the last segment: maximo.asset.add, then maximo.asset, then
            // maximo. A name whose only dot comes first stops after itself.
            for (String key = topic.toLowerCase(); key != null; key = key.lastIndexOf('.') > 0 ? key.substring(0, key.lastIndexOf('.')) : null)
            {
                Map<Integer, EventListener> onTopic = topics.get(key);
                if (onTopic != null)
                    listeners.addAll(onTopic.values());
            }
        }
        for (EventListener listener : listeners)
            listener.eventAction(topic, eventObject);
    }
}
