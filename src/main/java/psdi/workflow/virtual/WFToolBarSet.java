package psdi.workflow.virtual;

import java.rmi.RemoteException;
import java.util.HashMap;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetEnumeration;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSet;
import psdi.mbo.SqlFormat;
import psdi.security.ProfileRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.workflow.WorkFlowServiceRemote;

/**
 * Toolbar buttons for the owner's application, built on first read and marked active for processes
 * running on the owner.
 */
public class WFToolBarSet extends NonPersistentMboSet implements WFToolBarSetRemote {

	public WFToolBarSet(MboServerInterface ms) throws RemoteException, MXException {
		super(ms);
		setBuilt = false;
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException,
			RemoteException {
		return (new WFToolBar(ms));
	}

	/**
	 * Makes getMbo build the set once; reset clears it so the next read rebuilds.
	 */
	private boolean setBuilt = false;
	private MboRemote generalButton = null;
	/**
	 * Process name to its button; updateProcessStatus uses it to find the button to change.
	 */
	private HashMap processButtonMap = new HashMap();

	/**
	 * Number of running processes counted through updateProcessStatus; the general button is
	 * active while it is not zero.
	 */
	private int activeCount = 0;

	public MboRemote getMbo(int rownum) throws MXException, RemoteException {
		MXLogger log = ((WorkFlowServiceRemote) MXServer.getMXServer()
				.lookup("WORKFLOW")).getWFLogger();
		log.debug("WFToolBarSet: getMbo(index =" + rownum + "), setBuilt = "
				+ setBuilt);
		if (!setBuilt)
			buildSet();
		return super.getMbo(rownum);
	}

	public void reset() throws MXException, RemoteException {
		MXLogger log = ((WorkFlowServiceRemote) MXServer.getMXServer()
				.lookup("WORKFLOW")).getWFLogger();
		log.debug("WFToolBarSet: reset ");
		setBuilt = false;
		activeCount = 0;
		super.reset();
	}

	private void buildSet() throws MXException, RemoteException {
		// Set before building so the getMbo calls inside the build do not start it again.
		setBuilt = true;

		MboRemote owner = getOwner();

		String app = owner.getThisMboSet().getApp();

		MXLogger log = ((WorkFlowServiceRemote) MXServer.getMXServer()
				.lookup("WORKFLOW")).getWFLogger();
		log.debug("WFToolBarSet: app is " + app);

		// Get all the application's toolbar buttons from the appbuttons
		SqlFormat sqf = new SqlFormat(owner, "appname = :1");
		sqf.setObject(1, "WFAPPTOOLBAR", "APPNAME", app);
		MboSetRemote appButtons = owner
				.getMboSet("$APPBUTTONS", "WFAPPTOOLBAR", sqf.format());
		appButtons.setOrderBy("TOOLBARSEQUENCE");

		// if app doesn't have authorization to make a process active, bail now
		ProfileRemote p = getMboServer().getProfile(getUserInfo());
		// Without ROUTEWF rights, checked at system, site or organization level as the application
		// requires, the set stays empty.
		if (p.sysLevelApp(app)) {
			if (!p.getAppOptionAuth(app, "ROUTEWF", null)) {
				return;
			}
		} else if (p.siteLevelApp(app)) {
			if (!p.getAppOptionAuth(app, "ROUTEWF", owner.getString("siteid"))) {
				return;
			}
		} else {
			if (!p.getAppOptionAuth(app, "ROUTEWF", owner.getString("orgid"))) {
				return;
			}
		}

		// Copy each toolbar button from appbuttons to this set
		MboSetEnumeration mse = new MboSetEnumeration(appButtons);
		while (mse.hasMoreElements()) {
			log.debug("WFToolBarSet: adding a button");
			MboRemote appToolbarButton = mse.nextMbo();
			MboRemote toolbarButton = addAtEnd();

			toolbarButton.setValue("PROCESSNAME", appToolbarButton
					.getString("PROCESSNAME"), MboConstants.NOACCESSCHECK);
			log.debug("WFToolBarSet: processname is "
					+ appToolbarButton.getString("PROCESSNAME"));
			toolbarButton.setValue("TOOLBARLOCATION", appToolbarButton
					.getString("TOOLBARLOCATION"), MboConstants.NOACCESSCHECK);
			log.debug("WFToolBarSet: toolbarlocation is "
					+ appToolbarButton.getString("TOOLBARLOCATION"));
			toolbarButton.setValue("ICON", appToolbarButton
					.getString("TOOLBARICON"), MboConstants.NOACCESSCHECK);
			toolbarButton.setValue("TOOLBARICON", appToolbarButton
					.getString("TOOLBARICON"), MboConstants.NOACCESSCHECK);
			toolbarButton.setValue("ACTIVEICON", appToolbarButton
					.getString("TOOLBARICONACTIVE"),
					MboConstants.NOACCESSCHECK);

			// if processname is null, this is the general button that reflects all processes
			if (toolbarButton.isNull("PROCESSNAME")) {
				// If several buttons have no process name, only the last becomes the general
				// button.
				generalButton = toolbarButton;
			}
			// otherwise, remember the button for its specific process
			else {
				processButtonMap.put(toolbarButton.getString("PROCESSNAME"),
						toolbarButton);
			}
			toolbarButton.setValue("TOOLBARSEQUENCE", appToolbarButton
					.getString("TOOLBARSEQUENCE"), MboConstants.NOACCESSCHECK);
			log.debug("WFToolBarSet: sequence is "
					+ appToolbarButton.getString("TOOLBARSEQUENCE"));
			toolbarButton.setValue("DESCRIPTION", appToolbarButton
					.getString("DESCRIPTION"), MboConstants.NOACCESSCHECK);
			log.debug("WFToolBarSet: description is "
					+ appToolbarButton.getString("DESCRIPTION"));
		}

		// Once we've built the set, check if we need to activate any processes
		// get active processes on current Mbo
		log.debug("WFToolBarSet: get active processes on current Mbo");
		SqlFormat sqfActive = null;
		sqfActive = new SqlFormat(owner,
				"active = :yes and ownertable = :1 and ownerid = :2");
		sqfActive.setObject(1, "WFINSTANCE", "OWNERTABLE", owner.getName());
		sqfActive.setLong(2, owner.getUniqueIDValue());

		MboSetRemote activeOnOwner = owner.getMboSet("$PROCESSACTIVE",
				"WFINSTANCE", sqfActive.format());

		MboSetEnumeration actives = new MboSetEnumeration(activeOnOwner);
		while (actives.hasMoreElements()) {
			MboRemote wfinstance = actives.nextMbo();
			updateProcessStatus(wfinstance.getString("PROCESSNAME"), true);
		}
		log.debug("WFToolBarSet: done building set");
		// Closes the set after building; later reads go through super.getMbo.
		close();
	}

	public void updateProcessStatus(String pName, boolean isActive)
			throws RemoteException, MXException {
		MXLogger log = ((WorkFlowServiceRemote) MXServer.getMXServer()
				.lookup("WORKFLOW")).getWFLogger();
		log.debug("WFToolBarSet: updateProcessStatus: " + pName
				+ " is active? " + isActive);
		// update the correct button to indicate the status of the specific process
		MboRemote specificButton = (MboRemote) processButtonMap.get(pName);
		// if found the specific button, updated it
		if (specificButton != null) {
			// A process without its own button still changes the count and so the general button.
			specificButton.setValue("ACTIVE", (isActive));
		}

		// update the active level
		if (isActive) {
			activeCount++;
		} else {
			// Deactivating a process never marked active drops the count below zero, which still
			// counts as active.
			activeCount--;
		}

		// if there is no general button, we're done
		if (generalButton == null) {
			return;
		}

		// if the active count is not zero, at least one process is active, so we're active
		generalButton.setValue("ACTIVE", !(activeCount == 0));
	}

	public MboRemote setup() throws MXException, RemoteException {
		// None of this stuff is needed here as we never add toolbars one at a time
		return (null);
	}

	public void execute() throws MXException, RemoteException {
	}

	public void execute(MboRemote mbo) throws MXException, RemoteException {
	}
}
