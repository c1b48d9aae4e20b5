package psdi.iface.webservices.action;

/**
 * The schemas of the standard services' web services.
 */
public class MAXServiceSchemaGenerator
{
	/** The folder of the standard services' schemas under the integration's schema folder. */
	public static final String MAXSERVICESCHEMADIR = "maxservice";
}
