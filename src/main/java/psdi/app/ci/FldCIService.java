package psdi.app.ci;

import java.rmi.RemoteException;

import psdi.app.item.CommodityRemote;
import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;
import psdi.util.logging.MXLoggerFactory;

public class FldCIService extends MAXTableDomain 
{
	private static final String CLASSNAME = "FldCIService";

	private final CILogger log = new CILogger(MXLoggerFactory	.getLogger("maximo.application.CI"));

	private String serviceCriteria;

	public FldCIService(MboValue mbv) throws MXException
	{
		super(mbv);
		String METHOD = "FldCIService";
		log.debugEntry(CLASSNAME, METHOD);

		String thisAttr = getMboValue().getAttributeName();
		// The bound attribute is used as the commodity code in the validation relationship.
		setRelationship("COMMODITIES", "commodity = :" + thisAttr);

        //List valid service only
	    String type[] = { "BOTH",
	                      "PROVIDE"
	    				};

	    String typeCodes = getTranslator()
	        .toExternalList("SERVICETYPE", type,
	        mbv.getMbo());

	    // Only child commodities that are services with type BOTH or PROVIDE can be listed.
	    String criteria = "parent is not null and isservice=:yes and servicetype in ("+ typeCodes +")";

		serviceCriteria = criteria;
		setListCriteria(criteria);

		// indicate that this field's list of values depends on the service group field	    
	    addConditionalListWhere("servicegroup", "1", "parent=:servicegroup");

	    // Picking a service fills servicegroup from its parent and service from its commodity.
	    String target[] = new String[] { "servicegroup", "service" };
	    String source[] = new String[] { "parent", "commodity" };
	    setLookupKeyMapInOrder(target, source);

		// Set the error message which is generated if the value  doesn't pass the validation.
	    setErrorMessage("commodity", "invalidcode");

	    log.debugExit(CLASSNAME, METHOD);	    
	}
	
	/**
	* Locks and clears the other target fields when a service is set
	*/
	@Override
	public void action() throws MXException, RemoteException
	{
		String METHOD = "action";
		log.debugEntry(CLASSNAME, METHOD);

		CIRemote CI = (CIRemote) getMboValue().getMbo();

		// If the value is null, make the other target fields editable again
		if(getMboValue().isNull())
		{
			// Clearing a service unlocks only item, asset and location; service group keeps its
			// own state.
			CI.setFieldFlag("itemnum", READONLY, false);
			CI.setFieldFlag("assetnum", READONLY, false);
			CI.setFieldFlag("location", READONLY, false);

			log.debugExit(CLASSNAME, METHOD, "value is null");
			return;
		} else
		{
			CI.setFieldFlag("assetnum", READONLY, true);
			CI.setFieldFlag("location", READONLY, true);
			CI.setFieldFlag("itemnum", READONLY, true);

			CI.setValueNull("assetnum", 11L);
			CI.setValueNull("location", 11L);
			CI.setValueNull("itemnum", 11L);
		}

	    if (CI.isNull("cilocation")) {
	    	log.debug(CLASSNAME, METHOD, "cilocation is null");
			CI.setValueNull("assetlocsiteid", 11L);
			CI.setValueNull("assetlocorgid", 11L);			
	    }

		// Row 0 of the lookup set is taken as the chosen commodity, and its item set is copied
		// only when the CI has none.
		if (CI.isNull("itemsetid")) {
			log.debug(CLASSNAME, METHOD, "itemsetid is null");
			CommodityRemote commodity = ((CommodityRemote) getMboSet().getMbo(0));
	        CI.setValue("itemsetid", commodity.getString("itemsetid"), 11L);
		}

		log.debugExit(CLASSNAME, METHOD);
	}

	/**
	* Returns the services that can be chosen for this CI.
	* If the itemsetid for the CI is not empty, then we show only those services 
	* which have the same itemsetid.
	*/
	@Override
	public MboSetRemote getList() throws MXException, RemoteException
	{
		String METHOD = "getList";
		log.debugEntry(CLASSNAME, METHOD);

		//do this to filter valid service
		CIRemote CI = (CIRemote) getMboValue().getMbo();
		if (!CI.isNull("itemsetid")) {
			log.debug(CLASSNAME, METHOD, "itemsetid is not null");
			// The item set filter is added to the constructor's service criteria for this call only.
			setListCriteria("(" + serviceCriteria + ") and itemsetid = :itemsetid" );
			try {
				log.debugExit(CLASSNAME, METHOD);
				return super.getList();
			} finally {
				setListCriteria(serviceCriteria);
			}
		}

		log.debugExit(CLASSNAME, METHOD);

		return super.getList();
	}
}
