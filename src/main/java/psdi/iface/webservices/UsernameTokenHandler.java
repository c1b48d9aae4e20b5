package psdi.iface.webservices;

import java.util.Iterator;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axiom.soap.SOAPHeaderBlock;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.handlers.AbstractHandler;
import org.apache.ws.security.WSPasswordCallback;

/**
 * The WS-Security step of the web services' in flow (axis2.xml, phase Security): the username
 * token of a request's Security header is handed, as a WSPasswordCallback, to the callback handler
 * that the handler's parameter passwordCallbackClass names (MaxPWCallback), which keeps the user
 * and password for the service; a request without one runs with no such user.
 */
public class UsernameTokenHandler extends AbstractHandler
{
	private static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

	public InvocationResponse invoke(MessageContext msgContext) throws AxisFault
	{
		// Cleared before anything else, so even a request that returns early below starts with no
		// context.
		WebServiceContext.setCurrentContext(null);
		SOAPHeader header = msgContext.getEnvelope().getHeader();
		if (header == null)
			return InvocationResponse.CONTINUE;
		// Every Security header is read, and each one with a username token calls the callback
		// handler once.
		for (Iterator itr = header.getChildrenWithName(new QName(WSSE, "Security")); itr.hasNext(); )
		{
			SOAPHeaderBlock security = (SOAPHeaderBlock)itr.next();
			OMElement token = security.getFirstChildWithName(new QName(WSSE, "UsernameToken"));
			// A Security header without a token is left unmarked.
			if (token == null)
				continue;
			OMElement user = token.getFirstChildWithName(new QName(WSSE, "Username"));
			OMElement password = token.getFirstChildWithName(new QName(WSSE, "Password"));
			// A token missing either part is refused outright, not passed on empty.
			if (user == null || password == null)
				throw new AxisFault("The username token has no user name or password");
			// Type may be absent; the user name is trimmed, the password passed as it is.
			String type = password.getAttributeValue(new QName("Type"));
			WSPasswordCallback callback = new WSPasswordCallback(user.getText().trim(), password.getText(), type,
					WSPasswordCallback.USERNAME_TOKEN_UNKNOWN);
			try
			{
				Parameter param = getHandlerDesc().getParameter("passwordCallbackClass");
				// A new callback handler for each token, made by its public constructor without
				// arguments; an unset parameter fails here and becomes a fault.
				CallbackHandler handler = (CallbackHandler)Class.forName(((String)param.getValue()).trim()).getConstructor().newInstance();
				handler.handle(new Callback[] { callback });
			}
			catch (Exception e)
			{
				throw AxisFault.makeFault(e);
			}
			// Marked processed only once the callback has returned.
			security.setProcessed();
		}
		return InvocationResponse.CONTINUE;
	}
}
