/*
 * Dialog bean that starts a database configuration run through the CONFIGURE remote service and
 * reports its progress. When the current page is "configdb_configuring", initialize registers the
 * dialog's record as a listener and refreshes the status. Both start actions go through
 * startConfigDB, whose first successful call checks for an electronic signature, runs the
 * configuration and sets a flag. After that, further start requests only refresh the status.
 * execute and cancelDialog both stop listening before the dialog closes.
 */
package psdi.webclient.beans.configur;

import java.rmi.RemoteException;
import java.util.HashMap;

import psdi.app.configure.ConfigureServiceRemote;
import psdi.app.signature.SignatureServiceRemote;
import psdi.mbo.MboRemote;
import psdi.server.MXServer;
import psdi.server.MaxVarService;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ESigLoginException;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class RunConfigDBBean extends DataBean
{
	/**
	 * Shared service handle; every method that uses it looks it up again when it is null.
	 */
	ConfigureServiceRemote cfgServ = null;
	/**
	 * Set only after runConfigDB returns without an MXException, so a failed or refused start can
	 * be tried again.
	 */
	boolean configAlreadyStarted = false;

	@Override
	protected void initialize() throws MXException, RemoteException
	{
		super.initialize();
		cfgServ = (ConfigureServiceRemote) MXServer.getMXServer().lookup("CONFIGURE");
		// Listening is switched on (true) only for the configuring page; execute and cancelDialog
		// switch it off with false.
		if (app.getCurrentPageId().equals("configdb_configuring"))
		{
			cfgServ.listenToConfigDB(getMbo(), true);
			refreshStatus();
		}
	}

	/**
	 * run the script for non-structural changes
	 * 
	 * @throws psdi.util.MXException
	 * @throws java.rmi.RemoteException
	 */
	public int configdb_nonstruct_start() throws MXException, RemoteException
	{
		return startConfigDB();
	}

	/**
	 * run the script for structural changes, once a backup has been confirmed
	 * 
	 * @throws psdi.util.MXException
	 * @throws java.rmi.RemoteException
	 */
	public int configdb_struct_start() throws MXException, RemoteException
	{
		// A structural run needs the "confirm" attribute set; otherwise a message box is shown and
		// 1 is returned without starting anything.
		if (!getMbo().getBoolean("confirm"))
		{
			Utility.showMessageBox(sessionContext.getCurrentEvent(), "configure", "ConfigdbMustHaveBackup", null);
			return 1;
		}

		return startConfigDB();
	}

	private int startConfigDB() throws MXException, RemoteException
	{
		// if it's already started, we just want to refresh the status, not execute again
		if (configAlreadyStarted)
			return refreshStatus();

		// An ESigLoginException thrown here leaves the method before runConfigDB is called, so
		// configAlreadyStarted stays false.
		checkESigAuthenticated("CONFIGURE");
		if (cfgServ == null)
			cfgServ = (ConfigureServiceRemote) MXServer.getMXServer().lookup("CONFIGURE");

		try
		{
			cfgServ.runConfigDB(getMbo());
			configAlreadyStarted = true;
			getMbo().getString("status");
			fireDataChangedEvent();
			sessionContext.queueRefreshEvent();
			Utility.showMessageBox(sessionContext.getCurrentEvent(), "configure", "ConfigdbStarted", null);
		}
		catch (MXException mxe)
		{
			// On failure the error is shown and a "dialogok" event is sent for the current page.
			Utility.showMessageBox(sessionContext.getCurrentEvent(), mxe);
			Utility.sendEvent(new WebClientEvent("dialogok", app.getCurrentPageId(), null, sessionContext));
		}
		return 1;
	}

	@Override
	public synchronized int execute() throws MXException, RemoteException
	{
		if (cfgServ == null)
			cfgServ = (ConfigureServiceRemote) MXServer.getMXServer().lookup("CONFIGURE");
		cfgServ.listenToConfigDB(getMbo(), false);
		return super.execute();
	}

	@Override
	public int cancelDialog() throws MXException, RemoteException
	{
		if (cfgServ == null)
			cfgServ = (ConfigureServiceRemote) MXServer.getMXServer().lookup("CONFIGURE");
		cfgServ.listenToConfigDB(getMbo(), false);
		return super.cancelDialog();
	}

	public int refreshStatus() throws MXException, RemoteException
	{
		if (cfgServ == null)
		{
			cfgServ = (ConfigureServiceRemote) MXServer.getMXServer().lookup("CONFIGURE");
		}
		
		// "ConfigdbDone" is shown only once the service reports that no run is in progress; the
		// data and the page are refreshed in either case.
		if (!cfgServ.configIsRunning())
		{
			Utility.showMessageBox(sessionContext.getCurrentEvent(), "configure", "ConfigdbDone", null);
		}
		getMbo().getString("status");
		fireDataChangedEvent();
		sessionContext.queueRefreshEvent();
		return 1;
	}
	
	
	@Override
	public synchronized void checkESigAuthenticated(String option) throws MXException, RemoteException
	{
		// Upper-cased so it matches the signature cache keys, which are also read with an
		// upper-cased app id.
		option = option.toUpperCase();
		if (mboSetRemote == null) return;
		
		MaxVarService mvs =(MaxVarService)  MXServer.getMXServer().lookup("MAXVARS");
		// With LOGINTRACKING off, no signature is ever requested.
		if(!mvs.getBoolean("LOGINTRACKING", null))
		{
			return;
		}
		// A validated signature is used once: the flag is cleared and recorded on the request, so
		// later checks in the same request return at the attribute test below.
		if (esigvalidated)
		{
			 esigvalidated = false;
			sessionContext.getRequest().setAttribute("esigvalidated", "true");
			return;
		}
		Object esigparam = sessionContext.getRequest().getAttribute("esigvalidated");
		if (esigparam != null)
		{
			return;
		}
		
		SignatureServiceRemote sigServ =  (SignatureServiceRemote)  MXServer.getMXServer().lookup("SIGNATURE");

		HashMap map = sigServ.getSigCache().getSigoCache(app.getId().toUpperCase());
		// No entry for this app and option means no signature is required.
		if (map == null || map.isEmpty() || !map.containsKey(option)) // no signature option for this app and option
			return;

		MboRemote sigo =  (MboRemote) map.get(option);
		// The thrown exception asks the user to sign before the run can start.
		if (sigo.getBoolean("esigenabled"))
		{
			throw new ESigLoginException(sessionContext.getCurrentEvent(), option, this);
		}
	}
}
