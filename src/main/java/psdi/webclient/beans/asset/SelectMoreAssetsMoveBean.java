/*
 * Serves a multiselect list of assets, filtered in initialize to the external value of the
 * OPERATING status, and hands the user's selection to the record the application is showing.
 * execute checks that record's type and passes the selected set to one of several owners: an
 * inventory issue line, a lease, software or warranty view, a work order or ticket, or else the
 * current asset's addMoreAssetsToSet. It then refreshes the table bean that matches the owner. The
 * classification hierarchy path is kept in qbeAttributes instead of the normal query. setQbe and
 * updateClassstructure store it, and doRefresh clears both classification filters once it is an
 * empty string.
 */
package psdi.webclient.beans.asset;

import java.rmi.RemoteException;
import java.util.Hashtable;

import psdi.app.asset.AssetRemote;
import psdi.app.asset.AssetSetRemote;
import psdi.app.contract.lease.LeaseViewRemote;
import psdi.app.contract.software.SFWViewRemote;
import psdi.app.contract.warranty.WarrantyViewRemote;
import psdi.app.inventory.InventoryRemote;
import psdi.app.ticket.TicketRemote;
import psdi.app.workorder.WORemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.beans.MultiselectDataBean;
import psdi.webclient.system.controller.Utility;

/**
 * Lets the user select more assets and adds them to the owning record.
 */
public class SelectMoreAssetsMoveBean extends MultiselectDataBean {

    /**
     * Default constructor.
     */
    public SelectMoreAssetsMoveBean() {
    }

    protected void initialize() throws MXException, RemoteException {
          // The cast to Mbo gives access to getTranslator, so the app bean's current record must
          // be an Mbo or a ClassCastException is thrown.
          Mbo mbo=(Mbo)app.getAppBean().getMbo();
				// Converts the internal OPERATING value of the LOCASSETSTATUS list into its
				// default external value, so the status filter matches the value stored in status.
				String LEASTATUS =mbo.getTranslator().toExternalDefaultValue("LOCASSETSTATUS", "OPERATING",null, null);
				
				 // Goes through this class's setQbe, which hands any name other than the hierarchy
				 // path to the superclass.
				 setQbe("status", LEASTATUS);
	}	

	public int execute(MboSetRemote mboset) throws MXException, RemoteException {
    	
    	DataBean bean = null;
    	// The owner comes from the data source of the app handler, not from this bean, so the
    	// branch taken below depends on the record type the application is showing.
    	DataBean appBean = Utility.getDataSource(sessionContext,
                app.getAppHandler());
        MboRemote mbo = appBean.getMbo();
        if(mbo != null)
        {
        	// For inventory, the first ISSUEITEMTOASSET record is the issue line the assets are
        	// copied for. If that set is empty, nothing is copied and no table is refreshed, but a
        	// page refresh is still queued.
        	if(mbo instanceof InventoryRemote)
        	{
        		MboSetRemote issueToMboSet = mbo.getMboSet("ISSUEITEMTOASSET");
        		if(!issueToMboSet.isEmpty())
        		{
        			MboRemote issueTo = issueToMboSet.getMbo(0);
        			 InventoryRemote local = (InventoryRemote)mbo;
        			 
        			local.copyAssetsForIssue(mboset, issueTo);
        			 bean = null;
        			 // The issued-to table gets a structure change and a refresh so the copied
        			 // rows appear, and ISSUEMULTI gets a data change.
        			 bean = app.getDataBean("main_assetissuedto_table");
        			 bean.fireStructureChangedEvent();
        		    
        			 bean.refreshTable();
        			 bean = app.getDataBean("ISSUEMULTI");
        			 bean.fireDataChangedEvent();
        		}
        	}
        	
        	
        	else if (mbo instanceof LeaseViewRemote)
           	{
				LeaseViewRemote view = (LeaseViewRemote)mbo;
				// The cast requires the selection to be an AssetSetRemote. The lease, software and
				// warranty branches differ only in the view type and in the id of the table they
				// refresh.
				view.copyAssetsToContractAsset((AssetSetRemote)mboset);
				bean = app.getDataBean("associatedassets_assetloc_table");
				bean.fireStructureChangedEvent();
				bean.refreshTable();
           	}
			else if (mbo instanceof SFWViewRemote)
			{
				SFWViewRemote view = (SFWViewRemote)mbo;
				view.copyAssetsToContractAsset((AssetSetRemote)mboset);
				bean = app.getDataBean("associatedassets_assetloc_table");
				bean.fireStructureChangedEvent();
				bean.refreshTable();
			}
			else if (mbo instanceof WarrantyViewRemote)
			{
				WarrantyViewRemote view = (WarrantyViewRemote)mbo;
				view.copyAssetsToContractAsset((AssetSetRemote)mboset);
				bean = app.getDataBean("assocassets_assetLoc_table");
				bean.fireStructureChangedEvent();
				bean.refreshTable();
			}
        	else if(mbo != null && ( mbo.isBasedOn("WORKORDER")) || ( mbo.isBasedOn("TICKET")) ) {
			 
   				if ( (mbo != null) && ( mbo.isBasedOn("WORKORDER"))) 
				{
					WORemote wo = (WORemote)mbo;
					wo.copyAssetsToMultiAsset((AssetSetRemote)mboset); 
					bean = app.getDataBean("work_multiassetlocci_table");
					
					
				}
				else
				{
					TicketRemote tic = (TicketRemote)mbo;
					tic.copyAssetsToMultiAsset((AssetSetRemote)mboset);  
					bean = app.getDataBean("main_multiassetlocci_table");
				}
   				bean.fireStructureChangedEvent();
				bean.refreshTable();
        	
    		 }
        	else
        	{
        		// For the asset application, the target set comes from the "ma" bean, or from
        		// "swapasset" when no "ma" bean exists. The selection is added through the asset
        		// this bean currently points at.
        		bean = app.getDataBean("ma");
		        AssetRemote asset = (AssetRemote)getMbo();
	
		        app.getDataBean("moveusersandcustodians");
		        DataBean modifyattrs = app.getDataBean("modifyattributes");
		        if (bean == null) {
		            bean = app.getDataBean("swapasset");
		            asset.addMoreAssetsToSet(mboset, bean.getMboSet());
		        } else {
		        	
		        	asset.addMoreAssetsToSet(mboset, bean.getMboSet());
		        }
		        bean.fireStructureChangedEvent();
		        bean.refreshTable();
		        // A null modifyattributes bean is skipped, so this refresh happens only when that
		        // bean exists in the current application.
		        if (modifyattrs != null) {
					modifyattrs.fireStructureChangedEvent();
					modifyattrs.refreshTable();
		        }
        	}
        }
        // Queued after every branch, including when mbo is null and nothing was copied.
        sessionContext.queueRefreshEvent();
        return EVENT_HANDLED;
    }		

    /**
     * An empty hierarchy path means the classification filter was removed, so the ancestor filter
     * is cleared as well before the list resets; with no path set yet the filter stays.
     */
    public int doRefresh() throws MXException, RemoteException {
    
	// Null when no path has been stored yet. The "".equals test below treats null as no change, so
	// the filter stays.
	String sso  = qbeAttributes.get("CLASSSTRUCTURE.HIERARCHYPATH");
	
    
	 if ("".equals(sso)) {
    	 clearClassification();
	 }



         // The reset and the structure change make the list query again with the current qbe
         // values.
         reset();
        
        fireStructureChangedEvent();
         sessionContext.queueRefreshEvent();
       
        return EVENT_HANDLED;
    }

    public void setQbe(String name, String value) throws MXException
   {
   	   
       // The hierarchy path is matched case-insensitively and stored under one fixed key, only in
       // qbeAttributes. It never reaches the superclass query and is read back by doRefresh.
       if (name.equalsIgnoreCase("CLASSSTRUCTURE.HIERARCHYPATH"))
          {
                 qbeAttributes.put("CLASSSTRUCTURE.HIERARCHYPATH", value);
                 
                 
         }
       else
       super.setQbe(name, value);
  }  
    public void updateClassstructure(String classstructure) throws MXException, RemoteException
    {	
    	// Creates the map when it is missing, so this method can run before any setQbe call.
    	if (qbeAttributes == null) qbeAttributes  = new Hashtable<String,String>();
    	qbeAttributes.put("CLASSSTRUCTURE.HIERARCHYPATH",classstructure );
    	// Sets the same table state flag that clearClassification sets after each change to the
    	// path.
    	tableStateFlags.setFlag(512L, true);
	 }
	  
    public void clearClassification() throws MXException, RemoteException
	 {
		 	// The path is set to an empty string rather than removed, which is the value doRefresh
		 	// tests for.
		 	qbeAttributes.put("CLASSSTRUCTURE.HIERARCHYPATH", "");
		 	 tableStateFlags.setFlag(512L, true);
			// The ancestor filter goes through setQbe to the superclass query, because its name is
			// not the hierarchy path.
			setQbe("CLASSANCESTOR.ancestor","");
			tableStateFlags.setFlag(512L, true);
		        sessionContext.queueRefreshEvent();
	 } 
}
