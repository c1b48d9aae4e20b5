package psdi.util;

/**
 * The program's name and version, as the help-about dialog shows them.
 */
public class Version
{
    public static final String PRODUCT_NAME = "Asset Management";
    public static final String MAJOR_VERSION = "1";
    public static final String MINOR_VERSION = "0";

    private Version()
    {
    }

    /**
     * The lines of the help-about dialog: the product name with its version, and the Java
     * runtime it runs on.
     */
    public static String[] getStringForHelpAboutDialog()
    {
        return new String[] {PRODUCT_NAME + " " + MAJOR_VERSION + "." + MINOR_VERSION,
            "Java " + System.getProperty("java.version")};
    }
}
