package psdi.iface.jms;

import java.util.HashMap;
import java.util.Map;

/**
 * How the failed messages of each queue are handled: how often a message is tried and who is
 * mailed, as the queue's configuration (MAXQUEUE) says; refreshed as the queues are reloaded.
 */
public class MessageErrorHandlerFactory
{
    private static final MessageErrorHandlerFactory INSTANCE = new MessageErrorHandlerFactory();

    private final Map<String, QueueConfig> handlers = new HashMap<String, QueueConfig>();

    public static MessageErrorHandlerFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * Takes the error handling of every queue again from the queue cache.
     */
    @SuppressWarnings("unchecked")
    public synchronized void refreshErrorHandlers()
    {
        // The map is cleared first so that queues gone from the cache have no handler left.
        handlers.clear();
        handlers.putAll(MaxQueueCache.getInstance().getQueueConfig());
    }

    /** The configuration that the failed messages of the queue are handled by. */
    public synchronized QueueConfig getErrorHandler(String queueName)
    {
        // Null for a queue that is not in the cache, or before the first refresh.
        return handlers.get(queueName);
    }
}
