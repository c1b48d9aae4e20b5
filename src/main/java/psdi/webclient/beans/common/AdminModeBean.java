package psdi.webclient.beans.common;

import java.rmi.RemoteException;
import java.util.HashMap;

import psdi.app.configure.virtual.AdminMonitorRemote;
import psdi.app.signature.SignatureServiceRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.AdminModeManager;
import psdi.server.MXServer;
import psdi.server.MaxVarService;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlHandler;
import psdi.webclient.system.controller.ESigLoginException;
import psdi.webclient.system.controller.RequestHandler;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class AdminModeBean extends DataBean {

	boolean adminChangeTriggered = false;

	/**
	 * Set an appropriate message if we are currently confused about what admin mode is
	 * 
	 * @throws MXException, RemoteException
	 */
	@Override
	protected void initialize() throws MXException, RemoteException {
		super.initialize();
		String pageId = app.getCurrentPageId();
		// Cluster status messages and listening are set up only on the pending page; the
		// mid-turn-off page only listens and refreshes.
		if (pageId.equals("adminmode_pending")) {

			// we have to tell the user whether admin mode is on/off unless we are
			// currently in a pending state

			boolean thisServerAdminOn = MXServer.getMXServer().isAdminModeOn(false);
			boolean allServersAdminOn = MXServer.getMXServer().isAdminModeOn(true);


			// if there is a mixed state for all servers
			if (thisServerAdminOn != allServersAdminOn) {
				// where some servers have admin mode on, and some are off
				Utility.showMessageBox(sessionContext.getCurrentEvent(), "system", "AdminMixedForCluster", null);

				// disable some buttons (cancel and save property)
				ControlHandler pendingCancelButton = RequestHandler.findHandler(sessionContext, "adminmode_pending_cancel_button");
				if (pendingCancelButton != null) {
					pendingCancelButton.getProperties().setPropertyValue("disabled", "true");
				}
				ControlHandler pendingSaveButton = RequestHandler.findHandler(sessionContext, "adminmode_pending_saveprops_button");
				if (pendingSaveButton != null) {
					pendingSaveButton.getProperties().setPropertyValue("disabled", "true");
				}
			}


			// Only one of these messages is shown, checked in this order: pending first, then
			// turning off on this instance (no message), then the plain on or off state.
			if (MXServer.getMXServer().isAdminModePending()) {
				// of course this server knows about admin mode being turned off/on
				Utility.showMessageBox(sessionContext.getCurrentEvent(), "system", "AdminPendingThis", null);
			} else if (((AdminModeManager) MXServer.getMXServer().getFromMaximoCache("ADMINMODE"))
					.isAdminModeTurningOffThisInstance()) {
				// admin mode is being turned off on this instance, so no message
			} else if (!MXServer.getMXServer().isAdminModeOn(false)) {
				// admin mode is not on now according to this server instance
				Utility.showMessageBox(sessionContext.getCurrentEvent(), "system", "AdminOffThis", null);
			} else {
				// admin mode is on now according to this server instance
				Utility.showMessageBox(sessionContext.getCurrentEvent(), "system", "AdminOnThis", null);
			}

			// if we come here from different page, and not finish the pending state
			MXServer.getMXServer().listenToAdmin(getMbo(), true);

			refreshStatus();
		} else if (pageId.equals("adminmode_midturnoff")) {
			// if we come here from different page, and not finish the pending state
			MXServer.getMXServer().listenToAdmin(getMbo(), true);
			refreshStatus();
		} else if (pageId.equals("adminmode_turnon")) {
			// the cancel button on this page is to 'cancelPendingAdmin' - which is disabled until admin mode is being turned on
			ControlHandler onCancelButton = RequestHandler.findHandler(sessionContext, "adminmode_on_cancel_button");
			// The cancel button stays disabled until admin_ON has started the change and
			// re-enables it.
			if (onCancelButton != null) {
				onCancelButton.getProperties().setPropertyValue("disabled", "true");
			}
		}
	}

	public int admin_ON() throws MXException, RemoteException {
		WebClientEvent event = clientSession.getCurrentEvent();
		int msgRet = event.getMessageReturn();
		// A return of -1 means no message box has been answered yet, so the active-package check
		// runs only on the first click; any answer other than 16 falls through and turns admin
		// mode on.
		if (msgRet == -1) {
			MboSetRemote pkgDefSet = MXServer.getMXServer().getMboSet("dmpackagedef", clientSession.getMXSession().getUserInfo());
			String whereClause = "type in (select value from synonymdomain where domainid='DMPKGTYPE' and maxvalue='CHANGE') and active=1";
			pkgDefSet.setWhere(whereClause);
			pkgDefSet.reset();
			if (pkgDefSet.count() > 0) {
				MboRemote pkgDef = null;
				int i = 0;
				StringBuffer strBuf = new StringBuffer();
				// getMbo returns null past the last row, which ends the loop; each active package
				// name goes on its own tab-indented line.
				while ((pkgDef = pkgDefSet.getMbo(i++)) != null) {
					strBuf.append("\t" + pkgDef.getString("pkgdefname") + "\n");
				}
				// The yes/no/cancel box re-invokes this method with the user's answer in the
				// message return, which is what the -1 check above relies on.
				throw new MXApplicationYesNoCancelException("AdminModeActive", "system", "AdminOnActivePkgs", new Object[] { strBuf.toString() });

			}
		} else if (msgRet == 16) {
			return 1;
		}

		// Once a change has been started in this bean, further clicks only refresh the status and
		// never start a second change.
		if (adminChangeTriggered) {
			return refreshStatus();
		}

		// Both the SMTP host and the admin email must be set before anything is triggered; either
		// one missing or empty stops the change with an error.
		String smtp = MXServer.getMXServer().getProperty("mail.smtp.host", clientSession.getMXSession().getUserInfo());
		if (smtp == null || smtp.equals("")) {
			throw new MXApplicationException("system", "ACHostNull");
		}

		String adminEmail = MXServer.getMXServer().getProperty("mxe.adminEmail", clientSession.getMXSession().getUserInfo());
		if (adminEmail == null || adminEmail.equals("")) {
			throw new MXApplicationException("system", "AdminEmailNull");
		}

		// Security

		checkESigAuthenticated("ADMINMODE");

		// Admin mode ...

		MXServer.getMXServer().reloadAdminModeByThread(AdminModeManager.ADMIN_ON, getMbo());

		// Set only after the e-signature check and the reload call succeed, so a failed signature
		// leaves the button usable.
		adminChangeTriggered = true;

		String pageId = app.getCurrentPageId();
		if (pageId.equals("adminmode_turnon")) {
			// the on button on this page is to 'admin_ON' - which is disabled when we click on it
			ControlHandler onOnButton = RequestHandler.findHandler(sessionContext, "adminmode_on_on_button");
			if (onOnButton != null) {
				onOnButton.getProperties().setPropertyValue("disabled", "true");
			}
			// the cancel button on this page is to 'cancelPendingAdmin' - which is now allowed
			ControlHandler onCancelButton = RequestHandler.findHandler(sessionContext, "adminmode_on_cancel_button");
			if (onCancelButton != null) {
				onCancelButton.getProperties().setPropertyValue("disabled", "false");
			}
		}

		// The status is read before firing the data-changed event so the refreshed page shows the
		// current value.
		getMbo().getString("status");
		fireDataChangedEvent();
		sessionContext.queueRefreshEvent();

		Utility.showMessageBox(sessionContext.getCurrentEvent(), "system", "StartAdminModeOn", null);

		return 1;
	}

	public int admin_OFF() throws MXException, RemoteException {

		// Same guard as admin_ON; the flag is shared, so after turning on, this method only
		// refreshes, and the other way round.
		if (adminChangeTriggered) {
			return refreshStatus();
		}

		// Security

		checkESigAuthenticated("ADMINMODE");

		// Admin mode ...

		MXServer.getMXServer().reloadAdminModeByThread(AdminModeManager.ADMIN_OFF, getMbo());

		adminChangeTriggered = true;

		// the off button on this page is to 'admin_OFF' - which is disabled when we click on it
		String pageId = app.getCurrentPageId();
		if (pageId.equals("adminmode_turnoff")) {
			ControlHandler offOffButton = RequestHandler.findHandler(sessionContext, "adminmode_off_off_button");
			if (offOffButton != null) {
				offOffButton.getProperties().setPropertyValue("disabled", "true");
			}
		}

		getMbo().getString("status");
		fireDataChangedEvent();
		sessionContext.queueRefreshEvent();

		Utility.showMessageBox(sessionContext.getCurrentEvent(), "system", "StartAdminModeOff", null);

		return 1;
	}

	public synchronized int execute() throws MXException, RemoteException {
		// Stops this record from listening to admin-mode changes before the dialog closes;
		// initialize starts listening on the pending and mid-turn-off pages.
		MXServer.getMXServer().listenToAdmin(getMbo(), false);
		return super.execute();
	}

	public int cancelDialog() throws MXException, RemoteException {
		MXServer.getMXServer().listenToAdmin(getMbo(), false);
		return super.cancelDialog();
	}

	public int refreshStatus() throws MXException, RemoteException {

		String pageId = app.getCurrentPageId();
		// The off message also shows after a pending change was cancelled on any page, provided
		// this server now reports admin mode off.
		if ((pageId.equals("adminmode_turnoff") || pageId.equals("adminmode_midturnoff") || cancelledPendingAdmin)
				&& !MXServer.getMXServer().isAdminModeOn(false)) {
			Utility.showMessageBox(sessionContext.getCurrentEvent(), "system", "AdminOffThis", null);
		} else if ((pageId.equals("adminmode_turnon") || pageId.equals("adminmode_pending"))
				&& MXServer.getMXServer().isAdminModeOn(false)) {
			Utility.showMessageBox(sessionContext.getCurrentEvent(), "system", "AdminOnThis", null);
		}
		getMbo().getString("status");
		fireDataChangedEvent();
		sessionContext.queueRefreshEvent();
		return 1;
	}

	public int saveProperties() throws MXException, RemoteException {
		((AdminMonitorRemote) getMbo()).saveProperties();

		Utility.showMessageBox(sessionContext.getCurrentEvent(), "system", "PropsUpdated", null);

		getMbo().getString("status");
		fireDataChangedEvent();
		sessionContext.queueRefreshEvent();

		return 1;
	}

	boolean cancelledPendingAdmin = false;

	public int cancelPendingAdmin() throws MXException, RemoteException {
		// The cancel is sent to the cache only once per bean; repeated presses just disable the
		// button and refresh.
		if (!cancelledPendingAdmin) {
			MXServer.getMXServer().reloadMaximoCache("ADMINMODE", AdminModeManager.ADMIN_CANCEL, true);
			cancelledPendingAdmin = true;

			Utility.showMessageBox(sessionContext.getCurrentEvent(), "system", "CancellingPendingAdmin", null);
		}

		String pageId = app.getCurrentPageId();
		if (pageId.equals("adminmode_pending")) {
			// the cancel button on this page is to 'cancelPendingAdmin' - which are only allowed to press once
			ControlHandler sourceControl = RequestHandler.findHandler(sessionContext, "adminmode_pending_cancel_button");
			if (sourceControl != null) {
				sourceControl.getProperties().setPropertyValue("disabled", "true");
			}
		} else if (pageId.equals("adminmode_turnon")) {
			// the cancel button on this page is to 'cancelPendingAdmin' - which are only allowed to press once
			ControlHandler sourceControl = RequestHandler.findHandler(sessionContext, "adminmode_on_cancel_button");
			if (sourceControl != null) {
				sourceControl.getProperties().setPropertyValue("disabled", "true");
			}
		}

		getMbo().getString("status");
		fireDataChangedEvent();
		sessionContext.queueRefreshEvent();
		return 1;
	}

	public synchronized void checkESigAuthenticated(String option) throws MXException, RemoteException {
		option = option.toUpperCase();

		// Without a bound record set there is nothing to sign for, so the check is skipped.
		if (this.mboSetRemote == null) {
			return;
		}

		final MaxVarService maxvarservice = (MaxVarService) MXServer.getMXServer().lookup("MAXVARS");
		final boolean LOGINTRACKING = maxvarservice.getBoolean("LOGINTRACKING", null);

		// E-signature is only enforced when the LOGINTRACKING variable is on.
		if (!LOGINTRACKING) {
			return;
		}

		// A signature just validated is consumed here and recorded on the request, so later checks
		// in the same request pass without prompting again.
		if (super.esigvalidated) {
			super.esigvalidated = false;
			sessionContext.getRequest().setAttribute("esigvalidated", "true");
			return;
		}

		Object esigparam = sessionContext.getRequest().getAttribute("esigvalidated");

		if (esigparam != null) {
			return;
		}

		// Signature options are looked up by the upper-cased application id and option name; a
		// missing or empty map means no signature is required.
		HashMap map = ((SignatureServiceRemote) MXServer.getMXServer().lookup("SIGNATURE")).getSigCache()
				.getSigoCache(this.app.getId().toUpperCase());

		if (map != null && !map.isEmpty() && map.containsKey(option)) {
			MboRemote sigo = (MboRemote) map.get(option);
			if (sigo.getBoolean("esigenabled")) {
				// Throwing hands control to the e-signature login; after it succeeds, the caller
				// runs again and passes through the validated branch.
				throw new ESigLoginException(sessionContext.getCurrentEvent(), option, this);
			}

		}

	}
}
