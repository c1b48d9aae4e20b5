/*
 * Handles the actions of the report administration application on report records. It builds
 * request-page presentation XML, either for the current report or for every report in the results
 * list, and imports it into the client session. It also opens a report's request or processing
 * dialog, deletes reports with a confirmation step for one run type, and opens an external
 * administration page carrying a session token. Both generation actions have a long-op wrapper
 * that hands the work to the client session. Each ends by queueing a "refreshapp" event copied
 * from the triggering event and showing a message. Dialog actions pass appname and reportname by
 * storing them on the app instance before the dialog loads.
 */
package psdi.webclient.beans.report;

import com.ibm.tivoli.maximo.report.birt.admin.ReportAdminServiceRemote;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;

import javax.servlet.ServletException;

import psdi.app.report.ReportRemote;
import psdi.app.report.ReportSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.Translate;
import psdi.security.SecurityServiceRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ControlHandler;
import psdi.webclient.system.controller.PresentationLoader;
import psdi.webclient.system.controller.RequestHandler;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class ReportAppBean extends AppBean
{
    /**
     * The same logger category is used by ReportImportLibBean, and every error path in this bean
     * logs through it.
     */
    MXLogger myLogger = MXLoggerFactory
            .getLogger("maximo.application.REPORT");

	public ReportAppBean()
	{
	}

	public int generateallxmlLongOp() throws RemoteException, IOException, ServletException, Exception
	{
		if (!clientSession.hasLongOpStarted())
		{
		}
		// The generation runs only when runLongOp returns true, and the name passed is this
		// method's own.
		if (clientSession.runLongOp(this, "generateallxmlLongOp"))
			generateallxml();
		if (clientSession.hasLongOpCompleted())
		{
		}
		return 1;
	}

	public synchronized void save() throws MXException
	{
	    try
        {
            if(getMbo() != null)
            {
                // The cache key has the form reportname$appname$reportnum, for example
                // "wo.rptdesign$WOTRACK$12". It is cleared only when there is a current record,
                // and a RemoteException while reading these fields is printed while the save still
                // goes ahead.
                clientSession.clearPortletCacheOnReportChange(getMbo().getString("reportname") + "$" + (getMbo().getString("appname")) + "$" + getMbo().getInt("reportnum"));
            }
        }
        catch (RemoteException e)
        {
           e.printStackTrace();
        }
		super.save();
	}

	public int generateallxml() throws RemoteException, IOException, ServletException, Exception
	{
		ReportRemote reportRemote = null;
		ReportSetRemote reportSetRemote = null;
		WebClientEvent event = clientSession.getCurrentEvent();
		DataBean resultsBean = app.getResultsBean();
		MboSetRemote reportLookupMboSet = null;
		try
		{
			reportSetRemote = (ReportSetRemote) resultsBean.getMboSet();
			int count = reportSetRemote.count();
			java.util.Hashtable ht = new java.util.Hashtable();
			ht.put("displaymethod", "STATUS");
			String presentationXML = "";
			for (int i = 0; i < count; i++)
			{
				// Each row is fetched by index from the results set, so every report the list
				// query returns is processed, not only the rows on screen.
				reportRemote = (ReportRemote) reportSetRemote.getMbo(i);
				System.out.println((i + 1) + " (" + count + ")");

				// The base XML is taken once, from the first report. Each generateXML call
				// receives the XML built so far and returns the extended string, so with three
				// reports the base XML passes through three chained calls and ends as one document
				// imported once.
				if (presentationXML.equals(""))
					presentationXML = reportRemote.getBaseReportXML();

				reportLookupMboSet = reportRemote.getMboSet("REPORT_LOOKUP");
				presentationXML = reportRemote.generateXML(reportRemote, reportLookupMboSet, presentationXML);
			}

			// With zero reports the XML stays empty and nothing is imported, but the refresh and
			// the success message still follow.
			if (!presentationXML.equals(""))
			    importXML(presentationXML);

			// The refresh reuses the target id and value of the event captured when the action
			// started.
			clientSession.queueEvent(new WebClientEvent("refreshapp", event.getTargetId(), event.getValue(), clientSession));
			clientSession.showMessageBox(clientSession.getCurrentEvent(), getMessage("reports", "repappxmlgendtitle"), getTaggedMessage("reports", "repappxmlgendlist"), 0);
		}
		catch (MXException e)
		{
			// MXExceptions, including the one importXML raises when the loader fails, end in the
			// "xmlnotgenerated" message and are not rethrown. Any other exception is logged and
			// rethrown.
			myLogger.error("Report: Could not generate report presentation", e);
			clientSession.showMessageBox(clientSession.getCurrentEvent(), "reports", "xmlnotgenerated", null);
		}
		catch (Exception e)
		{
			myLogger.error("Report: Could not generate report presentation", e);
			throw e;
		}
		return 1;
	}

	private String getMessage(String msgGrp, String msgKey) throws RemoteException, MXException
	{
		// The text is resolved from the server message cache using the session user's info, so it
		// follows that user's settings.
		return MXServer.getMXServer().getMaxMessageCache().getMessage(msgGrp, msgKey, sessionContext.getUserInfo()).getMessage();
	}

	private String getTaggedMessage(String msgGrp, String msgKey) throws RemoteException, MXException
	{
		return MXServer.getMXServer().getMaxMessageCache().getTaggedMessage(msgGrp, msgKey, sessionContext.getUserInfo()).getMessage();
	}
	
    public void importXML(String presentationXML) throws MXException, RemoteException, MXApplicationException
    {
        PresentationLoader loader = new PresentationLoader();
        try
        {
            loader.importApp(clientSession, presentationXML);
        }
        catch (Exception e)
        {
            // Any failure of the loader becomes reports/xmlnotgenerated, and the original
            // exception is not attached.
            throw new MXApplicationException("reports", "xmlnotgenerated");
        }
    }

	public int generatexmlLongOp() throws RemoteException, IOException, ServletException, Exception
	{
		if (!clientSession.hasLongOpStarted())
		{
		}
		if (clientSession.runLongOp(this, "generatexmlLongOp"))
			generatexml();
		if (clientSession.hasLongOpCompleted())
		{
		}
		return 1;
	}

	public int generatexml() throws RemoteException, IOException, ServletException, Exception
	{
		ReportRemote reportRemote = null;
		WebClientEvent event = clientSession.getCurrentEvent();
		MboSetRemote reportLookupMboSet = null;
		try
		{
			// Only the current record is used: its own base XML is extended with its own lookups
			// and imported alone.
			reportRemote = (ReportRemote) getMbo();
			String presentationXML = reportRemote.getBaseReportXML();
			reportLookupMboSet = reportRemote.getMboSet("REPORT_LOOKUP");

			presentationXML = reportRemote.generateXML(reportRemote, reportLookupMboSet, presentationXML);

			importXML(presentationXML);

			clientSession.queueEvent(new WebClientEvent("refreshapp", event.getTargetId(), event.getValue(), clientSession));

			clientSession.showMessageBox(clientSession.getCurrentEvent(), getMessage("reports", "repappxmlgendtitle"), getTaggedMessage("reports", "repappxmlgend"), 0);
		}
		catch (MXException e)
		{
			myLogger.error("Report: Could not generate report presentation", e);
			clientSession.showMessageBox(clientSession.getCurrentEvent(), "reports", "xmlnotgenerated", null);
		}
		catch (Exception e)
		{
			myLogger.error("Report: Could not generate report presentation", e);
			throw e;
		}
		return 1;
	}

	public int previewxml() throws MXException, RemoteException, IOException, ServletException
	{
		WebClientEvent event = clientSession.getCurrentEvent();

		int msgRet = event.getMessageReturn();

		// When the current event carries message reply 2, the method returns at once without
		// checking the engine or opening any dialog.
		if(msgRet == 2)
			return 1;

		ReportAdminServiceRemote reportAdminServiceRemote = (ReportAdminServiceRemote) getMXSession().lookup("BIRTREPORT");
		// Engine states 2 and 1 each show their own message and stop; any other state goes on to
		// open the request page.
		int engineState = reportAdminServiceRemote.getReportEngineState();
		if(engineState == 2)
		{
				clientSession.showMessageBox(clientSession.getCurrentEvent(),"Reports Overloaded", getMessage("reports", "previewoverload") , 2);
				return 1;
		}
		else if (engineState == 1)
		{
				clientSession.showMessageBox(clientSession.getCurrentEvent(),"Zero Concurrent Run", clientSession.getMaxMessage("reports", "zeroConcurrentRun").getMessage(),2);
				return 1;
		}
		else
		{
	    	try
			{
			ReportRemote mbo;
			mbo = (ReportRemote)getMbo();
			if(mbo.getBoolean("norequestpage"))
			{
				Utility.showMessageBox(sessionContext.getCurrentEvent(), getMessage("reports", "repappnoreqpgtitle"), getMessage("reports", "repappnoreqpg"), 0);
				return 1;
			}
			// These values are put on the app before the dialog is found and shown, so they are in
			// place when it loads.
			app.put("runtype", mbo.getString("runtype"));
			app.put("appname", mbo.getString("appname"));
			app.put("reportname", mbo.getString("reportname"));
			// The dialog id is "reportd" plus the report number, so report 57 gives "reportd57".
			// If no dialog with that id is found, the repappnoxml message names the page instead.
			String pageName = "reportd" + mbo.getInt("reportnum");
			ControlHandler lookup=RequestHandler.findDialog(sessionContext, pageName);
			if(lookup!=null){
				RequestHandler.showDialog(sessionContext, pageName);
			}else{
				String[] params = {pageName};
				Utility.showMessageBox(sessionContext.getCurrentEvent(), "reports", "repappnoxml", params);
				return 1;
			}
			}
			catch (MXException e) {
				// An MXException in this block is printed, and the method still returns 1.
				e.printStackTrace();
			}
			return 1;
		}
	}
	/**
	 * The processing windows of the report (reportproc): its beans read the report from the
	 * application, as the request page does.
	 */
	public int reportproc() throws MXException, RemoteException
	{
		app.put("appname", getString("appname"));
		app.put("reportname", getString("reportname"));
		clientSession.loadDialog("reportproc");
		return 1;
	}

	public int DELETE() throws MXException, RemoteException
	{
		Translate t = MXServer.getMXServer().getMaximoDD().getTranslator();
		MboRemote reportRemote = getMbo();
		// The run type is mapped through the REPORTTYPES domain to its internal value, so any
		// display synonym of BIRT takes this branch.
		String runtype = t.toInternalString("REPORTTYPES", reportRemote.getString("runtype"));
		if (runtype.equals("BIRT"))
		{
			WebClientEvent event = clientSession.getCurrentEvent();
			int msgRet = event.getMessageReturn();
			// With no reply on the event, throwing reports/deletebirt puts up the confirmation.
			// Only an event carrying reply 8 deletes; any other reply returns without change.
			if (msgRet < 0)
				throw new MXApplicationException("reports", "deletebirt");
			if (msgRet == 8)
			{
				// The e-signature check comes before the delete. save here is this class's
				// override, so the portlet cache entry is cleared as the removal is saved.
				checkESigAuthenticated("DELETE");
				delete();
				save();
				clientSession.showMessageBox(clientSession.getCurrentEvent(), "system", "deleterecord", null);
				gotoTab(clientSession, "list");
			}
			return 1;
		}
		else
		{
			// Every other run type uses the standard delete.
			return super.DELETE();
		}
	}
	
	
  public void COGNOSADM() throws MXException, RemoteException
  {
    String namespace = MXServer.getMXServer().getProperty( "mxe.report.cognos.namespace" );
    String redir = "";
    SecurityServiceRemote securityServiceRemote = (SecurityServiceRemote) getMXSession().lookup("SECURITY");
    UserInfo userInfo = getMXSession().getUserInfo();
    String sessionId = clientSession.getRequest().getSession().getId();
    // The token is generated for the current user and the id of the HTTP session.
    String token = securityServiceRemote.generateSessionToken(userInfo, sessionId);
	String url = clientSession.getMaximoBaseURL();
	String tokenURL = MXServer.getMXServer().getProperty("mxe.rest.webappurl", getMboSet().getUserInfo());
	   
    // is there a cognos URL server defined?
    String urlCheck = MXServer.getMXServer().getProperty( "mxe.report.cognos.serverURL", getMboSet().getUserInfo() );

    // The page opens only when the server URL property is non-empty; otherwise the nocognosurl
    // message is shown.
    if ( urlCheck != null && !urlCheck.equals("") )
    {	
     	try{
   			String authURLFragment = "" ;
    		
    		// The authentication URL parameter is added only when the REST web app URL property is
    		// set.
    		if(tokenURL!=null && !tokenURL.equals("")){
    			authURLFragment= "&__authenticationURL=" + java.net.URLEncoder.encode(tokenURL, "UTF-8");
    		}
			
			
      		// Every query value is URL-encoded as UTF-8. The result has the form
      		// serverURL?b_action=cogadmin&__userid=…&__mxtoken=…&CAMNamespace=…&mxserverurl=…,
      		// followed by the optional authentication fragment.
      		redir = urlCheck + "?b_action=cogadmin&__userid=" + java.net.URLEncoder.encode( userInfo.getLoginUserName(), "UTF-8") + "&__mxtoken=" + java.net.URLEncoder.encode(token, "UTF-8") + "&CAMNamespace=" + java.net.URLEncoder.encode(namespace, "UTF-8") + "&mxserverurl=" + java.net.URLEncoder.encode(url, "UTF-8") + authURLFragment ;
    	}
    	catch(UnsupportedEncodingException e)
    	{
			myLogger.error("Report: Could not generate cognos administration url", e);
			throw new MXApplicationException("aaa","bbb",e);	
    	}
		AppInstance curApp = clientSession.getCurrentApp();
		curApp.openURL( redir, true, "cognoswindow", null );
    } else {
        clientSession.showMessageBox(clientSession.getCurrentEvent(), "reports", "nocognosurl", null);
    }
  }  
  
}
