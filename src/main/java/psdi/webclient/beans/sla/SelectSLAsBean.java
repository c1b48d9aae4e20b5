/*
 * Lookup dialog that lists SLAs for the parent's current record and writes the chosen slanum back
 * to the parent. getMboSet caches its set and rebuilds it only when showAll differs from
 * fetchedAll, the mode the cached set was built for. refreshSLAs reads selectslas_mode from the
 * grandparent bean to set showAll and redraw. selectrecord copies the clicked row's slanum and
 * closes the dialog.
 */
package psdi.webclient.beans.sla;

import java.rmi.RemoteException;

import psdi.app.sla.SLARecordsSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.beans.LookupBean;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class SelectSLAsBean extends LookupBean
{

    public SelectSLAsBean()
    {
    }

    
    public MboSetRemote getMboSet()
        throws MXException, RemoteException
    {
    	// Because fetchedAll starts true and showAll false, the first call always builds the set;
    	// later calls rebuild only after a mode change.
    	if (fetchedAll == showAll)
    		return mboSetRemote;
    	
    	setMboName("SLA");
    	parent.setReturnAttribute("slanum");
        // The parent's current record must sit in an SLARecordsSetRemote, whose getSLAsToSelect
        // supplies the list for the chosen mode.
        SLARecordsSetRemote slaRecords = (SLARecordsSetRemote)parent.getMbo().getThisMboSet();
        mboSetRemote = slaRecords.getSLAsToSelect(showAll);
        
    	fetchedAll = showAll;
        return mboSetRemote;
    }
    
    public int refreshSLAs()
    		throws MXException, RemoteException
    {
  	  	DataBean bean = getParent().getParent();
  	  	String selectMode = bean.getString("selectslas_mode");
  	  	// Example: a mode of "all" or "ALL" gives true; any other text gives false.
  	  	boolean all = selectMode.equalsIgnoreCase("ALL") == true ? true : false;
    		
    	// On a mode change with an existing set, showAll is set first so getMboSet sees it differ
    	// from fetchedAll and fetches again.
    	if (all != showAll && this.mboSetRemote != null)
    	{
        	showAll = all;
        	this.mboSetRemote.reset();
        	getMboSet();
    	}
    	
    	// Set again for the case where no set exists yet, so the next getMboSet uses the new mode.
    	showAll = all;
    	structureChangedEvent(this);
      	dataChangedEvent(this);
      	sessionContext.queueRefreshEvent(); 
    	
    	return 1;
    }
    
    public int selectrecord()
        throws MXException
    {
    	WebClientEvent event = sessionContext.getCurrentEvent();
    	int row = getRowIndexFromEvent(event);
    	
        try
        {
            MboRemote sla = getMbo(row);
            // A missing row leaves slanum unchanged, but the dialog still closes.
            if (sla != null)
            	parent.setValue("slanum", sla.getString("slanum"));
            Utility.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, sessionContext));
	        sessionContext.queueRefreshEvent(); 
        }
        catch(RemoteException ex)
        {
            // RemoteException is wrapped as MXSystemException because this method declares only
            // MXException.
            throw new MXSystemException("system", "remoteexception", ex);
        }
        
        return 1;
    }
       
    /**
     * showAll is the requested mode; fetchedAll is the mode mboSetRemote was last built for.
     */
    private boolean showAll = false;
    private boolean fetchedAll = true;
}
