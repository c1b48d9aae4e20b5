/*
 * App bean for setting up a result-set start center portlet. initializeApp applies the layout's
 * result-set defaults and records the starting showchart value. gotostartcenter validates the
 * conditions, then either saves or clears some cache entries, drops a cached graph when the chart
 * was turned off, and returns to the start center. setvalue reroutes cleared condition and graph
 * attribute fields. cancel deletes the attribute rows when the "tempsave" app key, set by the
 * query selection dialog, is present. savedata saves and removes that key.
 */
package psdi.webclient.beans.rsconfig;

import java.rmi.RemoteException;

import psdi.app.rsconfig.RSConfigSetRemote;
import psdi.app.scconfig.LayoutRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.webclient.beans.startcntr.PortletAppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.BoundComponentInstance;
import psdi.webclient.system.controller.WebClientEvent;

public class RSConfigAppBean extends PortletAppBean {

	public RSConfigAppBean() 
	{
		super();
	}
	
    /*
     * Sets the result set defaults on the layout and remembers the initial chart setting
     */
    @Override
    public void initializeApp() throws MXException, RemoteException 
    {
        super.initializeApp();
        LayoutRemote layout = (LayoutRemote) getMbo();
        layout.setDefaultsForResultSet();
        // This is the baseline that gotostartcenter compares against to see whether the chart was
        // switched off.
        showrsChart = getMbo().getBoolean("showchart");
        fireChildChangedEvent();
    }
    
    private boolean showrsChart; 
    
    @Override
    public int gotostartcenter()
    {	
    	try {
    		LayoutRemote layout = (LayoutRemote) getMbo();    		
    		layout.validateRSConditions();

    		boolean newShowrsChart = getMbo().getBoolean("showchart");
            DataBean columns =  app.getDataBean("columnlisttable");
            app.getDataBean("displayoptions_table"); 

	  		// If neither the bean nor its record needs saving, only the _rsattribs and
	  		// _rsconditions cache entries are cleared, and only when the column table has a
	  		// modified row; otherwise the bean saves and clears the whole portlet cache.
	  		if (!toBeSaved() && !getMbo().isModified()) {
	    		if(columns!=null&&columns.isModifiedRow()) {
	    			clientSession.clearStartCenterCache(getCacheName()+"_rsattribs");
	    		}
	    		if(columns!=null&&columns.isModifiedRow())  {
	    			clientSession.clearStartCenterCache(getCacheName()+"_rsconditions");
	    		}
	  		} else {
	    		save();
	    		clearPortletCache();
	  		}

	  		// The graph is removed only when the chart went from on to off; for example, true at
	  		// start and false now removes the session attribute "precedegraph" plus the layoutid.
	  		if (newShowrsChart != showrsChart && !newShowrsChart) {
				clientSession.getHttpSession().removeAttribute("precedegraph" + getMbo().getLong("layoutid"));
	  		}
    		// The app switches back to the start center, and the method returns 1 even after an
    		// error; a RemoteException is only printed, while an MXException is shown.
    		clientSession.queueEvent(new WebClientEvent("changeapp",app.getId(),"startcntr", null,null,currentStartCenterId(),clientSession));    
    	} catch(RemoteException e) {
    		e.printStackTrace();
    	} catch(MXException e) {
    		clientSession.showMessageBox(e);    		
    	}
        return 1;		
	}
    
    @Override
    public int setvalue() throws MXException, RemoteException
    {    	
    	WebClientEvent event = clientSession.getCurrentEvent();
    	String targetId = event.getTargetId(); 

    	BoundComponentInstance changedComponent = (BoundComponentInstance)clientSession.getCurrentApp().getCurrentPage().getComponentInstance(targetId);
    	String attrib = changedComponent.getProperty("dataattribute");
    	
    	// An empty value in rsconditionattr or rsgraphattr is written as an empty lookup value on
    	// the RSCONFIG set instead of going through normal setvalue; every other field goes to
    	// super.
    	if(event.getValue().equals("") && (attrib.equals("rsconditionattr")||attrib.equals("rsgraphattr"))) {
    		LayoutRemote layout = (LayoutRemote) getMbo();
    		RSConfigSetRemote rsconfig = (RSConfigSetRemote) layout.getMboSet("RSCONFIG");
    		rsconfig.setLookupValue(attrib ,"");
    		return 1;
    	} else {
    		return super.setvalue();    		
    	}   	
    }
    
    @Override
    public int cancel()
   {
    	try {    		
    		DataBean columns =  app.getDataBean("columnlisttable");
            RSConfigSetRemote currentAttributes = (RSConfigSetRemote)columns.getMboSet();
    		// When "tempsave" is present, all attribute rows are deleted and the deletion is
    		// saved; the key is then removed either way before returning to the start center.
    		if (clientSession.getCurrentApp().containsKey("tempsave")) {
    			currentAttributes.deleteAll();
    			currentAttributes.save();
    		}
    		clientSession.getCurrentApp().remove("tempsave");
    		clientSession.queueEvent(new WebClientEvent("changeapp",app.getId(),"startcntr", null,null,currentStartCenterId(),clientSession));   
    	} catch(RemoteException e) {
    		e.printStackTrace();
    	} catch(MXException e) {
    		e.printStackTrace();
    	}
        return 1;		
	}
    public int savedata()
    {
    	try {    		
    		this.clientSession.getCurrentApp().getAppBean().save();
    		clientSession.getCurrentApp().remove("tempsave");
       	DataBean columns =  app.getDataBean("columnlisttable");
		
    		    		
    		// The first row's display value is written back unchanged; this step is skipped when
    		// the table is empty.
    		MboRemote mbo = columns.getMbo(0);
    		if(mbo!=null) {
    			String val = columns.getMbo(0).getString("display");
    			columns.setValue(0, "display",val);
    		}
    		clearPortletCache();
    	} catch(RemoteException e) {
    		e.printStackTrace();
    	} catch(MXException e) {
    		clientSession.showMessageBox(e);
    	}
        return 1;
    }
}
