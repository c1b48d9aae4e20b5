/*
 * Holds shared string constants: property names the web client reads, a directory path, an id
 * prefix, and values used to build Java applet object markup. The private constructor keeps the
 * class from being instantiated.
 */
package psdi.webclient.system.runtime;

public final class WebClientConstants 
{
	public static final String WEBCLIENT_DOJO_DEBUG = "webclient.dojo.debug";  //Put dojo in debug mode
	public static final String WEBCLIENT_RTE_FONTLIST = "webclient.richtext.fontlist";  
	public static final String WEBCLIENT_ASYNC = "mxe.webclient.async";
	public static final String WEBCLIENT_STATICID = "mxe.webclient.staticid";
	public static final String WEBCLIENT_ATTACHIMAGE = "mxe.webclient.attachimage";
    /**
     * Web-relative directory path that starts and ends with a slash, so a file name can be
     * appended directly.
     */
    public static final String IWIDGET_DIR = "/webclient/iwidgets/";	
    public static final String MX_ID_PREFIX = "mx";
    public static final String JAVA_APPLET_OBJECT_CLASSID_GUID_NO_MINIMUM = "8AD9C840-044E-11D1-B3E9-00805F499D93";
    public static final String JAVA_APPLET_OBJECT_CLASSID_GUID = "CAFEEFAC-0016-0000-0000-ABCDEFFEDCBA";
    public static final String JAVA_APPLET_OBJECT_CODEBASE = "http://java.sun.com/update/1.6.0/jinstall-6-windows-i586.cab";
    public static final String JAVA_APPLET_OBJECT_TYPE = "application/x-java-applet;version=1.6";
    public static final String WEBCLIENT_DISABLELONGOPQUERY = "mxe.webclient.disablelongopquery";		// disable longopquery
    
    private WebClientConstants()
    {
    	// private constructor to prevent instantiation
    }
}
