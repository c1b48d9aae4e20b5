/*
 * Drives the location field of a CI. The lookup copies the location's siteid and location into the
 * CI's assetlocsiteid and location. validate applies the CI's location uniqueness rule. Setting a
 * location locks and clears the asset, item and service targets, and clearing it unlocks them.
 * getList starts from the location service's CROSSSITEOPERATING criteria, drops decommissioned
 * locations and, once known, limits the list to the CI's site and organization.
 */
package psdi.app.ci;

import java.rmi.RemoteException;

import psdi.app.location.FldCrossSiteLocation;
import psdi.app.location.LocationServiceRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.MXLoggerFactory;

public class FldCILocation extends FldCrossSiteLocation {
	private static final String CLASSNAME = "FldCILocation";
	private final CILogger log = new CILogger(MXLoggerFactory.getLogger("maximo.application.CI"));

	public FldCILocation(MboValue mbv) throws MXException {
		super(mbv);
		String METHOD = "FldCILocation";
		log.debugEntry(CLASSNAME, METHOD);

		// The arrays pair by index, so assetlocsiteid is filled from the location's siteid and
		// location from location.
		String [] target	= new String[]{"assetlocsiteid", "location"}; // CIMBO specific
	    String [] source	= new String[]{"siteid", "location"};	//LOCATION MBO specific
	    setLookupKeyMapInOrder(target, source);

	    log.debugExit(CLASSNAME, METHOD);
	}

	@Override
	public void validate() throws MXException, RemoteException {
		String METHOD = "validate";
		log.debugEntry(CLASSNAME, METHOD);

		CI ci = (CI) getMboValue().getMbo();
		ci.checkLocationUniqueRule();

		log.debugExit(CLASSNAME, METHOD);
	}

	@Override
	public void action() throws MXException, RemoteException {
		String METHOD = "action";
		log.debugEntry(CLASSNAME, METHOD);

		CIRemote CI = (CIRemote) getMboValue().getMbo();

		if (getMboValue().isNull()) {
			//Value cleared: make the other target fields editable again
			CI.setFieldFlag("assetnum", READONLY, false);
			CI.setFieldFlag("itemsetid", READONLY, false);
			CI.setFieldFlag("itemnum", READONLY, false);
			CI.setFieldFlag("service", READONLY, false);
			CI.setFieldFlag("servicegroup", READONLY, false);

			log.debugExit(CLASSNAME, METHOD);

			return;
		} else
		{
			// cilocation is not touched here, unlike in the asset field, which copies it from the
			// chosen asset.
			CI.setFieldFlag("itemsetid", READONLY, true);
			CI.setFieldFlag("assetnum", READONLY, true);
			CI.setFieldFlag("itemnum", READONLY, true);
			CI.setFieldFlag("service", READONLY, true);
			CI.setFieldFlag("servicegroup", READONLY, true);

			// Clearing itemsetid together with itemnum keeps an item set from an earlier item
			// choice from surviving once a location is set.
			CI.setValueNull("assetnum", 11L);
			CI.setValueNull("itemnum", 11L);
			CI.setValueNull("itemsetid", 11L);
			CI.setValueNull("service", 11L);
			CI.setValueNull("servicegroup", 11L);
		}
		log.debugExit(CLASSNAME, METHOD);
	}

	@Override
	public MboSetRemote getList() throws MXException, RemoteException
    {
    	String METHOD = "getList";
		log.debugEntry(CLASSNAME, METHOD);
		CIRemote CI = (CIRemote) getMboValue().getMbo();
		// The location service supplies named criteria, so the base filter is defined there and
		// not in this class.
		LocationServiceRemote server =
                (LocationServiceRemote)MXServer.getMXServer().lookup("LOCATION");

        String criteriaName = "CROSSSITEOPERATING";

        criteriaName = criteriaName.toUpperCase();
        criteriaName = server.getCriteria(criteriaName);

    	// Modify the lookup criteria to not include locations that are DECOMMISSIONED
        String status = getTranslator().toExternalList("LOCASSETSTATUS", "DECOMMISSIONED", CI);
        // The status filter is appended with "and", so it narrows the service's criteria and does
        // not replace them.
        criteriaName += " and (status not in (" + status + "))";


        //filter on the CI's site and organization
	        if (!CI.isNull("assetlocsiteid")) {
	        	// The site and organization filters apply only when set, so a new CI with neither
	        	// field filled sees every non-decommissioned location that the base criteria
	        	// allow.
	        	criteriaName += " and (siteid=:assetlocsiteid)";
	        }
	        if (!CI.isNull("assetlocorgid")) {
	        	criteriaName += " and (orgid=:assetlocorgid)";
	        }
        // The criteria must be set before the parent's getList builds the list.
        setListCriteria(criteriaName);

        log.debugExit(CLASSNAME, METHOD);

        return super.getList();
    }

}
