package psdi.iface.webservices;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Stores WS-Security username token credentials in a WebServiceContext for the web service classes
 * to pick up.
 */
public class MaxPWCallback implements CallbackHandler {
	public MaxPWCallback() {
	}

	@Override
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		// We need the WSPasswordCallback class to do the real callback work.
		// It isn't in the axis jar, though. So we need to load it from
		// ws-security.
		// Therefore, it may not be on the classpath by default. If it isn't then
		// we cannot work with a
		// WSPasswordCallback, otherwise we can. We find out if it's on the classpath
		// here.
		Class wsPasswordCallbackClass = null;
		try {
			// The class is loaded by name, so this handler does nothing when WS-Security is not on
			// the classpath.
			wsPasswordCallbackClass = Class.forName("org.apache.ws.security.WSPasswordCallback");
		} catch (Exception e) {
			e.printStackTrace(); // TODO log this instead
			return; // throw exception instead
		}

		// only the first callback is handled
		for (int i = 0; i < callbacks.length; i++) {
			Class callBackClass = callbacks[i].getClass();
			if (wsPasswordCallbackClass.isAssignableFrom(callBackClass)) {
				try {
					// The method name "getIdentifer" must match the callback class exactly, or the
					// lookup fails and the check is rejected.
					Method methodGetIdentifer = callBackClass.getMethod("getIdentifer");
					Method methodGetPassword = callBackClass.getMethod("getPassword");

					String userid = (String) methodGetIdentifer.invoke(callbacks[i], (Object[]) null);
					String password = (String) methodGetPassword.invoke(callbacks[i], (Object[]) null);

					WebServiceContext wsContext = new WebServiceContext(userid, password);
					// The credentials are kept per call context, so the service method run after
					// this handler can read them.
					WebServiceContext.setCurrentContext(wsContext);
					return;
				} catch (Exception e) {
					e.printStackTrace(); // TODO log this instead
					throw new UnsupportedCallbackException(callbacks[i], "check failed");
				}
			} else {
				throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
			}
		}
	}
}
