/*
 * Drives a results list of solutions. In the searchsol app it preloads filters for active,
 * self-service solutions. Its actions move the user between the list and insert tabs, switch to
 * the createsr app, or create a service request from the selected solution and then go to the
 * start center.
 */
package psdi.webclient.beans.servicedesk;

import java.rmi.RemoteException;

import psdi.app.solution.SolutionRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXSession;
import psdi.webclient.system.beans.ResultsBean;
import psdi.webclient.system.controller.SessionContext;
import psdi.webclient.system.controller.WebClientEvent;

public class CreateLogBean extends ResultsBean
{

	protected void initialize() throws MXException, RemoteException
	{
		if(app.getApp().equals("searchsol")) {  //Filter solutions with status=active and self-service access set to 'yes'.
			MXSession mxsession = sessionContext.getMXSession();
			// The internal ACTIVE status is translated to its external value. Both defaults are
			// set before super.initialize() so they are in place when the bean sets itself up.
			String status = MXServer.getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("SOLUTIONSTATUS", "ACTIVE", getMbo());
			setDefaultQbe("status", "=" + status);
			setDefaultQbe("selfservaccess", MXFormat.getDisplayYesValue(mxsession.getLocale()));
		}
		super.initialize();
	}

	public void setupBean(SessionContext sc)
	{
		super.setupBean(sc);
		tableStateFlags.setFlag(16384L, false);
	}

	public int selectrecord() throws MXException, RemoteException
	{
		int ret = super.selectrecord();
		sessionContext.queueEvent(new WebClientEvent("gototab", sessionContext.getCurrentAppId(), "insert", sessionContext));
		sessionContext.queueRefreshEvent();
		return ret;
	}

	public int createNewSR() throws MXException, RemoteException
	{
		sessionContext.queueEvent(new WebClientEvent("changeapp", app.getId(), "createsr", sessionContext));
		return 1;
	}

	public int returnSolution() throws MXException, RemoteException
	{
		sessionContext.queueEvent(new WebClientEvent("gototab", sessionContext.getCurrentAppId(), "list", sessionContext));
		return 1;
	}

	public int createSR() throws MXException, RemoteException
	{
		// The current record must be a solution, and newSR() is called on it before the start
		// center event is queued.
		SolutionRemote solutionMbo = (SolutionRemote)getMbo();
		solutionMbo.newSR();
		sessionContext.queueEvent(new WebClientEvent("startcenter", app.getId(), null, sessionContext));
		return 1;
	}
	
}
