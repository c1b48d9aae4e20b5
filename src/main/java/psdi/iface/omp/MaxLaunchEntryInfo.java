package psdi.iface.omp;

/**
 * A launch entry (MAXLAUNCHENTRY) as read: the console URL with its {attribute}
 * places, the window it opens in and the product of the OMPs it launches to (none where it
 * needs no OMP).
 */
public class MaxLaunchEntryInfo
{
    /**
     * Holds {ATTRIBUTE} and {OMP.ATTRIBUTE} places that OmpService.getURL fills.
     */
    private final String consoleURL;
    private final String targetWindow;
    /**
     * Null where the entry needs no OMP. getOMPList then answers null.
     */
    private final String ompProductName;

    public MaxLaunchEntryInfo(String consoleURL, String targetWindow, String ompProductName)
    {
        this.consoleURL = consoleURL;
        this.targetWindow = targetWindow;
        this.ompProductName = ompProductName;
    }

    public String getConsoleURL()
    {
        return consoleURL;
    }

    public String getTargetWindow()
    {
        return targetWindow;
    }

    public String getOmpProductName()
    {
        return ompProductName;
    }
}
