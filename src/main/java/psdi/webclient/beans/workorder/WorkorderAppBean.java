/*
 * Sets default list filters, copies material-availability flags across a work package, and adds
 * calibration checks before saving. initializeApp and CLEAR both set istask and historyflag to the
 * locale's display value for "no". initializeApp also limits woclass to the WORKORDER and ACTIVITY
 * synonyms before the superclass setup runs.
 */
package psdi.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.app.workorder.WO;
import psdi.app.workorder.WORemote;
import psdi.app.workorder.WOSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXSystemException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class WorkorderAppBean extends WOAppBean {

	/**
	 * Constructor
	 */
	public WorkorderAppBean() {

	}
	

	public void initializeApp() throws MXException, RemoteException {
		DataBean resultsBean = app.getResultsBean();
		WOSetRemote woset = (WOSetRemote)resultsBean.getMboSet();
		// Each list of external values gets an "=" prefix, and the two lists are joined with " ,
		// ".
		String synList = "=" + woset.getExternalValues("WOCLASS","WORKORDER",null,null);
		synList += " , =" + woset.getExternalValues("WOCLASS","ACTIVITY",null,null);
		//Set Qbe default values.  other ones are in qbe metadata
		resultsBean.setQbe("istask", MXFormat.getDisplayNoValue(clientSession.getLocale()));
		resultsBean.setQbe("historyflag", MXFormat.getDisplayNoValue(clientSession.getLocale()));
		resultsBean.setQbe("woclass",synList);
		// The results are reset so the new defaults apply before super.initializeApp runs.
		resultsBean.reset();
		super.initializeApp();
	}

	/**
	 * Override to default some QBE fields after a clear.
	 */
	public int CLEAR() throws MXException, RemoteException {
		super.CLEAR();
			resultsBean.setQbe("istask", MXFormat.getDisplayNoValue(clientSession.getLocale()));
			resultsBean.setQbe("historyflag", MXFormat.getDisplayNoValue(clientSession.getLocale()));
		// Only istask and historyflag are restored after a clear; woclass is not.
		resultsBean.saveCurrentQbeSettings(true);
		return 1;
	}

	public int updateworkpackflags() throws MXException, RemoteException
	{
		// The copy runs only when runLongOp returns true. The dialogok check below runs on every
		// call.
		if (app.getWebClientSession().runLongOp(this, "updateworkpackflags") == true)
		{
			// Grab the current workorder in the table, grab the current 
			// IGNORESRMAVAIL and IGNOREDIAVAIL flag
			MboRemote currentWO = getMbo();
			String wonum = currentWO.getString("wonum");
			boolean storeMatFlag = currentWO.getBoolean("IGNORESRMAVAIL");
			boolean diMatFlag = currentWO.getBoolean("IGNOREDIAVAIL");
			
			// Get the workpack set, getmbo returns null when current record
			// pointer is after the last record.
			MboRemote wo = null;
			MboSetRemote woSet = currentWO.getMboSet("WORKPACK");
			int count = 0;
			while ( (wo = woSet.getMbo(count)) != null)
			{
				// set the mbo's values
				if ( wo.getString("wonum").compareTo(wonum) != 0)
				{
					wo.setValue("IGNORESRMAVAIL", storeMatFlag);
					wo.setValue("IGNOREDIAVAIL", diMatFlag);
				}
				count++;
			}
			// The work package set is saved before the current record's set.
			woSet.save(); // save all the changes
			currentWO.getThisMboSet().save();
		}	
	
		
		// Once the long operation has completed, dialogok closes the dialog.
		if ( app.getWebClientSession().hasLongOpCompleted() )
		{
			// send a dialogok events to close the dialog because
			// the job has completed
			WebClientEvent closeEvt = new WebClientEvent(
			"dialogok",
			app.getCurrentPageId(),
			null,
			this.clientSession);
			WebClientRuntime.sendEvent(closeEvt);
		}

		return 1;
	}


	@Override
	public synchronized void save() throws MXException {
		boolean showWarn = false;
		try {
			WORemote wo = (WORemote) getMbo();
			if( wo != null && ((WO)wo).isCalibrationInstalled() ) {
				try {
					boolean changestatus = MXServer.getBulletinBoard().isPosted("plusc.CHANGESTATUS",wo.getUserInfo());
					if (!changestatus) {
						showWarn = wo.isTolWarning();
						if( showWarn ) {
							String[] message = new String[] {""};
							Utility.showMessageBox(sessionContext.getCurrentEvent(), "plusdsplan", "PlusCWOPointsTol", message);
						}
					} else
						MXServer.getBulletinBoard().remove("plusc.CHANGESTATUS",wo.getUserInfo());
				} catch( MXException e ) { e.printStackTrace(); }

				if( !wo.checkRequiredDatasheets() ) {
					throw new MXApplicationException("plusdsplan","NoRequiredDatasheet");
				}
			}
		} catch (RemoteException e) {
			throw new MXSystemException( "system", "remoteexception", e );
		}
		super.save();
	}
	
}
