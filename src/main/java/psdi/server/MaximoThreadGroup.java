package psdi.server;

/**
 * The thread group that holds the server's own threads, so that the server can stop them
 * when it shuts down.
 */
public class MaximoThreadGroup extends ThreadGroup
{
    /**
     * One group for the whole server, made when the class loads; the constructor is private.
     */
    private static final MaximoThreadGroup mxThreadGroup = new MaximoThreadGroup();

    private MaximoThreadGroup()
    {
        super("MAXIMO");
    }

    public static MaximoThreadGroup getMXThreadGroup()
    {
        return mxThreadGroup;
    }
}
