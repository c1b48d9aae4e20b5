package psdi.iface.mic;

/**
 * Hands out the message tracker of the program.
 */
public class MsgTrackerFactory
{
    /**
     * One tracker, made as the class loads and shared by every caller. It holds no fields, so
     * sharing it keeps nothing between calls.
     */
    private static final MsgTracker TRACKER = new MsgTracker();

    public static MsgTracker getMsgTracker()
    {
        return TRACKER;
    }
}
