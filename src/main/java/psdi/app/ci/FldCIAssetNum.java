/*
 * Drives the asset number field of a CI. The lookup copies the asset's siteid and assetnum into
 * the CI's assetlocsiteid and assetnum. validate runs the parent asset check and then the CI's
 * asset uniqueness rule. action keeps the asset apart from the location, item and service targets:
 * setting an asset locks and clears those fields, then copies the site, organization, location and
 * primary user from the asset, while clearing it unlocks them. getList limits the lookup to assets
 * that are not decommissioned and, once known, to the CI's site and organization.
 */
package psdi.app.ci;

import java.rmi.RemoteException;

import psdi.app.asset.AssetRemote;
import psdi.app.asset.FldCrossSiteAssetNum;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;
import psdi.util.logging.MXLoggerFactory;

public class FldCIAssetNum extends FldCrossSiteAssetNum {

	private static final String CLASSNAME = "FldCIAssetNum";

	private final CILogger log = new CILogger(MXLoggerFactory	.getLogger("maximo.application.CI"));

	
	public FldCIAssetNum(MboValue mbv) throws MXException
	{
		super(mbv);
		String METHOD = "FldCIAssetNum";
		log.debugEntry(CLASSNAME, METHOD);
		
		// The two arrays pair by index, so target[0] assetlocsiteid is filled from source[0]
		// siteid, and assetnum from assetnum.
		String [] target	= new String[]{"assetlocsiteid", "assetnum"}; // CIMBO specific
	    String [] source	= new String[]{"siteid", "assetnum"};	//AssetMBO specific
	    setLookupKeyMapInOrder(target, source);
	    
	    log.debugExit(CLASSNAME, METHOD);
		
	}
	
	@Override
	public void validate() throws MXException, RemoteException
    {
		String METHOD = "validate";
		log.debugEntry(CLASSNAME, METHOD);
		
        // If the parent validation throws, the uniqueness rule is never reached, so it only checks
        // values that passed the asset check.
        super.validate();
        CI ci = (CI) getMboValue().getMbo();
        ci.checkAssetUniqueRule();
        
        log.debugExit(CLASSNAME, METHOD);
    }
	
    @Override
    public void action() throws MXException, RemoteException
    {
    	String METHOD = "action";
		log.debugEntry(CLASSNAME, METHOD);
    	
        CIRemote CI = (CIRemote) getMboValue().getMbo();
        
	    if(getMboValue().isNull()) 
	    {
	    	 //Value cleared: make the other target fields editable again
	         CI.setFieldFlag("location", READONLY, false);
	         // cilocation is unlocked here because the set branch below may have locked it when
	         // the chosen asset had a location.
	         CI.setFieldFlag("cilocation", READONLY, false);
	         CI.setFieldFlag("itemsetid", READONLY, false);
	         CI.setFieldFlag("itemnum", READONLY, false);
	         CI.setFieldFlag("service", READONLY, false);
	         CI.setFieldFlag("servicegroup", READONLY, false);
	
	         return;
	    }else//value is set: lock and clear the other target fields
        {       	
        	// cilocation is left out of this list; it is locked further down only when the asset
        	// has a location.
        	CI.setFieldFlag("itemsetid", READONLY, true);
    		CI.setFieldFlag("location", READONLY, true);
    		CI.setFieldFlag("itemnum", READONLY, true);
    		CI.setFieldFlag("service", READONLY, true);
    		CI.setFieldFlag("servicegroup", READONLY, true);
    		
        	// Clearing these fields as well as locking them stops a CI from keeping a stale
        	// location, item or service next to the new asset.
        	CI.setValueNull("location", 11L);
        	CI.setValueNull("itemnum", 11L);
        	CI.setValueNull("itemsetid", 11L);
        	CI.setValueNull("service", 11L);
        	CI.setValueNull("servicegroup", 11L);
        }
        // The cleared case has already returned, so this only runs with a value set, and it reads
        // the asset from the first record of this field's MboSet.
        AssetRemote asset = (AssetRemote) getMboSet().getMbo(0);
        //auto populate assetlocsiteid and assetlocorgid from the asset if not set
        
     
        if (CI.isNull("assetlocsiteid"))  {
        	// Site and organization are copied together, and only when no site is set yet, so a
        	// site chosen earlier is kept and its organization is not overwritten.
        	CI.setValue("assetlocsiteid",asset.getString("siteid"), 11L);
        	CI.setValue("assetlocorgid",asset.getString("orgid"), 11L);
		}
          
        // cilocation is always overwritten, even with an empty asset location; for an asset with
        // no location it is set empty and stays editable.
        CI.setValue("cilocation", asset.getString("location"), 11L);
        if(!asset.isNull("location"))
        	CI.setFieldFlag("cilocation", READONLY, true);
        
        //autopopulate personid by getting the primaryuser from asset if not previously populated
        if(CI.isNull("personid")) {
        	// Only the first primary user record is used; an empty set leaves personid null.
        	MboSetRemote usercustSet = asset.getMboSet("PRIMARYASSETUSERCUST");
        	if(!usercustSet.isEmpty()) {
        		CI.setValue("personid", usercustSet.getMbo(0).getString("personid"), 11L);
        	}
        	
        }
        
        log.debugExit(CLASSNAME, METHOD);
    }
    
	 @Override
	 public MboSetRemote getList() throws MXException, RemoteException
	    {
	    	String METHOD = "getList";
			log.debugEntry(CLASSNAME, METHOD);
	    	
	    	CIRemote CI = (CIRemote) getMboValue().getMbo();

	    	// Modify the asset lookup criteria to only include asset that is not DECOMMISSIONED
	        String status = getTranslator().toExternalList("LOCASSETSTATUS", "DECOMMISSIONED", CI);
	        // With both site and organization set, the result reads "(status not in (...)) and
	        // (siteid=:assetlocsiteid) and (orgid=:assetlocorgid)".
	        String criteriaName = "(status not in (" + status + "))";
	        

	        //filter on the CI's site and organization
	        if (!CI.isNull("assetlocsiteid")) {
	        	criteriaName += " and (siteid=:assetlocsiteid)";
	        }
	        if (!CI.isNull("assetlocorgid")) {
	        	criteriaName += " and (orgid=:assetlocorgid)";
	        }
	        // The criteria must be set before the parent's getList so that the list is built with
	        // them.
	        setListCriteria(criteriaName);

	        log.debugExit(CLASSNAME, METHOD);

	        return super.getList();
	    }

}
