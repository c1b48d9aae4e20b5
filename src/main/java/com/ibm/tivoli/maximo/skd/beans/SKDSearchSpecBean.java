package com.ibm.tivoli.maximo.skd.beans;

import java.rmi.RemoteException;

import psdi.app.assetcatalog.AssetCatalogServiceRemote;
import psdi.app.assetcatalog.ClassStructureRemote;
import psdi.app.assetcatalog.ClassStructureSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.webclient.beans.common.SearchSpecBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlHandler;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

/**
 * Search Spec bean to handle the activity search dialog display.
 *
 */
public class SKDSearchSpecBean extends SearchSpecBean
{
	/**
	 * Source bean of the control that opened this dialog; set in initialize and read again when a
	 * classification is chosen.
	 */
	private DataBean originalBean = null;
		
	/**
	 * Initialization processing done when this bean is attached to a controller.
	 * 
	 * @see psdi.webclient.system.beans.DataBean#initialize()
	 * 
	 * @throws MXException
	 */
	public void initialize() throws MXException, RemoteException {
	    super.initialize();
		ControlHandler originalControl = creatingEvent.getSourceControl();
		originalBean = Utility.getDataSource(sessionContext, originalControl);
		originalBean.getMboSet();

		// if the usewithsql is specified in the mboset(), we
	    // need to take it into account.
		ClassStructureSetRemote classStructSet = (ClassStructureSetRemote) getMboSet();

		// With no current record the zombie Mbo stands in, so the class structure set always has
		// an originating object to filter its use-with rules against.
		if ((originalBean.getMbo(0)) == null) {
			classStructSet.setOriginatingObject(originalBean.getZombie());
		} else {
			classStructSet.setOriginatingObject(originalBean.getMbo(0));
		}
		String useWithSql = classStructSet.getUseWithSql();

	    // Only when the set has no use-with SQL is the control's lookup property used as the
	    // originating object name.
	    if (useWithSql == null || useWithSql.equals("")) {
    
    		ControlInstance control = creatingEvent.getSourceControlInstance();
    
    		// The property value is upper-cased only after the null check, so a missing property
    		// is skipped.
    		String originatingObjectname = control.getProperty("lookup");
    
    		if (originatingObjectname != null && !originatingObjectname.equals(""))
    			classStructSet.setOriginatingObject(originatingObjectname.toUpperCase());
	    }
	}
	
	/**
	 * Method invoked when a classification is selected in the search dialog.
	 *  
	 * @see psdi.webclient.beans.common.SearchSpecBean#selectrecord()
	 * @see #updateOriginatingRecord()
	 * 
	 * @return	always returns 1;
	 * 
	 * @throws MXException
	 */
	public int selectrecord() throws MXException 	{
		WebClientEvent event = sessionContext.getCurrentEvent();
		try {
			// Any MXException or RemoteException from selection closes the dialog and is shown in
			// a message box; the caller always gets 1.
			super.selectrecord();
			updateOriginatingRecord();
		}
		catch (MXException e) {
			Utility.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, sessionContext));
			Utility.showMessageBox(event, e);
		} catch (RemoteException m) {
			Utility.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, sessionContext));
			Utility.showMessageBox(event, m);
		}
		
		return 1;
	}
	
	
	/**
	 * Apply the selected classification to the originating bean by setting
	 * its hierarchy path query value, then close the dialog unless the
	 * current page is the work search page.
	 *  
	 * @throws RemoteException
	 * @throws MXException
	 */
	protected void updateOriginatingRecord() throws MXException, RemoteException
	{
		String uniqueIdSelected = sessionContext.getCurrentEvent().getValueString();

		MboSetRemote originalSet = originalBean.getMboSet();

	    // The current Mbo of this bean may be absent, so the class structure is fetched from the
	    // asset catalog service by the unique id carried in the event.
	    MboRemote selectedClassMbo = getMbo();
		if (selectedClassMbo == null)
		{
	        MXSession mxs  = getMXSession();
	        AssetCatalogServiceRemote assetCatService = (AssetCatalogServiceRemote)mxs.lookup("ASSETCATALOG");
	        selectedClassMbo = assetCatService.getClassStructure(mxs.getUserInfo(), uniqueIdSelected);
		}
		
		// The zombie stands in when the originating set has no current record.
		MboRemote originalRecord = originalSet.getMbo();
		if (originalRecord == null)
			originalRecord = originalSet.getZombie();
		
		String classStructureid = "";
		String hierarchypath = "";
		if (selectedClassMbo != null)
		{
		    classStructureid = selectedClassMbo.getString("classstructureid");
		    hierarchypath = selectedClassMbo.getString("hierarchypath");
		    
		    // The use-with check runs only when the selected Mbo's set holds exactly one row; if
		    // the class is not allowed for the originating object, both values are blanked.
		    if (selectedClassMbo.getThisMboSet().count() == 1) {

				// if it is an OK option for the originating object, then
				// Ok. else let us do nothing.
				String objectName = originalSet.getName().toUpperCase();	
				MboRemote useWith = ((ClassStructureRemote)selectedClassMbo).getUseWith(objectName);

				if (useWith == null) {
				    classStructureid = "";
				    hierarchypath = "";
				}
		    }
		}

		if (originalRecord != null && selectedClassMbo != null)
		{
			// Only an SKDActivityQBEBean receives the hierarchy path, as a query value rather than
			// a field value.
			if (originalBean instanceof SKDActivityQBEBean)
			    originalBean.setQbe("hierarchypath", hierarchypath);
		}
	
		sessionContext.queueRefreshEvent();
		
		// The work search page keeps the dialog open; every other page closes it.
		if (!app.getCurrentPageId().equalsIgnoreCase("searchwork"))
			Utility.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, sessionContext));
	}
}
