package psdi.iface.webservices;

import org.apache.axis2.AxisFault;

/**
 * Turns a failure of a web service into the SOAP fault answered to the caller.
 */
public class SoapFault
{
	private SoapFault()
	{
	}

	/**
	 * A fault with the message of the failure; a fault passes through as it is.
	 */
	public static AxisFault makeSoapFault(Exception e)
	{
		if (e instanceof AxisFault)
			return (AxisFault)e;
		String message = e.getMessage();
		// A failure without a message is reported by its class name, so the fault's message is
		// never null.
		if (message == null)
			message = e.getClass().getName();
		return new AxisFault(message, e);
	}
}
