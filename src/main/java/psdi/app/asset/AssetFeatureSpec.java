/*
 * Holds one attribute value of a feature attached to an asset, tied to the owning asset feature
 * and carrying linear measures and offsets. add() copies keys from the owning asset feature,
 * numbers the row after the highest displaysequence, stamps change and create data, and then hands
 * linear setup to the ASSET service. init() and add() both read the feature type through the
 * FEATURE relation and lock the end-of-range attributes for point features. isSpecModified,
 * getSpecHistory, updateSpecHistory and delete let history rows in ASSETFEASPECHIST record
 * changes, with removeddate stamped on the first row. appValidate requires start and end measures
 * when the grandparent asset is linear and a value is present.
 */
package psdi.app.asset;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashSet;

import psdi.app.assetcatalog.SpecHistoryInterface;
import psdi.app.assetcatalog.SpecificationMbo;
import psdi.app.feature.FeatureSpecRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * AssetFeatureSpec object
 * 
 */
public class AssetFeatureSpec extends SpecificationMbo implements AssetFeatureSpecRemote, SpecHistoryInterface
{
    /**
     * Set from the FEATURE relation in add() and init(); stays empty until one of them has run.
     */
    String featuretype = "";
    /**
     * External value that the translator maps to the internal POINT value of the FEATURETYPE
     * domain. It is compared with featuretype case-insensitively.
     */
    String externalPointType = "";
	/**
	 * End-of-range attributes; a point feature has a single position, so these are made read-only
	 * for it.
	 */
	String [] attrsEnd = {
			 "endmeasure", "endoffset", "endyoffset",
			 "endzoffset",  "endyoffsetref",
		     "endzoffsetref","endfeaturelabel"
			};
    /**
     * Shared by all instances and filled once, lazily, by loadSkipFieldCopyHashSet. The names are
     * stored in upper case and matched exactly against mvi.getName().
     */
    private static HashSet<String> skipFieldCopy = new HashSet<String>();
    private static boolean isHashSetLoaded = false;

    public AssetFeatureSpec(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * Copies key values from the owning asset feature and sets the linear information.
     */
    public void add() throws MXException, RemoteException
    {       
        MboRemote owner = getOwner();       
        if(owner instanceof AssetFeatureRemote){          
            this.setValue("assetnum", owner.getString("assetnum"), 11L);            
            this.setValue("feature", owner.getString("feature"), 11L);
            this.setValue("classstructureid", owner.getString("classstructureid"), 11L);
            // Places the new row after every existing one; for example, a highest displaysequence
            // of 3 gives 4.
            this.setValue("displaysequence", (int)getThisMboSet().max("displaysequence")+1, 11L);
            
            // Links the spec to the owning asset feature record and to the owner's object name.
            this.setValue("refobjectid", owner.getString("assetfeatureid"), 11L);
            this.setValue("refobjectname", owner.getName(), 11L);
            
            this.setValue("orgid", owner.getString("orgid"), 11L);
            this.setValue("siteid", owner.getString("siteid"), 11L);
            this.setValue("assetfeatureid", owner.getString("assetfeatureid"), 11L);
			// The first row of the FEATURE relation gives the feature's type. This call is not
			// wrapped in a try, so a failure here aborts add().
			featuretype = this.getMboSet("FEATURE").getMbo(0).getString("featuretype");
			externalPointType = this.getTranslator().toExternalDefaultValue("FEATURETYPE", "POINT", this);
			// point features have no end values
			if (!featuretype.equalsIgnoreCase("") && featuretype.equalsIgnoreCase(externalPointType))
				this.setFieldFlag(attrsEnd, READONLY, true);
         }        
        //set CHANGEDATE / CREATEDDATE        
        Date systemDate = ((AppService)getMboServer()).getMXServer().getDate();        
        // CHANGEDATE and CREATEDDATE get the same server date, so a new row starts out unchanged
        // since creation.
        this.setValue("CHANGEDATE", systemDate, 11L);        
        this.setValue("CREATEDDATE", systemDate, 11L);
        this.setValue("CHANGEBY", this.getUserInfo().getUserName(), 11L);
        // Copies the row's own assetfeaturespecid into linearassetfeaturespecid. Any exception is
        // swallowed, so add() carries on even if this fails.
        try
        {
        	this.setValue("linearassetfeaturespecid", this.getInt("assetfeaturespecid"), 11L);
        }catch(Exception ex)
        {	
        }
        // Linear setup runs last, after the keys and dates above have been set on the row.
        AssetServiceRemote assetService = (AssetServiceRemote) MXServer.getMXServer().lookup("ASSET");
        assetService.setLinearInfo(this,"");
    }

	/**
     * Initializes the linear attributes and makes the end attributes of point features read-only.
     *
     * @throws MXException
     */
    @Override
	public void init() throws MXException
    {
        // The base init runs first, so the fields and flags it sets up exist before the linear
        // attributes are set up here.
        super.init();
        String [] attrsEnd = {
       		 "endmeasure", "endoffset", "endyoffset",
       		 "endzoffset",  "endyoffsetref",
       	     "endzoffsetref","endfeaturelabel"
       		};
        try {
        	AssetServiceRemote assetService = (AssetServiceRemote) MXServer.getMXServer().lookup("ASSET");        	        
        	assetService.initLinearAttrs(this,"");
        	featuretype = this.getMboSet("FEATURE").getMbo(0).getString("featuretype");
        	externalPointType = this.getTranslator().toExternalDefaultValue("FEATURETYPE", "POINT", this);
        	// A new point feature keeps its end fields editable here, because !toBeAdded() is
        	// false; an existing point feature gets them locked. Any exception in the block is
        	// ignored, so init() never fails because of the lookup or the FEATURE relation.
        	if(!featuretype.equalsIgnoreCase("") && featuretype.equalsIgnoreCase(externalPointType))
        		this.setFieldFlag(attrsEnd, READONLY, !this.toBeAdded());
        } catch (Exception e) {}
    }

    /**
     * add detail information
     * 
     * @param Mbo mbo, parent object 
     * @param MboRemote classspec, AssetSpecification remote object      
     * @return void
     */
    public void addDetailInfor(MboRemote mbo, MboRemote classspec) throws MXException, RemoteException
    {
        // The base class copies the generic detail first, and the feature-spec values below then
        // overwrite it. Value fields are copied only when non-null in the spec, so a null spec
        // value leaves this row's value as it was.
        super.addDetailInfor(mbo, classspec);
        if(classspec instanceof FeatureSpecRemote){
            FeatureSpecRemote spec = (FeatureSpecRemote) classspec;
            this.setValue("displaysequence", spec.getInt("displaysequence"), 11L);
            this.setValue("mandatory", spec.getBoolean("mandatory"), 11L);
            if(!spec.isNull("alnvalue"))
                this.setValue("alnvalue", spec.getString("alnvalue"), 11L);
            if(!spec.isNull("numvalue"))
                this.setValue("numvalue", spec.getDouble("numvalue"), 10L);
            
            if (!spec.isNull("tablevalue"))
            	this.setValue("tablevalue", spec.getString("tablevalue"),
						11L);
        }
    }

    
    /**
     * Sets the loaded flag and adds five field names that hold keys or change stamps.
     */
    private static void loadSkipFieldCopyHashSet() throws MXException, RemoteException {
		isHashSetLoaded = true;
		skipFieldCopy.add("ASSETNUM");
		skipFieldCopy.add("FEATURE");
		skipFieldCopy.add("REFOBJECTID");
		skipFieldCopy.add("CHANGEDATE");
		skipFieldCopy.add("CHANGEBY");
	}

	// skip fields that hold keys to other objects when copying
	@Override
	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException,
			MXException {
		if (!isHashSetLoaded)
			loadSkipFieldCopyHashSet();

		// Returning true leaves the field out of a copy, so a copied spec keeps its own asset,
		// feature, reference and change stamps.
		return skipFieldCopy.contains(mvi.getName());
	}
	
	@Override
	public void propagateKeyValue(String keyName, String keyValue) throws MXException, RemoteException {
		// Only assetnum propagates; any other key name is ignored.
		if (keyName.equalsIgnoreCase("assetnum")) {
			this.setValue("assetnum", keyValue, NOACCESSCHECK);
		}
}	
	@Override
	public boolean isChangeByUserWhenSetFromLookup(String lookupAttrName, String attributeName) 
	{		
		// Returns false for nine linear measure and unit attributes and true for every other
		// attribute, ignoring case. For example, "startmeasure" gives false and "ALNVALUE" gives
		// true.
		boolean ret = !attributeName.equalsIgnoreCase("STARTBASEMEASURE")&&!attributeName.equalsIgnoreCase("ENDBASEMEASURE")&& !attributeName.equalsIgnoreCase("BASEMEASUREUNITID")
				 && !attributeName.equalsIgnoreCase("STARTMEASURE")&&!attributeName.equalsIgnoreCase("ENDMEASURE") && !attributeName.equalsIgnoreCase("STARTOFFSET")
				 && !attributeName.equalsIgnoreCase("ENDOFFSET") &&!attributeName.equalsIgnoreCase("STARTMEASUREUNITID") && !attributeName.equalsIgnoreCase("ENDMEASUREUNITID");		
		return ret;
	}

	
	/**
	 * check if the specification has been modified from last time. For Historical purposes
	 * @return
	 * @throws MXException
	 * @throws RemoteException
	 */
	@Override
	public boolean isSpecModified() throws MXException, RemoteException {
		
		// The initial values of nine attributes are read as strings so they can be compared with
		// the current values.
		String initialALNValue  = this.getMboValue("alnvalue").getInitialValue().asString();
		String initialNumValue = this.getMboValue("numvalue").getInitialValue().asString();
		String tableValue = this.getMboValue("tablevalue").getInitialValue().asString();
		String initialMeasureUnitID = this.getMboValue("measureunitid").getInitialValue().asString();
		String section = this.getMboValue("section").getInitialValue().asString();
		String startOffSet = this.getMboValue("startoffset").getInitialValue().asString();
		String endOffSet = this.getMboValue("endoffset").getInitialValue().asString();
		String initialStartMeasure = this.getMboValue("startmeasure").getInitialValue().asString();
		String initialEndMeasure = this.getMboValue("endmeasure").getInitialValue().asString();
		
		// The comparisons ignore case, so an alnvalue changed from "ABC" to "abc" does not count
		// as a change. A row that is not modified returns false at once.
		if(this.isModified() &&
				(
				  !this.getString("alnvalue").equalsIgnoreCase(initialALNValue) ||
				 !this.getString("numvalue").equalsIgnoreCase(initialNumValue) ||
				 !this.getString("tablevalue").equalsIgnoreCase(tableValue) ||
				 !this.getString("measureunitid").equalsIgnoreCase(initialMeasureUnitID) ||
				 !this.getString("section").equalsIgnoreCase(section) ||
				 !this.getString("startoffset").equalsIgnoreCase(startOffSet) ||
				 !this.getString("endoffset").equalsIgnoreCase(endOffSet) ||
				 !this.getString("startmeasure").equalsIgnoreCase(initialStartMeasure) ||
				 !this.getString("endmeasure").equalsIgnoreCase(initialEndMeasure)))
					return true;
		
		return false;
	}

	@Override
	public MboSetRemote getSpecHistory() throws MXException, RemoteException {
		
		// Uses the same relation as updateSpecHistory.
		return this.getMboSet("ASSETFEASPECHIST");
	}

	@Override
	public void updateSpecHistory() throws MXException, RemoteException {
		// Stamps removeddate on only the first history row. When the relation is empty, nothing
		// happens.
		Date systemDate = ((AppService)getMboServer()).getMXServer().getDate();
		MboSetRemote specHistSet = this.getMboSet("ASSETFEASPECHIST");
		MboRemote specHist = specHistSet.getMbo(0);
		if (specHist != null)
			specHist.setValue("removeddate", systemDate, 11L);
		
	}
	
	/**
	 * Acts only when the owner is based on ASSETFEATURE and startmeasure or endmeasure is null.
	 * For example, with startmeasure null and numvalue 5, every linear field is copied from the
	 * asset feature; with alnvalue, numvalue and tablevalue all null, every linear field is
	 * cleared instead.
	 */
	protected void setLinearInfo() throws MXException, RemoteException {
		MboRemote assetfeature = this.getOwner();		
		if(assetfeature != null &&  assetfeature.isBasedOn("ASSETFEATURE") && (this.isNull("startmeasure") || this.isNull("endmeasure")))
		{						
			if(this.isNull("alnvalue") && this.isNull("numvalue") && this.isNull("tablevalue"))
			{
				this.setValueNull("ASSETFEATUREID", 11L);
				this.setValueNull("STARTASSETFEATUREID", 11L);
				this.setValueNull("ENDASSETFEATUREID", 11L);
				this.setValueNull("STARTFEATURELABEL", 11L);
				this.setValueNull("ENDFEATURELABEL", 11L);
				this.setValueNull("basemeasureunitid", 11L);
				this.setValueNull("startmeasureunitid", 11L);
				this.setValueNull("endmeasureunitid", 11L);
				this.setValueNull("startoffsetunitid", 11L);
				this.setValueNull("endoffsetunitid", 11L);
				this.setValueNull("startmeasure", 11L);
				this.setValueNull("endmeasure", 11L);
				this.setValueNull("startoffset", 11L);
				this.setValueNull("endoffset", 11L);
				this.setValueNull("endbasemeasure", 11L);				
				this.setValueNull("startbasemeasure", 11L);
				this.setValueNull("startyoffset", 11L);
				this.setValueNull("endyoffset", 11L);
				this.setValueNull("startzoffset", 11L);
				this.setValueNull("endzoffset", 11L);
				this.setValueNull("startyoffsetref", 11L);
				this.setValueNull("endyoffsetref", 11L);
				this.setValueNull("startzoffsetref", 11L);
				this.setValueNull("endzoffsetref", 11L);
				  
			}
			else
			{				
				// The IDs and measures are read as int and double from the asset feature, and the
				// offset references as strings.
				this.setValue("ASSETFEATUREID", assetfeature.getInt("ASSETFEATUREID"), 11L); 
				this.setValue("STARTASSETFEATUREID", assetfeature.getInt("STARTASSETFEATUREID"), 11L);
				this.setValue("ENDASSETFEATUREID", assetfeature.getInt("ENDASSETFEATUREID"), 11L);
				this.setValue("basemeasureunitid", assetfeature.getString("basemeasureunitid"), 11L);
				this.setValue("startmeasureunitid", assetfeature.getString("startmeasureunitid"), 11L);
				this.setValue("endmeasureunitid", assetfeature.getString("endmeasureunitid"), 11L);
				this.setValue("startoffsetunitid", assetfeature.getString("startoffsetunitid"), 11L);
				this.setValue("endoffsetunitid", assetfeature.getString("endoffsetunitid"), 11L);
				this.setValue("startmeasure", assetfeature.getDouble("startmeasure"), 11L);
				this.setValue("endmeasure", assetfeature.getDouble("endmeasure"), 11L);
				this.setValue("startoffset", assetfeature.getDouble("startoffset"), 11L);
				this.setValue("endoffset", assetfeature.getDouble("endoffset"), 11L);
				this.setValue("endbasemeasure", assetfeature.getDouble("endbasemeasure"), 11L);				
				this.setValue("startbasemeasure", assetfeature.getDouble("startbasemeasure"), 11L);
				this.setValue("startyoffset", assetfeature.getDouble("startyoffset"), 11L);
				this.setValue("endyoffset", assetfeature.getDouble("endyoffset"), 11L);
				this.setValue("startzoffset", assetfeature.getDouble("startzoffset"), 11L);
				this.setValue("endzoffset", assetfeature.getDouble("endzoffset"), 11L);
				this.setValue("startyoffsetref", assetfeature.getString("startyoffsetref"), 11L);
				this.setValue("endyoffsetref", assetfeature.getString("endyoffsetref"), 11L);
				this.setValue("startzoffsetref", assetfeature.getString("startzoffsetref"), 11L);
				this.setValue("endzoffsetref", assetfeature.getString("endzoffsetref"), 11L);
			}		
			
		}
		
	}
	
	@Override
	public void delete(long accessModifier) throws MXException, RemoteException {
		// The base delete runs first, and the history row is marked removed only after it returns
		// without throwing.
		super.delete(accessModifier); 
		this.updateAssetFeatureSpecHist();
	}
	
	/**
	 * Update the AssetFeatureSpecHist by adding removed date when deleting
	 * @throws MXException 
	 * @throws RemoteException
	 */
	private void updateAssetFeatureSpecHist() throws MXException, RemoteException {
	
		// Takes the first row of the history relation; when the relation is empty the value is
		// null and nothing is stamped.
		AssetFeaSpecHistRemote assetFeatureSpecHist = (AssetFeaSpecHistRemote) this
				 .getMboSet("AssetFeaSpecHist").getMbo(0);
		
		if (assetFeatureSpecHist != null) { 
			assetFeatureSpecHist.setValue("removeddate",
			 ((AppService)getMboServer()).getMXServer().getDate(), 11L);
		}
	}
	
	
	 /**
     * appValidate method
     * @throws MXException
     * @return void
     */ 
	@Override
    public void appValidate() throws MXException, RemoteException
    {       
        // Base validation runs before the linear checks.
        super.appValidate();
        // check measures only when the owning asset is linear   	
        MboRemote owner =  this.getOwner();           
        // Checks only when the owner has an owner of its own; otherwise nothing is checked
        // here.
        if(owner != null && owner.getOwner() != null && owner.getOwner().isBasedOn("ASSET") && owner.getOwner().getBoolean("islinear"))
        { 
        	// measure value check only when attribute value is present
        	if(this.isNull("alnvalue") && this.isNull("numvalue")) 
        		return;
        	
        	// check start/end measure shall be present
	        if(this.isNull("startmeasure") || this.isNull("endmeasure")) 
	        {
	        	// The message shows this row's ASSETATTRID together with the owning asset
	        	// feature's start and end measures.
	        	Object parameter[] = { getString("ASSETATTRID"), 
	        			owner.getString("startmeasure"),
	        			owner.getString("endmeasure") };
		        throw new MXApplicationException("asset", "attrmeasurereq", parameter);        
	        }
        }       
        
    }
}
