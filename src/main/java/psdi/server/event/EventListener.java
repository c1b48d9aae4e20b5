package psdi.server.event;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * A listener on the events of an EventTopicTree topic.
 */
public interface EventListener
{
    /**
     * Runs when an event is published on the topic that the listener is registered on, or on a
     * topic below it.
     *
     * @param topic the topic the event was published on, e.g. maximo.ASSET.add
     * @param eventObject what the event is about, e.g. the record
     */
    public void eventAction(String topic, Object eventObject) throws MXException, RemoteException;
}
