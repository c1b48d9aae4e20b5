package psdi.webclient.controls;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import psdi.mbo.MboRemote;
import psdi.util.BidiUtils;
import psdi.util.MXException;
import psdi.webclient.beans.linear.RESTClientSession;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.session.WebClientSession;

/**
 * Control shown only on the configured tabs and only when the current record is an ASSET with
 * islinear set.
 */
public class LinearViewer extends ControlInstance {

	private String tabGroup;
	private String displayOnTabs;
	private boolean visible;
	private boolean visibilityChanged;

	/**
	 * Initialize the instance by taking values from properties
	 */
	@Override
	public void initialize() {
		// Both properties are read once here. render calls contains on displayOnTabs, so a null
		// property fails there.
		super.initialize();
		displayOnTabs = getProperty("displayontabs");
		tabGroup = getProperty("tabgroup");
	}

	/**
	 * Cleans up the RESTClientSession of this web client session, then invokes
	 * the superclass's cleanup method.
	 */
	@Override
	public void cleanup() {
		// Ends the REST client session kept for this web client session before the base cleanup
		// runs.
		RESTClientSession session = RESTClientSession.getInstance(getWebClientSession());
		session.cleanup();
		
		super.cleanup();
	}

	public boolean isVisibleOnCurrentTab() {
		return visible;
	}

	public boolean hasVisibilityChanged() {
		return visibilityChanged;
	}

	public void setVisibilityChanged(boolean vis) {
		visibilityChanged = vis;
	}
	
	/**
	 * Builds the URL passed to the host application: the object path followed by
	 * the base URL (request context URL and servlet path) and the UI session id,
	 * plus the optional expansion factor, layout and text direction, locale and
	 * number symbols.
	 * 
	 * @return the URL string
	 */
	public String buildUrl(WebClientSession wcs, String servletBase, String servletPath, String flashObjectPath) {
		// Example result:
		// "servletBase/obj?baseURL=ctxpath&uisessionid=7&locale=en_US&numberSymbols=.,-" with the
		// optional parameters left out.
		StringBuilder url = new StringBuilder();

		url.append(servletBase).append(flashObjectPath);
		url.append("?baseURL=").append(wcs.getMaximoRequestContextURL()).append(servletPath);
		url.append("&uisessionid=").append(wcs.getUISessionID());
		
		String expand = getProperty("expand");
		if (expand != null && expand.length() != 0)
			url.append("&expand=").append(expand);

		if (BidiUtils.isGUIMirrored(wcs.getMXSession()))
			url.append("&layoutDirection=rtl");

		String textDir = BidiUtils.getInstanceTextDirection();
		if (textDir != null && textDir.length() != 0)
			url.append("&textDirection=").append(textDir);
		
		Locale locale = wcs.getMXSession().getUserInfo().getLocale();
		if (locale != null) {
			url.append("&locale=").append(locale.toString());
			DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
			url.append("&numberSymbols=");
			// Three characters are appended back to back with no separator: decimal, grouping,
			// then minus.
			url.append(symbols.getDecimalSeparator());
			url.append(symbols.getGroupingSeparator());
			url.append(symbols.getMinusSign());
		}

		return url.toString();
	}

	@Override
	public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		TabGroup maintabs = (TabGroup) getPage().getControlInstance(tabGroup);
		if (maintabs != null) {
			Tab currentTab = maintabs.getCurrentTab();
			if (currentTab != null) {
				boolean isLinear = false;

				try {
					AppInstance currentApp = getWebClientSession().getCurrentApp();
					MboRemote mbo = currentApp.getAppBean().getMbo();

					// Zombie or non-ASSET records leave isLinear false, so the control stays
					// hidden.
					if (mbo != null && !mbo.isZombie() && mbo.isBasedOn("ASSET")) {
						isLinear = mbo.getBoolean("islinear");
					}
				} catch (MXException ex) {
					// A failed lookup is logged and treated as not linear rather than stopping the
					// render.
					ex.printStackTrace();
				} catch (RemoteException ex) {
					ex.printStackTrace();
				}

				String id = currentTab.getId();
				// Uses a substring match, so a tab id contained in a longer listed id also
				// matches.
				boolean shouldBeVisible = displayOnTabs.contains(id) && isLinear;

				// The flags are raised only on a change, which avoids redrawing on every render.
				if (shouldBeVisible != visible) {
					visible = shouldBeVisible;
					visibilityChanged = true;
					setChangedFlag(true);
				}
			}
		}
		
		// Force a refresh while only one page is on the application's page stack.
		AppInstance app = getWebClientSession().getCurrentApp();
		// With a single page on the stack the refresh is forced even when visibility did not
		// change.
		if (app.getPageStack().size() == 1) {
			visibilityChanged = true;
			setChangedFlag(true);
		}
		
		return super.render();
	}
}
