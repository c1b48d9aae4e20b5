package psdi.webclient.controls;

import java.lang.reflect.InvocationTargetException;

/**
 * Generates an anchor for an accessibility link, which is only rendered when in accessibility mode.
 */
public class AccessibleLink extends HyperLink {
	public AccessibleLink() {
		
	}
	
	@Override
	public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
		// Rendered only in accessibility mode; otherwise returning 1 skips output entirely.
		if (this.getWebClientSession().getAccessibilityMode()) {
			return super.render();
		}
		else {
			return 1;
		}
    }
}
