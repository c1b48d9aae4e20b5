/*
 * Configures a security-group data bean. When it initializes inside any app other than securgroup,
 * it points the registered security_newusergroup and security_allusergroup handlers at the
 * securgroup app as normal menu entries. Its dialog action saves and then closes the dialog.
 */
package psdi.webclient.beans.securgroup;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ControlHandler;
import psdi.webclient.system.controller.ControlProperties;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class UserSecControlBean extends DataBean
{

	protected void initialize() throws MXException, RemoteException
	{
		super.initialize();

		AppInstance currentApp = sessionContext.getCurrentApp();
		// Inside securgroup itself the handler properties are left as they are, and a null current
		// app also skips the change.
		if(currentApp != null && !currentApp.getId().equalsIgnoreCase("securgroup"))
		{
			ControlHandler newGroupHandler = app.getAppHandler().getRegisteredHandler("security_newusergroup");
			ControlProperties newGroupProps = newGroupHandler.getProperties();
			newGroupProps.put("applink", "securgroup");
			newGroupProps.put("menutype", "normal");

			ControlHandler allGroupHandler = app.getAppHandler().getRegisteredHandler("security_allusergroup");
			ControlProperties allGroupProps = allGroupHandler.getProperties();
			allGroupProps.put("applink", "securgroup");
			allGroupProps.put("menutype", "normal");
		}
	}

	public int savedialog() throws MXException, RemoteException
    {
        // Save runs first, so a save that throws stops the action before the close event is sent.
        save();
        WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, clientSession));
        return 1;
    }

}
