/*
 * Drives the item number field of a CI. Setting an item locks and clears the asset, location,
 * service and service group fields, and clearing it unlocks them. validate accepts an item only
 * when it exists in the CI's item set with an allowed status. getList first works out an item set
 * for a CI that has none. It takes the set from the CI's organization, or from the user profile
 * when there is no organization, stores it on the CI, and then limits the lookup to items of that
 * set with an allowed status.
 */
package psdi.app.ci;

import java.rmi.RemoteException;

import psdi.app.item.FldItemnum;
import psdi.app.site.Organization;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLoggerFactory;

public class FldCIItemNum extends FldItemnum
{
	
	private static final String CLASSNAME = "FldCIItemNum";

	private final CILogger log = new CILogger(MXLoggerFactory	.getLogger("maximo.application.CI"));

	
	public FldCIItemNum(MboValue mbv) throws MXException
	{
		super(mbv);
	}
	

	@Override
	public void action() throws MXException, RemoteException
	{
		String METHOD = "action";
		log.debugEntry(CLASSNAME, METHOD);
		
		CIRemote CI = (CIRemote) getMboValue().getMbo();
		
		if(getMboValue().isNull())
		{
			CI.setFieldFlag("service", READONLY, false);
			CI.setFieldFlag("assetnum", READONLY, false);
			CI.setFieldFlag("location", READONLY, false);
			CI.setFieldFlag("servicegroup", READONLY, false);
			
			log.debugExit(CLASSNAME, METHOD, "getMboValue().isNull()");
			return;
			
		}else{
			// itemsetid is neither locked nor cleared, so it keeps scoping the chosen item.
			CI.setFieldFlag("assetnum", READONLY, true);
			CI.setFieldFlag("location", READONLY, true);
			CI.setFieldFlag("service", READONLY, true);
			CI.setFieldFlag("servicegroup", READONLY, true);
			
			CI.setValueNull("assetnum", 11L);
			CI.setValueNull("location", 11L);
			CI.setValueNull("service", 11L);
			CI.setValueNull("servicegroup", 11L);
		} 

	    // Site and organization are cleared only when no cilocation remains to anchor them.
	    if (CI.isNull("cilocation")) {
			CI.setValueNull("assetlocsiteid", 11L);
			CI.setValueNull("assetlocorgid", 11L);
	    }
		log.debugExit(CLASSNAME, METHOD);
	}
	
	
	/**
	* Validation for Item Number field
	*/
	@Override
	public void validate() throws MXException, RemoteException
	{
		
		String METHOD = "validate";
		log.debugEntry(CLASSNAME, METHOD);
		
				
		super.validate();
		// An emptied item passes once the parent validation is done; the status check below needs
		// a value.
		if (getMboValue().isNull()) 
			return;
		
		CIRemote CI = (CIRemote) getMboValue().getMbo();
		// Without an item set the status check is skipped, and only the parent validation applies.
		if (!CI.getString("itemsetid").equals("")) {
			
			String status[];
			String validStatus;
			MboSetRemote itemSet;
			
			status = new String[]
			                    {
			                    "ACTIVE",
			                    "PLANNING", 
			                    "PENDOBS"
			                    };

			validStatus = getTranslator().toExternalList("ITEMSTATUS", status);
			// The bind names are resolved against the CI, so the query matches its own itemnum and
			// itemsetid.
			SqlFormat sqlf = new SqlFormat(CI, "itemnum=:itemnum and itemsetid=:itemsetid and status in (" + validStatus + ")");
			
			itemSet = CI.getMboSet("$itemstatus", "ITEM", sqlf.format());
		    // An item that exists in the set but has a status outside ACTIVE, PLANNING or PENDOBS
		    // also leaves this set empty and is rejected.
		    if (itemSet.isEmpty()) {
		    	String params[] = new String[] {CI.getString("itemnum"), "Item"};
		    	// With bidirectional text enabled, the item number in the message is first
		    	// processed for the user's language.
		    	if(BidiUtils.isBidiEnabled()){
		        	params[0] = BidiUtils.buildAndPush(CI.getName(), "itemnum", params[0],CI.getUserInfo().getLangCode());
		        }
	    		throw new MXApplicationException("item", "ActionNotAllowedInvalidStatus", params);
	    	}
		}
		
		
		
		
	}


	/**
	* Returns the items that can be chosen for this CI.
	* Note: the list is limited to the CI's item set once one is known.
	*/
	@Override
	public MboSetRemote getList() throws MXException, RemoteException
	{
		String METHOD = "getList";
		log.debugEntry(CLASSNAME, METHOD);
		
		String status[];
		String itemSetId;
		
		status = new String[]{"ACTIVE", "PLANNING", "PENDOBS"};
		
		String st = getTranslator().toExternalList("ITEMSTATUS", status);
		
		CIRemote CI = (CIRemote) getMboValue().getMbo();	
		itemSetId = CI.getString("itemsetid");
		
		// An item set is worked out only when the CI has no asset, no location and no item set
		// yet. For example, with an empty assetlocorgid the profile's insert item set is used, and
		// otherwise the organization's item set is used.
		if (CI.getString("assetnum").equals("") && CI.getString("location").equals("") && itemSetId.equals("")) { 
			String orgid = CI.getString("assetlocorgid");
			if (orgid.equals("")){
				itemSetId = getMboValue().getMbo().getProfile().getInsertItemSet();
				if (itemSetId == null)
					itemSetId = "";					
			} else {
				Organization org = (Organization) CI.getMboSet("ORGANIZATION").getMbo(0);
				// If no organization record is found, itemSetId stays empty and an empty value is
				// written to the CI.
				if (org != null)
					itemSetId = org.getString("itemsetid");			
				}
			// Storing the item set on the CI lets the :itemsetid bind in the list criteria, and
			// later validation, use it.
			CI.setValue("itemsetid", itemSetId, 11L);
			}
		// With no item set the list criteria are left unchanged and the parent's list applies.
		if (!itemSetId.equals(""))
			setListCriteria(" itemsetid = :itemsetid and itemnum in ( select itemnum from item where status in (" + st + "))");

		return super.getList();
		}
}
