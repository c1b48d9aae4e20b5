package psdi.server;

/**
 * A thread of the server: it runs in the server's thread group and is told to stop through
 * markShutdown.
 */
public class MaximoThread extends Thread
{
    /**
     * Volatile so that the running thread sees a flag set by another thread without a lock.
     */
    private volatile boolean shutdown = false;

    public MaximoThread(String name)
    {
        super(MaximoThreadGroup.getMXThreadGroup(), name);
    }

    public MaximoThread(Runnable target, String name)
    {
        super(MaximoThreadGroup.getMXThreadGroup(), target, name);
    }

    /**
     * Only sets the flag; the thread's own work must check isShutdown and stop.
     */
    public void markShutdown()
    {
        shutdown = true;
    }

    public boolean isShutdown()
    {
        return shutdown;
    }
}
