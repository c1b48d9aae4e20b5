package psdi.iface.servlet;

/**
 * Identifies a service by its service name and sender name.
 */
public interface ServiceIdentifier {
	
	/**
	 * Name of the service being identified.
	 */
	public String getServiceName();
	/**
	 * Name of the sender of the message.
	 */
	public String getSenderName();

}
