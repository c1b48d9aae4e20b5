/*
 * Runs a service request entry form. initialize either moves to the record named by an SRMEVENT
 * event or inserts a new request. For a new request it fills reportedby, possibly copies location
 * from the affected person, and applies a ticket template named by a templateid argument in the
 * event value. newrecord closes the dialog, puts focus on the description field and starts a fresh
 * request through initialize. viewdetails opens the request in another app, but only for its
 * reporter or affected person. saverecord saves new requests and starts workflow, showing the
 * srsubmit dialog when the app's wfinitiated value is false.
 */
package psdi.webclient.beans.servicedesk;

import java.rmi.RemoteException;
import java.util.Iterator;

import psdi.app.person.PersonRemote;
import psdi.app.person.PersonSetRemote;
import psdi.app.ticket.TKTemplate;
import psdi.app.ticket.TKTemplateSetRemote;
import psdi.app.ticket.TicketRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.BoundControl;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.RequestHandler;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class ServReqsAppBean extends AppBean
{

	protected void initialize()
		throws MXException, RemoteException
	{
		// hasTableData is true only while super.initialize() runs.
		hasTableData = true;
		super.initialize();
		hasTableData = false;
		if(clientSession.getCurrentEvent().getAdditionalEvent() != null && clientSession.getCurrentEvent().getAdditionalEvent().equals("SRMEVENT"))
		{
			long id = clientSession.getCurrentEvent().getUniqueId();
			moveToUniqueId(id);
		} else
		{
			insert();
			// The new request is reported by the logged-in user's person record.
			setValue("reportedby", getMbo().getUserInfo().getPersonId());
			String affectedperson = getString("affectedperson");
			if(affectedperson != null && !affectedperson.equals(""))
			{
				PersonSetRemote personMboSet = (PersonSetRemote)getMbo().getMboSet("AFFECTEDPERSON");
				if(!personMboSet.isEmpty())
				{
					PersonRemote personMbo = (PersonRemote)personMboSet.getMbo(0);
					// The location is copied only when the first affected person has LOCTOSERVREQ
					// set.
					if(personMbo.getBoolean("LOCTOSERVREQ"))
						setValue("location", personMbo.getString("LOCATION"));
				}
			}
			String valuestring = clientSession.getCurrentEvent().getAdditionalEventValue();
			String templateid = null;
			if(valuestring != null)
			{
				// Pairs are separated by '|', key and value by '=' or its URL-encoded form
				String args[] = valuestring.split("\\|");
				for(String kv : args)
				{
					// For example, templateid=T1|x=y yields T1. templateid%3DT1 fails the = split,
					// then splits on %3D and also yields T1. A pair like a=b=c has more than two
					// parts either way and is skipped.
					String v[] = kv.split("=");
					if(v == null || v.length != 2)
					{
						v = kv.split("%3D");
						if(v == null || v.length != 2)
							continue;
						if("templateid".equals(v[0]))
							templateid = v[1];
					} else
					if("templateid".equals(v[0]))
						templateid = v[1];
				}

			}
			if(templateid != null)
				try
				{
					TicketRemote ticketRemote = (TicketRemote)getMbo();
					SqlFormat sqf = new SqlFormat("templateid = :1");
					sqf.setObject(1, "TKTEMPLATE", "templateid", templateid);
					TKTemplateSetRemote tktemplateSetMbo = (TKTemplateSetRemote)ticketRemote.getMboSet("QITKTEMPLATE2", "TKTEMPLATE", sqf.format());
					// Exactly one match applies the template. No match or several matches show a
					// message, and no template is applied.
					if(tktemplateSetMbo.count() == 1)
					{
						ticketRemote.applyTemplate((TKTemplate)tktemplateSetMbo.getMbo(0));
						fireDataChangedEvent();
					} else
					if(tktemplateSetMbo.count() == 0)
					{
						Utility.showMessageBox(sessionContext.getCurrentEvent(), "ticket", "qiticketnotemplatematchfound", null);
						sessionContext.queueRefreshEvent();
					} else
					{
						Utility.showMessageBox(sessionContext.getCurrentEvent(), "ticket", "qiticketmutltipletemplate", null);
						sessionContext.queueRefreshEvent();
					}
				}
				catch(MXException mxe)
				{
					Utility.showMessageBox(sessionContext.getCurrentEvent(), mxe);
				}
		}
	}

	public int newrecord()
		throws MXException, RemoteException
	{
	
		Utility.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, sessionContext));
		AppInstance currentApp = sessionContext.getCurrentApp();
		PageInstance currentPage = currentApp.getCurrentPage();
		String controlId = null;

		// Find the control bound to the description attribute to put the focus on it
		if (boundInputs!=null && !boundInputs.isEmpty()){
			Iterator controls =boundInputs.keySet().iterator();
			 
			while (controls.hasNext()) {
				Object key = controls.next();
				 
				BoundControl value = boundInputs.get(key);
			 
				Iterator ite = value.getBoundAttributes();
				while(ite.hasNext()){
					if (((BoundControl.BoundAttribute)ite.next()).getDataAttribute().equalsIgnoreCase("description")){
						controlId = key.toString();
						break;
					}
				}
				if(controlId!=null){
					break;
				}
			}  
		}
		
		currentPage.put("currentfocus",controlId+"_textbox");	
		sessionContext.queueEvent(new WebClientEvent("setfieldfocus", currentPage.getPageId(), null, sessionContext));   
		
		// initialize then sets up the next request.
		initialize();
		return 1;
	}

	public int viewdetails()
		throws MXException, RemoteException
	{
		MXSession mxs = sessionContext.getMXSession();
		UserInfo userInfo = mxs.getUserInfo();
		String loggedInUser = userInfo.getPersonId();
		String affectedperson = getMbo().getString("affectedperson");
		String reportedby = getMbo().getString("reportedby");
		String appValue = sessionContext.getCurrentEvent().getValueString();
		// Without a value on the event, the target app defaults to viewsr.
		if(appValue == null || appValue.equals(""))
			appValue = "viewsr";
		// Access requires the logged-in person to be the affected person or the reporter.
		// Otherwise only a message is shown.
		if(!affectedperson.equals(loggedInUser) && !reportedby.equals(loggedInUser))
		{
			Utility.showMessageBox(sessionContext.getCurrentEvent(), "access", "notauthorized", null);
		} else
		{
			Utility.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, sessionContext));
			DataBean appBean = Utility.getDataSource(sessionContext, app.getAppHandler());
			long uid = appBean.getMbo().getInt("ticketuid");
			sessionContext.queueEvent(new WebClientEvent("changeapp", app.getId(), appValue, null, null, uid, sessionContext));
		}
		return 1;
	}

	public synchronized void saverecord()
		throws MXException
	{
		checkForAppError();
		if(mboSetRemote == null)
			return;
		try
		{
			MboRemote newMbo = null;
			// An existing request is not saved here, and only workflow auto-initiation runs before
			// returning.
			if(!isNewRow())
			{
				autoInitiateWorkflow();
				if(app.get("wfinitiated") != null && app.get("wfinitiated").equals("false"))
				{
					fireStructureChangedEvent();
					RequestHandler.showDialog(sessionContext, "srsubmit");
				}
				return;
			}
			try
			{
				// The unique id is read before save so the saved record can be found again by it.
				long uniqueId = getUniqueIdValue();
				mboSetRemote.save();
				newMbo = getMboForUniqueId(uniqueId);
			}
			catch(NullPointerException e) { }
			// If the record cannot be found, including after a NullPointerException in the block
			// above, the bean clears its current record and row.
			if(newMbo == null)
			{
				currentRecordData = null;
				currentRow = -1;
			} else
			{
				currentRecordData = newMbo.getMboData(getAttributes());
				autoInitiateWorkflow();
			}
			if(app.get("wfinitiated") != null && app.get("wfinitiated").equals("false"))
			{
				fireStructureChangedEvent();
				RequestHandler.showDialog(sessionContext, "srsubmit");
			}
		}
		catch(RemoteException e)
		{
			handleRemoteException(e);
		}
	}

}
