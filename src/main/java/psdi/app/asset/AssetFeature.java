/*
 * Business object for a feature placed along an asset. Its start and end measures can be given
 * relative to other features that act as reference points. Its hooks set keys and read-only flags
 * on creation and load, block deletion while linear records still refer to it, reject duplicate
 * placements and record history on save. When an existing reference point's start or end measure
 * moves, save either asks the user or goes straight to doLinearRecalibration. That method prepares
 * JDBC statements in pstmts and lets recalibrationForAssetFeature push the same delta into
 * features and linked meters, PMs, route stops and specs measured from it, cascading through
 * features that are reference points themselves.
 */
package psdi.app.asset;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import psdi.app.measurement.MeasurementServiceRemote;
import psdi.mbo.MaxSequence;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class AssetFeature extends Mbo implements AssetFeatureRemote
{
    /**
     * Public so callers can see that checkDuplicateAssetFeature met a repeated placement; it is
     * set true there and nothing in this class clears it.
     */
    public boolean createNewAssetFeature;
    /**
     * The owner captured by init. add reads its assetnum, siteid and orgid, and init compares its
     * assetnum with this record's to spot a feature shared from another asset. It is null until
     * init runs.
     */
    private MboRemote linearasset;
    boolean smmodified;
    boolean emmodified;
    boolean assetmsmodified;
    boolean isoutofbound;

    public AssetFeature(MboSet ms) throws RemoteException
    {
        super(ms);
        createNewAssetFeature = false;
        linearasset = null;
        smmodified = false;
        emmodified = false;
        assetmsmodified = false;
        isoutofbound = false;
    }

    /**
     * Runs after the base add. Only under an asset owner does the new row get its own generated
     * id, the owner's keys and shared set to false. The asset service's setLinearInfo then runs
     * whatever the owner is.
     */
    public void add() throws MXException, RemoteException
    {
        super.add();
        MboRemote owner = getOwner();
        if(owner instanceof AssetRemote)
        {
            MboValue assetfeatureidmbv = getMboValue("assetfeatureid");       
            assetfeatureidmbv.generateUniqueID();
            // linearasset comes from init, so this branch relies on init having already run for
            // this object.
            setValue("assetnum", linearasset.getString("assetnum"), 11L);
            setValue("siteid", linearasset.getString("siteid"), 11L);
            setValue("orgid", linearasset.getString("orgid"), 11L);
            setValue("shared", false, 11L);
            try
            {
                // linearassetfeatureid starts out equal to the id just generated, so both hold the
                // same value on a new feature. A failure of this set is caught and the add carries
                // on.
                setValue("linearassetfeatureid", getInt("assetfeatureid"), 11L);
            }
            catch(Exception e) { }
        }
        AssetServiceRemote assetService = (AssetServiceRemote)MXServer.getMXServer().lookup("ASSET");
        assetService.setLinearInfo(this, "");
    }

    /**
     * Sets field access each time the record is loaded or created, and records the owner for add.
     * Every step after the base init sits in one try, so a failure in any of them leaves the later
     * flags unset and raises no error.
     */
    public void init() throws MXException
    {
        super.init();
        String featuretype = "";
        String externalPointType = "";
        linearasset = getOwner();
        String writeableOnInsert[] = {
            "FEATURE"
        };
        String attrsStart[] = {
            "startmeasure", "startoffset", "startyoffset", "startzoffset", "startyoffsetref", "startzoffsetref", "startfeaturelabel"
        };
        String attrsEnd[] = {
            "endmeasure", "endoffset", "endyoffset", "endzoffset", "endyoffsetref", "endzoffsetref", "endfeaturelabel"
        };
        try
        {
            setFieldFlag("classstructureid", READONLY, true);
            // FEATURE stays editable only while the record is new. Once saved, the feature it
            // names can no longer be changed.
            setFieldFlag(writeableOnInsert, READONLY, !toBeAdded());
            MboRemote feature = getMboSet("FEATURE").getMbo(0);
            if(feature != null)
            {
                featuretype = getMboSet("FEATURE").getMbo(0).getString("featuretype");
                externalPointType = getTranslator().toExternalDefaultValue("FEATURETYPE", "POINT", this);
                // The comparison is with the external value the translator gives for POINT. For
                // such a feature the end attributes become read-only once the record exists, and
                // an empty type never matches.
                if(!featuretype.equalsIgnoreCase("") && featuretype.equalsIgnoreCase(externalPointType))
                    setFieldFlag(attrsEnd, READONLY, !toBeAdded());
            }
            // initLinearAttrs runs for every loaded or new feature, after the flags above are set.
            AssetServiceRemote assetService = (AssetServiceRemote)MXServer.getMXServer().lookup("ASSET");
            assetService.initLinearAttrs(this, "");
            // A shared feature whose assetnum differs from the owner's belongs to another asset.
            // It is marked FROMRELATEDASSET, and setFlag is switched on with 7L for the whole
            // record.
            if(getBoolean("shared") && !linearasset.getString("assetnum").equalsIgnoreCase(getString("assetnum")))
            {
                setValue("FROMRELATEDASSET", true, 11L);
                setFlag(7L, true);
            }
            // A feature carrying an assetlocrelationid is marked CREATEDBYRELATIONSHIP, and its
            // start and end attributes become read-only once the record exists.
            if(!isNull("assetlocrelationid"))
            {
                setValue("CREATEDBYRELATIONSHIP", true, 11L);
                setFieldFlag(attrsStart, READONLY, !toBeAdded());
                setFieldFlag(attrsEnd, READONLY, !toBeAdded());
            }
            // Without a relationship id the flag is forced false and locked, so it can't be set by
            // hand. The two branches are complementary, so exactly one of them runs.
            if(isNull("assetlocrelationid"))
            {
                setValue("CREATEDBYRELATIONSHIP", false, 11L);
                setFieldFlag("CREATEDBYRELATIONSHIP", READONLY, true);
            }
         }
        catch(Exception e) { }
    }

    /**
     * Returns false for the nine measure, base-measure, offset and unit attributes, matched
     * without regard to case, and true for any other attribute. lookupAttrName plays no part in
     * the result.
     */
    public boolean isChangeByUserWhenSetFromLookup(String lookupAttrName, String attributeName)
    {
        boolean ret = (!attributeName.equalsIgnoreCase("STARTBASEMEASURE") && !attributeName.equalsIgnoreCase("ENDBASEMEASURE") && !attributeName.equalsIgnoreCase("BASEMEASUREUNITID") && !attributeName.equalsIgnoreCase("STARTMEASURE") && !attributeName.equalsIgnoreCase("ENDMEASURE") && !attributeName.equalsIgnoreCase("STARTOFFSET") && !attributeName.equalsIgnoreCase("ENDOFFSET") && !attributeName.equalsIgnoreCase("STARTMEASUREUNITID") && !attributeName.equalsIgnoreCase("ENDMEASUREUNITID"));
        return ret;
    }

    public void initFieldFlagsOnMbo(String attrName)
        throws MXException
    {
        try
        {
            if(!toBeAdded()) {}
        }
        catch(Exception e) { }
    }

    /**
     * Refuses deletion while linked records still refer to this feature. It checks, in turn,
     * linear features, asset-location relations, PMs, route stops, feature specs and meters. The
     * first non-empty set stops the check, and its name goes into the message. Work orders and
     * tickets from the multi-asset lists block only while their historyflag is false.
     */
    public void canDelete()
        throws MXException, RemoteException
    {
        super.canDelete();
        MboSetRemote assetfeatureSet = getMboSet("LNRASSETFEATURE");
        if(!assetfeatureSet.isEmpty())
        {
            Object param[] = {
                assetfeatureSet.getName()
            };
            throw new MXApplicationException("assetfeature", "referencepoint_canotdelete", param);
        }
        MboSetRemote assetlocrelSet = getMboSet("LNRASSETLOCRELATION");
        if(!assetlocrelSet.isEmpty())
        {
            Object param[] = {
                assetlocrelSet.getName()
            };
            throw new MXApplicationException("assetfeature", "referencepoint_canotdelete", param);
        }
        MboSetRemote pmSet = getMboSet("LNRPM");
        if(!pmSet.isEmpty())
        {
            Object param[] = {
                pmSet.getName()
            };
            throw new MXApplicationException("assetfeature", "referencepoint_canotdelete", param);
        }
        MboSetRemote routestopSet = getMboSet("LNRROUTE_STOP");
        if(!routestopSet.isEmpty())
        {
            Object param[] = {
                routestopSet.getName()
            };
            throw new MXApplicationException("assetfeature", "referencepoint_canotdelete", param);
        }
        MboSetRemote assetfeatspecSet = getMboSet("LNRASSETFEATSPEC");
        if(!assetfeatspecSet.isEmpty())
        {
            Object param[] = {
                assetfeatspecSet.getName()
            };
            throw new MXApplicationException("assetfeature", "referencepoint_canotdelete", param);
        }
        MboSetRemote assetmeterSet = getMboSet("LNRASSETMETER");
        if(!assetmeterSet.isEmpty())
        {
            Object param[] = {
                assetmeterSet.getName()
            };
            throw new MXApplicationException("assetfeature", "referencepoint_canotdelete", param);
        }
        MboSetRemote multiwoSet = getMboSet("LNRMULTIASSETLOCCI");
        if(!multiwoSet.isEmpty())
        {
            // Walks the multi-asset rows by index until getMbo returns null. Each row's recordkey,
            // recordclass and worksiteid find its work order, and only a work order not yet in
            // history blocks the delete.
            for(int k = 0; true;)
            {
                MboRemote multi = multiwoSet.getMbo(k);
                if(multi == null)
                    break;
                SqlFormat sqlf = new SqlFormat(multi, "wonum=:recordkey and woclass=:recordclass and siteid=:worksiteid");
                MboRemote workorder = multi.getMboSet("$getWorkOrder", "WORKORDER", sqlf.format()).getMbo(0);
                if(!workorder.getBoolean("historyflag"))
                {
                    Object param[] = {
                        workorder.getName()
                    };
                    throw new MXApplicationException("assetfeature", "referencepoint_canotdelete", param);
                }
                k++;
            }

        }
        MboSetRemote multiticketSet = getMboSet("LNRMULTIASSETLOCCITICKET");
        if(!multiticketSet.isEmpty())
        {
            // Same walk for tickets, which are found by recordkey and recordclass alone, with no
            // site condition.
            for(int k = 0; true;)
            {
                MboRemote multi = multiticketSet.getMbo(k);
                if(multi == null)
                    break;
                SqlFormat sqlf = new SqlFormat(multi, "ticketid=:recordkey and class=:recordclass");
                MboRemote ticket = multi.getMboSet("$getTicket", "TICKET", sqlf.format()).getMbo(0);
                if(!ticket.getBoolean("historyflag"))
                {
                    Object param[] = {
                        ticket.getName()
                    };
                    throw new MXApplicationException("assetfeature", "referencepoint_canotdelete", param);
                }
                k++;
            }

        }
    }

    /**
     * Set by save on the relationship path from AFCREATEDFROMAR: each such save sets exactly one
     * of the two to true, and nothing in this class resets them.
     */
    boolean afshouldupdatear;
    boolean afcreatedfromar;

    /**
     * Runs the linear checks, then history, then the classification rebuild, and only then the
     * base save. The linear checks apply only to an existing, changed reference point (islinearref
     * true, ISAFMODIFIED false) whose start or end measure moved.
     */
    public void save()
        throws MXException, RemoteException
    {
        if(!toBeAdded() && toBeSaved())
        {
            // Without an assetlocrelationid, assetFeatureRefPointMeasIsModified asks the user
            // whether the move should cascade to what is measured from this point.
            if(isBasedOn("ASSETFEATURE") && !getBoolean("ISAFMODIFIED") && isNull("ASSETLOCRELATIONID") && !toBeAdded() && isModified() && getBoolean("islinearref") && (isModified("STARTMEASURE") || isModified("ENDMEASURE")))
                assetFeatureRefPointMeasIsModified();
            // With an assetlocrelationid, the cascade runs at once with no question, after noting
            // whether AFCREATEDFROMAR was set.
            if(isBasedOn("ASSETFEATURE") && !getBoolean("ISAFMODIFIED") && !isNull("ASSETLOCRELATIONID") && !toBeAdded() && isModified() && getBoolean("islinearref") && (isModified("STARTMEASURE") || isModified("ENDMEASURE")))
            {
                if(getBoolean("AFCREATEDFROMAR"))
                    afcreatedfromar = true;
                if(!getBoolean("AFCREATEDFROMAR"))
                    afshouldupdatear = true;
                doLinearRecalibration();
            }
        }
        // History is handled on every save, whether the record is new, changed or deleted, before
        // the base save writes the record.
        handleAFHistory();
        if(getMboValue("classstructureid").isModified())
        {
            MboValue classMbv = getMboValue("classstructureid");
            // Specs are rebuilt only when the initial classification was non-empty and differs
            // from the current one. Example: changing class A to B rebuilds, while giving an
            // unclassified feature class A does not.
            if(classMbv.isModified() && !classMbv.getInitialValue().asString().equals("") && !classMbv.getInitialValue().asString().equals(classMbv.getString()))
                processAssetFeatureSpecSet();
        }
        super.save();
    }
    
    /**
     * Moves the feature's specs over to the new class and keeps existing rows where an attribute
     * carries over. All current specs are marked deleted. Then, for each spec row of the new class
     * that shares an assetattrid with a deleted old row of another class, the old row is revived,
     * the new row deleted and the new row's values copied onto the old one.
     */
    private void processAssetFeatureSpecSet() throws MXException, RemoteException
	{
		MboRemote assetFeatureSpecDelete;
		MboSetRemote assetFeatureSpecDeleteSet = this.getMboSet("ASSETFEATURESPEC");
		// With no existing specs nothing is deleted or matched, and the new class's rows are left
		// as they are.
		if(assetFeatureSpecDeleteSet.isEmpty())
		{
    		  return;
		}
		// Every current spec is marked deleted first, so any row not matched below stays deleted.
		assetFeatureSpecDeleteSet.deleteAll(2L);
		MboSetRemote assetFeatureSpecNewSet = this.getMboSet("ASSETFEATURESPECCLASS");
		if(assetFeatureSpecNewSet.isEmpty())
		{
			return;
		}
		MboRemote newAssetFeatureSpec = null;
		
		// Example: old specs LEN and WID, and the new class gives LEN and COL. Old LEN is revived
		// and takes the new LEN values, old WID stays deleted, and new COL is left untouched.
		for(int i = 0; (newAssetFeatureSpec = assetFeatureSpecNewSet.getMbo(i)) != null; i++)
		{
			assetFeatureSpecDelete = this.assetfeatureAndAttributeExists(newAssetFeatureSpec, assetFeatureSpecDeleteSet);
			if(!(assetFeatureSpecDelete == null))
			{
				// The old row is revived before values are copied onto it, and the matching
				// new-class row is deleted, so the attribute is carried by the old row alone.
				assetFeatureSpecDelete.undelete();
				newAssetFeatureSpec.delete(2L);							
				this.copyAttributes(assetFeatureSpecDelete, newAssetFeatureSpec);
			}
		}
		return;
	}
    
    /**
     * Scans the deleted set by position for a row still marked deleted with the same assetattrid
     * and a different classstructureid, and returns the first such row, or null if there is none.
     * A row revived for an earlier match is no longer marked deleted, so one old row can't be
     * claimed by two new ones.
     */
    private MboRemote assetfeatureAndAttributeExists(MboRemote newAssetFeatureSpec, MboSetRemote assetFeatureSpecDeleteSet) throws MXException, RemoteException
	{
		MboRemote assetFeatureSpecDelete = null;
		String newassetattrid = newAssetFeatureSpec.getString("assetattrid");
				
		for(int i = 0; i < assetFeatureSpecDeleteSet.count(); i++)
		{
			assetFeatureSpecDelete = assetFeatureSpecDeleteSet.getMbo(i);
			String deletedassetattrid = assetFeatureSpecDelete.getString("assetattrid");
			
			if (assetFeatureSpecDelete != null && assetFeatureSpecDelete.toBeDeleted() 
					&& assetFeatureSpecDelete	.getString("assetattrid").equals(newAssetFeatureSpec.getString("assetattrid"))
					&& !assetFeatureSpecDelete.getString("classstructureid").equals(newAssetFeatureSpec.getString("classstructureid")))
				return assetFeatureSpecDelete; 
		}
		return null;
	}
    
    /**
     * Turns the revived row into the new class's spec. Keys and class come from this feature, the
     * change stamps from the server date and the current user, and unit, section, display order
     * and values from the deleted new-class row.
     */
    private void copyAttributes(MboRemote assetFeatureSpecUndeleted, MboRemote newAssetFeatureSpecDeleted) throws MXException, RemoteException
	{
    	assetFeatureSpecUndeleted.setValue("assetnum", this.getString("assetnum"), NOACCESSCHECK);
    	assetFeatureSpecUndeleted.setValue("classstructureid", this.getString("classstructureid"), 11L);
    	Date systemDate = ((AppService)getMboServer()).getMXServer().getDate();
    	assetFeatureSpecUndeleted.setValue("CHANGEDATE",systemDate, 11L);
    	assetFeatureSpecUndeleted.setValue("CHANGEBY", this.getUserInfo().getUserName(), 11L);
    	assetFeatureSpecUndeleted.setValue("measureunitid", newAssetFeatureSpecDeleted.getString("measureunitid"), 11L);
    	assetFeatureSpecUndeleted.setValue("section", newAssetFeatureSpecDeleted.getString("section"), 11L);
    	assetFeatureSpecUndeleted.setValue("DISPLAYSEQUENCE", newAssetFeatureSpecDeleted.getDouble("DISPLAYSEQUENCE"), 11L);
    	assetFeatureSpecUndeleted.setValue("alnvalue", newAssetFeatureSpecDeleted.getString("alnvalue"), 11L);
    	assetFeatureSpecUndeleted.setValue("numvalue", newAssetFeatureSpecDeleted.getDouble("numvalue"), 11L);
    	// Organization and site are taken from the new row with NOACCESSCHECK, as assetnum is
    	// above.
    	assetFeatureSpecUndeleted.setValue("ORGID", newAssetFeatureSpecDeleted.getString("ORGID"), NOACCESSCHECK);
    	assetFeatureSpecUndeleted.setValue("SITEID", newAssetFeatureSpecDeleted.getString("SITEID"), NOACCESSCHECK);
	}

    /**
     * Public entry that checks this feature against its own chain of reference points.
     */
    public void checkReferencePoint()
        throws MXException, RemoteException
    {
        checkReferencePoint(this);
    }

    /**
     * Follows the features that this one's start and end refer to, and through them their own
     * references, and throws if any of them points back at the feature being defined. The original
     * feature is passed down unchanged at every level.
     */
    private void checkReferencePoint(MboRemote assetfeaturebeingdefined)
        throws MXException, RemoteException
    {
        checkStartRefsForSelfRef(assetfeaturebeingdefined);
        checkEndRefsForSelfRef(assetfeaturebeingdefined);
    }

    public void checkStartRefsForSelfRef(MboRemote assetfeaturebeingdefined)
        throws MXException, RemoteException
    {
        // The relationship yields the feature this one's start refers to, but only if that feature
        // refers to something itself, so a reference to a plain feature ends the walk there. Each
        // referenced feature is then checked the same way.
        MboSetRemote startCheckSet = getMboSet("$startSelfRefCheck", "ASSETFEATURE", "assetfeatureid=:startassetfeatureid and (startassetfeatureid is not null or endassetfeatureid is not null)");
        MboRemote startCheckMbo = null;
        for(int i = 0; (startCheckMbo = startCheckSet.getMbo(i)) != null; i++)
        {
            startCheckMbo = startCheckSet.getMbo(0);
            // A match on either the start or the end side of the referenced feature raises the
            // error, naming the defining feature's start label.
            if(!startCheckMbo.isNull("startassetfeatureid") && startCheckMbo.getInt("startassetfeatureid") == assetfeaturebeingdefined.getInt("assetfeatureid") || !startCheckMbo.isNull("endassetfeatureid") && startCheckMbo.getInt("endassetfeatureid") == assetfeaturebeingdefined.getInt("assetfeatureid"))
            {
                String referencepoint = assetfeaturebeingdefined.getString("startfeaturelabel");
                Object params[] = {
                    referencepoint
                };
                throw new MXApplicationException("asset", "refptdefinedbycurassetfeat", params);
            }
            ((AssetFeature)startCheckMbo).checkReferencePoint(assetfeaturebeingdefined);
        }

    }

    public void checkEndRefsForSelfRef(MboRemote assetfeaturebeingdefined)
        throws MXException, RemoteException
    {
        // Mirror of the start check for the end reference. Its error names the defining feature's
        // end label.
        MboSetRemote endCheckSet = getMboSet("$endSelfRefCheck", "ASSETFEATURE", "assetfeatureid=:endassetfeatureid and (startassetfeatureid is not null or endassetfeatureid is not null)");
        MboRemote endCheckMbo = null;
        for(int i = 0; (endCheckMbo = endCheckSet.getMbo(i)) != null; i++)
        {
            endCheckMbo = endCheckSet.getMbo(0);
            if(!endCheckMbo.isNull("startassetfeatureid") && endCheckMbo.getInt("startassetfeatureid") == assetfeaturebeingdefined.getInt("assetfeatureid") || !endCheckMbo.isNull("endassetfeatureid") && endCheckMbo.getInt("endassetfeatureid") == assetfeaturebeingdefined.getInt("assetfeatureid"))
            {
                String referencepoint = assetfeaturebeingdefined.getString("endfeaturelabel");
                Object params[] = {
                    referencepoint
                };
                throw new MXApplicationException("asset", "refptdefinedbycurassetfeat", params);
            }
            ((AssetFeature)endCheckMbo).checkReferencePoint(assetfeaturebeingdefined);
        }

    }

    public void clearClassification()
        throws RemoteException, MXException
    {
        // Clears the classification through setValueNull with modifier 18L. What follows is
        // decided by save's check on classstructureid.
        setValueNull("classstructureid", 18L);
    }

    public void appValidate()
        throws MXException, RemoteException
    {
        super.appValidate();
        MboRemote owner = getOwner();
        // Under a linear asset owner both measures must be filled. The message carries the owner's
        // own start and end measures.
        if(owner != null && owner.isBasedOn("ASSET") && owner.getBoolean("islinear") && (isNull("startmeasure") || isNull("endmeasure")))
        {
            Object params[] = {
                owner.getString("startmeasure"), owner.getString("endmeasure")
            };
            throw new MXApplicationException("asset", "linearassetfeatureneedsstartend", params);
        }
        // The placement is then checked against the other features in this set.
        checkDuplicateAssetFeature(getString("feature"), getString("label"), getDouble("startmeasure"), getDouble("startyoffset"), getDouble("startzoffset"));
    }

    /**
     * Counts rows of this record's own set with the same feature, label, start measure and start y
     * and z offsets, using exact string and double equality. The record itself is in the set and
     * counts once, so the question comes only from the second match on. Example: this row plus one
     * copy gives counts 1 then 2, and the prompt fires at 2. Because the counter rises only on a
     * full match, a third copy can fire it again at 3.
     */
    public void checkDuplicateAssetFeature(String feature, String label, double startmeasure, double startyoffset, double startzoffset)
        throws MXException, RemoteException
    {
        MboSetRemote AssetFeatureSet = getThisMboSet();
        int index = 0;
        int duplicate = 0;
        for(MboRemote assetfeatureMbo = AssetFeatureSet.getMbo(index); assetfeatureMbo != null; assetfeatureMbo = AssetFeatureSet.getMbo(index))
        {
            String thifeature = assetfeatureMbo.getString("feature");
            String thislabel = assetfeatureMbo.getString("label");
            double thisstartmeasure = assetfeatureMbo.getDouble("startmeasure");
            double thisstartyoff = assetfeatureMbo.getDouble("startyoffset");
            double thisstartzoff = assetfeatureMbo.getDouble("startzoffset");
            Object params[] = {
                thifeature, thislabel, new Double(thisstartmeasure), new Double(thisstartyoff), new Double(thisstartzoff)
            };
            if(thifeature.equals(feature) && thislabel.equals(label) && thisstartmeasure == startmeasure && thisstartyoff == startyoffset && thisstartzoff == startzoffset && ++duplicate > 1)
            {
                createNewAssetFeature = true;
                UserInfo ui = getUserInfo();
                int userInput = MXApplicationYesNoCancelException.getUserInput("AssetFeatureId", MXServer.getMXServer(), ui);
                // Case -1 throws the AssetFeatureId question with the matched row's values. Cases
                // 4 and 16 clear this record's label. Cases 8, 32 and any other value leave the
                // record as it is.
                switch(userInput)
                {
                case 4:
                case 16:
                    getMboValue("label").setValueNull(11L);
                    break;

                case 8:
                case 32:
                default:
                    break;

                case -1: 
                    throw new MXApplicationYesNoCancelException("AssetFeatureId", "asset", "featureoffsetmeasdupe", params);
                }
            }
            index++;
        }

    }

    public void delete(long modifier)
        throws MXException, RemoteException
    {
        // The feature is marked deleted first, then every spec under it, with modifier 2L on the
        // specs.
        super.delete(modifier);
        getMboSet("ASSETFEATURESPEC").deleteAll(2L);
    }

    /**
     * Set true by assetFeatureRefPointMeasIsModified for each kind of linked record measured from
     * this point. doLinearRecalibration prepares statements, and recalibrationForAssetFeature
     * moves this feature's own dependents, only for kinds flagged here. Nothing in this class sets
     * them back to false.
     */
    boolean updateassetspec;
    boolean updateassetfeatspec;
    boolean updateassetmeter;
    boolean updatepm;
    boolean updateroutestop;
    boolean updateassetlocrel;

    /**
     * Collects the names of the non-empty linear sets that refer to this reference point and, if
     * there are any, asks the user what to do with the moved measure. Each non-empty set except
     * LNRASSETFEATURE also raises its update flag. Example: with only meters and PMs linked, the
     * list reads the meter set's name, a comma and a space, then the PM set's name.
     */
    public void assetFeatureRefPointMeasIsModified()
        throws MXException, RemoteException
    {
        String comma = ", ";
        StringBuffer linearobjects = new StringBuffer();
        String assetfeat = null;
        String assetfeatspec = null;
        String assetmeter = null;
        String pm = null;
        String route_stop = null;
        String assetspec = null;
        String assetlocrel = null;
        int length = 0;
        if(!getMboSet("LNRASSETFEATURE").isEmpty())
        {
            assetfeat = getMboSet("LNRASSETFEATURE").getName();
            linearobjects.append(assetfeat);
        }
        if(!getMboSet("LNRASSETSPEC").isEmpty())
        {
            updateassetspec = true;
            assetspec = getMboSet("LNRASSETSPEC").getName();
            // The current length decides the separator: the first name goes in bare, and later
            // ones follow a comma and a space.
            length = linearobjects.length();
            if(length == 0)
                linearobjects.append(assetspec);
            else
                linearobjects.append(comma + assetspec);
        }
        if(!getMboSet("LNRASSETFEATSPEC").isEmpty())
        {
            updateassetfeatspec = true;
            assetfeatspec = getMboSet("LNRASSETFEATSPEC").getName();
            length = linearobjects.length();
            if(length == 0)
                linearobjects.append(assetfeatspec);
            else
                linearobjects.append(comma + assetfeatspec);
        }
        if(!getMboSet("LNRASSETMETER").isEmpty())
        {
            updateassetmeter = true;
            assetmeter = getMboSet("LNRASSETMETER").getName();
            length = linearobjects.length();
            if(length == 0)
                linearobjects.append(assetmeter);
            else
                linearobjects.append(comma + assetmeter);
        }
        if(!getMboSet("LNRPM").isEmpty())
        {
            updatepm = true;
            pm = getMboSet("LNRPM").getName();
            length = linearobjects.length();
            if(length == 0)
                linearobjects.append(pm);
            else
                linearobjects.append(comma + pm);
        }
        if(!getMboSet("LNRROUTE_STOP").isEmpty())
        {
            updateroutestop = true;
            route_stop = getMboSet("LNRROUTE_STOP").getName();
            length = linearobjects.length();
            if(length == 0)
                linearobjects.append(route_stop);
            else
                linearobjects.append(comma + route_stop);
        }
        if(!getMboSet("LNRASSETLOCRELATION").isEmpty())
        {
            updateassetlocrel = true;
            assetlocrel = getMboSet("LNRASSETLOCRELATION").getName();
            length = linearobjects.length();
            if(length == 0)
                linearobjects.append(assetlocrel);
            else
                linearobjects.append(comma + assetlocrel);
        }
        // With nothing linked, the move is saved as it is and no question is asked.
        if(linearobjects.length() > 0)
        {
            Object params[] = {
                getString("label"), linearobjects
            };
            UserInfo ui = getUserInfo();
            int userInput = MXApplicationYesNoCancelException.getUserInput("AssetFeatureRefId", MXServer.getMXServer(), ui);
            // Case 8 marks AFCREATEDFROMAF and cascades the move. Case 16 puts back the measure
            // and offset from the ASSETFEAT_ASSETFEAT row. Cases 4, 32 and any other value keep
            // the move without cascading. Case -1 throws the question, naming this label and the
            // linked sets.
            switch(userInput)
            {
            case 4:
                break;

            case 8:
                setValue("AFCREATEDFROMAF", true, 11L);
                doLinearRecalibration();
                break;

            case 16:
                MboRemote assetFeatMbo = getMboSet("ASSETFEAT_ASSETFEAT").getMbo(0);
                if(isModified("startmeasure"))
                {
                    // Only the side that was moved is restored, with modifier 3L, so an unchanged
                    // end keeps its value.
                    setValue("startmeasure", assetFeatMbo.getDouble("startmeasure"), 3L);
                    setValue("startoffset", assetFeatMbo.getDouble("startoffset"), 3L);
                }
                if(isModified("endmeasure"))
                {
                    setValue("endmeasure", assetFeatMbo.getDouble("endmeasure"), 3L);
                    setValue("endoffset", assetFeatMbo.getDouble("endoffset"), 3L);
                }
                break;

            case 32:
            default:
                break;

            case -1: 
                throw new MXApplicationYesNoCancelException("AssetFeatureRefId", "asset", "referencepointisused", params);
            }
        }
    }

    /**
     * NaN marks "not yet computed". recalibrationForAssetFeature fills these four fields on its
     * first call of a run and leaves them alone afterwards; doLinearRecalibration clears them
     * for each run.
     */
    private double recalStartMeasureDelta = Double.NaN;

    private void setRecalStartMeasureDelta(double recalDelta)
    {
        recalStartMeasureDelta = recalDelta;
    }

    private double recalEndMeasureDelta = Double.NaN;

    private void setRecalEndMeasureDelta(double recalDelta)
    {
        recalEndMeasureDelta = recalDelta;
    }

    private double recalStartBaseMeasureDelta = Double.NaN;

    private void setRecalStartBaseMeasureDelta(double recalBaseDelta)
    {
        recalStartBaseMeasureDelta = recalBaseDelta;
    }

    private double recalEndBaseMeasureDelta = Double.NaN;

    private void setRecalEndBaseMeasureDelta(double recalBaseDelta)
    {
        recalEndBaseMeasureDelta = recalBaseDelta;
    }

    /**
     * Runs one recalibration on a connection taken by the user's connection key. It prepares the
     * feature statements, then the dependent-table statements for each flagged kind, clears the
     * deltas and starts the cascade. The finally block closes the statements and frees the
     * connection whether or not the run succeeds; errors pass up unchanged.
     */
    public void doLinearRecalibration()
        throws MXException, RemoteException
    {
        Connection con = getMboServer().getDBConnection(getUserInfo().getConnectionKey());
        try
        {
            // Must come first, because it replaces pstmts with a new table that the calls below
            // add to.
            prepareAFLinearRecalibrationStatements(con);
            if(updatepm)
                prepareOtherLinearRecalibrationStatements(con, "pm");
            if(updateroutestop)
                prepareOtherLinearRecalibrationStatements(con, "route_stop");
            if(updateassetmeter)
                prepareOtherLinearRecalibrationStatements(con, "assetmeter");
            if(updateassetspec)
                prepareOtherLinearRecalibrationStatements(con, "assetspec");
            if(updateassetfeatspec)
                prepareOtherLinearRecalibrationStatements(con, "assetfeaturespec");
            // A record moved again after a save works out its deltas afresh.
            setRecalStartMeasureDelta(Double.NaN);
            setRecalEndMeasureDelta(Double.NaN);
            setRecalStartBaseMeasureDelta(Double.NaN);
            setRecalEndBaseMeasureDelta(Double.NaN);
            recalibrationForAssetFeature(null);
        }
        catch(MXException mxe)
        {
            throw mxe;
        }
        catch(RemoteException re)
        {
            throw re;
        }
        finally
        {
            // The statements prepared for this run, and with them their result sets, are closed
            // before the connection is handed back.
            if(pstmts != null)
            {
                for(Enumeration statements = pstmts.elements(); statements.hasMoreElements();)
                {
                    try
                    {
                        ((PreparedStatement)statements.nextElement()).close();
                    }
                    catch(SQLException e) { }
                }
            }
            // The connection is freed by the same key it was taken with.
            if(con != null)
                getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
        }
    }

    /**
     * Statements for the current run. Feature statements sit under the keys named by the constants
     * below, and dependent-table ones under uBOTH, uSTART or uEND followed by the table name in
     * upper case, e.g. uSTARTPM for the pm table. The code puts and gets the literal strings,
     * which match the constants.
     */
    private Hashtable pstmts;
    private static final String sBOTH = "sBOTH";
    private static final String sSTART = "sSTART";
    private static final String sEND = "sEND";
    private static final String uBOTH = "uBOTH";
    private static final String uSTART = "uSTART";
    private static final String uEND = "uEND";
    private static final String uAFH = "uAFH";
    private static final String iAFH = "iAFH";
    private static final String uPMBOTH = "uPMBOTH";
    private static final String uPMSTART = "uPMSTART";
    private static final String uPMEND = "uPMEND";

    /**
     * Prepares the three selects, three updates and two history statements of one run in a fresh
     * pstmts. The updates add the delta to the stored value rather than writing a computed one, so
     * no row has to be read before it is updated.
     */
    public void prepareAFLinearRecalibrationStatements(Connection con)
        throws MXException, RemoteException
    {
        pstmts = new Hashtable();
        try
        {
            // Column order is relied on elsewhere: recalibrationForAssetFeature reads results by
            // position (1 islinearref, 2 and 3 the start and end reference ids, 4 the feature id)
            // and binds the history insert in the same order.
            String attrs = "islinearref,startassetfeatureid,endassetfeatureid,assetfeatureid,assetlocrelationid,classstructureid,featuresid,assetuid,feature,label,orgid,siteid,shared,assetnum,basemeasureunitid,startbasemeasure,startfeature,startfeaturelabel,startmeasure,startmeasureunitid,startoffset,startyoffset,startyoffsetref,startzoffset,startzoffsetref,endbasemeasure,endfeature,endfeaturelabel,endmeasure,endmeasureunitid,endoffset,endyoffset,endyoffsetref,endzoffset,endzoffsetref";
            // The both-select binds the same id twice and returns rows that refer to it by their
            // start, their end or both.
            String sql_selectBoth = "select " + attrs + " " + "from assetfeature where startassetfeatureid=? " + "or endassetfeatureid=?";
            String sql_selectStart = "select " + attrs + " " + "from assetfeature where startassetfeatureid=?";
            String sql_selectEnd = "select " + attrs + " " + "from assetfeature where endassetfeatureid=?";
            String sql_updateBoth = "update assetfeature set startmeasure=startmeasure+?,startbasemeasure=startbasemeasure+?,endmeasure=endmeasure+?,endbasemeasure=endbasemeasure+? where assetfeatureid=?";
            String sql_updateStart = "update assetfeature set startmeasure=startmeasure+?,startbasemeasure=startbasemeasure+? where assetfeatureid=?";
            String sql_updateEnd = "update assetfeature set endmeasure=endmeasure+?,endbasemeasure=endbasemeasure+? where assetfeatureid=?";
            String sql_updateAssetFeatureHist = "update assetfeaturehist set removeddate=? where assetfeatureid=? and removeddate is null";
            // The insert has 37 placeholders: the 35 columns of attrs, then assetfeaturehistid and
            // createddate. A column added to attrs needs a placeholder here and a bind in both
            // copy blocks of recalibrationForAssetFeature.
            String sql_InsertAssetFeatureHist = "insert into assetfeaturehist(" + attrs + ",assetfeaturehistid,createddate) values(" + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?" + ")";
            PreparedStatement ps_selectBoth = con.prepareStatement(sql_selectBoth);
            PreparedStatement ps_selectStart = con.prepareStatement(sql_selectStart);
            PreparedStatement ps_selectEnd = con.prepareStatement(sql_selectEnd);
            PreparedStatement ps_updateBoth = con.prepareStatement(sql_updateBoth);
            PreparedStatement ps_updateStart = con.prepareStatement(sql_updateStart);
            PreparedStatement ps_updateEnd = con.prepareStatement(sql_updateEnd);
            pstmts.put("sBOTH", ps_selectBoth);
            pstmts.put("sSTART", ps_selectStart);
            pstmts.put("sEND", ps_selectEnd);
            pstmts.put("uBOTH", ps_updateBoth);
            pstmts.put("uSTART", ps_updateStart);
            pstmts.put("uEND", ps_updateEnd);
            PreparedStatement ps_updateAFHistory = con.prepareStatement(sql_updateAssetFeatureHist);
            PreparedStatement ps_insertAFHistory = con.prepareStatement(sql_InsertAssetFeatureHist);
            pstmts.put("uAFH", ps_updateAFHistory);
            pstmts.put("iAFH", ps_insertAFHistory);
        }
        catch(SQLException e)
        {
            Object params[] = {
                (new Integer(e.getErrorCode())).toString()
            };
            // Any SQL error becomes a system exception that carries the vendor error code.
            throw new MXSystemException("system", "sql", params, e);
        }
    }

    /**
     * Prepares the three delta updates for one dependent table. The name is lower-cased for the
     * SQL and upper-cased for the key. It is placed straight into the SQL text, and the callers in
     * this class pass only fixed table names.
     */
    public void prepareOtherLinearRecalibrationStatements(Connection con, String recalObj)
        throws MXException, RemoteException
    {
        recalObj = recalObj.toLowerCase();
        // pstmts is created here only if no run has made one yet.
        if(pstmts == null)
            pstmts = new Hashtable();
        try
        {
            // Unlike the feature version, the both-form matches rows by either reference and
            // shifts both their start and end measures, binding the id twice.
            String sql_updateBoth = "update " + recalObj + " set " + "startmeasure=startmeasure+?,startbasemeasure=startbasemeasure+?," + "endmeasure=endmeasure+?,endbasemeasure=endbasemeasure+? " + "where startassetfeatureid=? or endassetfeatureid=?";
            String sql_updateStart = "update " + recalObj + " set " + "startmeasure=startmeasure+?,startbasemeasure=startbasemeasure+? " + "where startassetfeatureid=?";
            String sql_updateEnd = "update " + recalObj + " set " + "endmeasure=endmeasure+?,endbasemeasure=endbasemeasure+? " + "where endassetfeatureid=?";
            PreparedStatement ps_updateBoth = con.prepareStatement(sql_updateBoth);
            PreparedStatement ps_updateStart = con.prepareStatement(sql_updateStart);
            PreparedStatement ps_updateEnd = con.prepareStatement(sql_updateEnd);
            pstmts.put("uBOTH" + recalObj.toUpperCase(), ps_updateBoth);
            pstmts.put("uSTART" + recalObj.toUpperCase(), ps_updateStart);
            pstmts.put("uEND" + recalObj.toUpperCase(), ps_updateEnd);
        }
        catch(SQLException e)
        {
            Object params[] = {
                (new Integer(e.getErrorCode())).toString()
            };
            throw new MXSystemException("system", "sql", params, e);
        }
    }

    /**
     * Keeps history in step with the record through the ASSETFEATUREHIST relationship. A new
     * record just gets a history row. An existing one has REMOVEDDATE stamped on the first history
     * row, and unless it is being deleted a new row is added after that. An existing record with
     * no history rows gets none here.
     */
    public void handleAFHistory()
        throws MXException, RemoteException
    {
        if(toBeAdded())
        {
            MboSetRemote assetfeatureHistSet = getMboSet("ASSETFEATUREHIST");
            assetfeatureHistSet.add(2L);
        } else
        {
            MboSetRemote assetfeatureHistSet = getMboSet("ASSETFEATUREHIST");
            if(!assetfeatureHistSet.isEmpty())
            {
                Date systemDate = ((AppService)getMboServer()).getMXServer().getDate();
                // A deletion only closes the current row, so the history ends at the time of
                // deletion.
                if(toBeDeleted())
                {
                    assetfeatureHistSet.getMbo(0).setValue("REMOVEDDATE", systemDate, 11L);
                } else
                {
                    assetfeatureHistSet.getMbo(0).setValue("REMOVEDDATE", systemDate, 11L);
                    assetfeatureHistSet.add(2L);
                }
            }
        }
    }

    /**
     * Key for the next history insert; -99 until setNextAFHistorySequence fills it, which happens
     * before every insert.
     */
    private int assetfeaturehistId = -99;

    /**
     * A measure of a row read before its update: a shifted measure that is not null takes the
     * delta that the update added.
     */
    private static Object shiftedMeasure(ResultSet rs, int column, boolean shifted, double delta)
        throws SQLException
    {
        Object value = rs.getObject(column);
        // Example: a startmeasure read as 5.0 with a delta of 2.5 goes into history as 7.5. A null
        // stays null, where getDouble would have given 0.0 and the delta would have turned it into
        // 2.5.
        return shifted && value != null ? new Double(rs.getDouble(column) + delta) : value;
    }

    /**
     * Draws the next ASSETFEATUREHISTID from MaxSequence on a connection of its own, which is
     * freed in finally even if key generation fails. The long key is narrowed to int.
     */
    private void setNextAFHistorySequence()
        throws MXException, RemoteException
    {
        Connection con = getMboServer().getDBConnection(getUserInfo().getConnectionKey());
        try
        {
            assetfeaturehistId = (int)MaxSequence.generateKey(con, "ASSETFEATUREHIST", "ASSETFEATUREHISTID");
        }
        finally
        {
            getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
        }
    }

    /**
     * Moves everything measured from this feature by its start and end deltas. Called with null,
     * it starts from this feature: it finds features whose start or end refers to it, updates them
     * and their linked records, writes history, updates this feature's own linked records, then
     * recurses with a queue of shifted reference points. Called with a queue, it repeats that work
     * for each queued id. The deltas stay this feature's throughout, so a move of 2 reaches every
     * level as 2.
     */
    public synchronized void recalibrationForAssetFeature(Hashtable<Integer, String> rolling)
        throws MXException, RemoteException
    {
        try
        {
            // NaN can't be tested with ==, because NaN never equals itself. Double.compareTo
            // treats two NaNs as equal, so this test is true only while the delta is unset.
            if((new Double(recalStartMeasureDelta)).compareTo(new Double(Double.NaN)) == 0)
            {
                // The delta is the current value minus the value as loaded. Example: startmeasure
                // loaded as 100 and now 103 gives 3; with a start unit that differs from the base
                // unit and a conversion factor of 2, the base delta is 6.
                recalStartMeasureDelta = getDouble("startmeasure") - getMboInitialValue("startmeasure").asDouble();
                recalStartBaseMeasureDelta = getBaseMeasureValuesForMeasures(getString("startmeasureunitid"), getString("basemeasureunitid"), this, recalStartMeasureDelta);
            }
            if((new Double(recalEndMeasureDelta)).compareTo(new Double(Double.NaN)) == 0)
            {
                recalEndMeasureDelta = getDouble("endmeasure") - getMboInitialValue("endmeasure").asDouble();
                recalEndBaseMeasureDelta = getBaseMeasureValuesForMeasures(getString("endmeasureunitid"), getString("basemeasureunitid"), this, recalEndMeasureDelta);
            }
            String selectForUpdate = "";
            PreparedStatement ps_GetAFsToUpdate = null;
            PreparedStatement ps_UpdBoth = null;
            PreparedStatement ps_UpdStart = null;
            PreparedStatement ps_UpdEnd = null;
            PreparedStatement ps_UpdAFH = null;
            PreparedStatement ps_InsAFH = null;
            int thisAFID = -99;
            // One server date per call. Every history row closed in this call gets it as
            // REMOVEDDATE and every new row gets it as createddate; deeper calls take a date of
            // their own.
            Date removedDate = ((AppService)getMboServer()).getMXServer().getDate();
            // rolling maps a feature id to the side that moved on it (uBOTH, uSTART or uEND) and
            // holds only features that are linear reference points, whose own dependents still
            // have to move.
            if(rolling == null)
            {
                thisAFID = getInt("assetfeatureid");
                rolling = new Hashtable<Integer, String>();
                boolean startmeasureModified = getMboValue("startmeasure").isModified();
                boolean endmeasureModified = getMboValue("endmeasure").isModified();
                // The select is picked by which of this feature's measures changed.
                if(startmeasureModified && endmeasureModified)
                {
                    selectForUpdate = "sBOTH";
                    ps_GetAFsToUpdate = (PreparedStatement)pstmts.get("sBOTH");
                    ps_GetAFsToUpdate.setInt(1, thisAFID);
                    ps_GetAFsToUpdate.setInt(2, thisAFID);
                } else
                if(startmeasureModified)
                {
                    // selectForUpdate is sBOTH in all three branches. So in this pass islinearref
                    // is always read, and a row's sides are decided by comparing its reference ids
                    // with this feature's id.
                    selectForUpdate = "sBOTH";
                    ps_GetAFsToUpdate = (PreparedStatement)pstmts.get("sSTART");
                    ps_GetAFsToUpdate.setInt(1, thisAFID);
                } else
                if(endmeasureModified)
                {
                    selectForUpdate = "sBOTH";
                    ps_GetAFsToUpdate = (PreparedStatement)pstmts.get("sEND");
                    ps_GetAFsToUpdate.setInt(1, thisAFID);
                }
                ResultSet rsAFsToUpdate = ps_GetAFsToUpdate.executeQuery();
                int updAFID = -99;
                while(rsAFsToUpdate.next()) 
                {
                    // Column 4 is the referring feature's own id.
                    updAFID = rsAFsToUpdate.getInt(4);
                    boolean updStartMeasure = false;
                    boolean updEndMeasure = false;
                    boolean isLinearRef = false;
                    if(selectForUpdate.equals("sBOTH"))
                    {
                        isLinearRef = rsAFsToUpdate.getInt(1) == 1;
                        // Example: a row whose startassetfeatureid equals this id and whose end
                        // refers elsewhere takes the start branch, so only its start moves, by the
                        // start delta.
                        updStartMeasure = rsAFsToUpdate.getInt(2) == thisAFID;
                        updEndMeasure = rsAFsToUpdate.getInt(3) == thisAFID;
                    } else
                    if(selectForUpdate.equals("sSTART"))
                        updStartMeasure = true;
                    else
                    if(selectForUpdate.equals("sEND"))
                        updEndMeasure = true;
                    // Each shifted reference point is queued with the side that moved, so the next
                    // level selects by that side.
                    if(updStartMeasure && updEndMeasure)
                    {
                        ps_UpdBoth = (PreparedStatement)pstmts.get("uBOTH");
                        ps_UpdBoth.setDouble(1, recalStartMeasureDelta);
                        ps_UpdBoth.setDouble(2, recalStartBaseMeasureDelta);
                        ps_UpdBoth.setDouble(3, recalEndMeasureDelta);
                        ps_UpdBoth.setDouble(4, recalEndBaseMeasureDelta);
                        ps_UpdBoth.setInt(5, updAFID);
                        ps_UpdBoth.executeUpdate();
                        if(isLinearRef)
                            rolling.put(new Integer(updAFID), "uBOTH");
                    } else
                    if(updStartMeasure)
                    {
                        ps_UpdStart = (PreparedStatement)pstmts.get("uSTART");
                        ps_UpdStart.setDouble(1, recalStartMeasureDelta);
                        ps_UpdStart.setDouble(2, recalStartBaseMeasureDelta);
                        ps_UpdStart.setInt(3, updAFID);
                        ps_UpdStart.executeUpdate();
                        if(isLinearRef)
                            rolling.put(new Integer(updAFID), "uSTART");
                    } else
                    if(updEndMeasure)
                    {
                        ps_UpdEnd = (PreparedStatement)pstmts.get("uEND");
                        ps_UpdEnd.setDouble(1, recalEndMeasureDelta);
                        ps_UpdEnd.setDouble(2, recalEndBaseMeasureDelta);
                        ps_UpdEnd.setInt(3, updAFID);
                        ps_UpdEnd.executeUpdate();
                        if(isLinearRef)
                            rolling.put(new Integer(updAFID), "uEND");
                    }
                    // Meters, PMs, route stops, asset specs and feature specs pointing at a shifted
                    // feature move by the same delta, as in the cascade branch. Every shifted row
                    // gets a new history entry. The open entry is closed with the shared
                    // timestamp, then a copy of the row as read by the select, with its shifted
                    // measures, is inserted.
                    if(updStartMeasure || updEndMeasure)
                    {
                        MboSetRemote assetMeter = getMboSet("RECALASSETMETER");
                        // The id is written into the where clause for each of the five RECAL sets,
                        // which serve only as emptiness checks before the matching dependent
                        // update runs.
                        SqlFormat Sqf = new SqlFormat(getUserInfo(), "startassetfeatureid=" + updAFID + " or endassetfeatureid=" + updAFID + "");
                        assetMeter.setWhere(Sqf.format());
                        if(!assetMeter.isEmpty())
                            updateOtherObjects(updAFID, updStartMeasure, updEndMeasure, "assetmeter");
                        MboSetRemote pm = getMboSet("RECALASSETPM");
                        SqlFormat Sqf1 = new SqlFormat(getUserInfo(), "startassetfeatureid=" + updAFID + " or endassetfeatureid=" + updAFID + "");
                        pm.setWhere(Sqf1.format());
                        if(!pm.isEmpty())
                            updateOtherObjects(updAFID, updStartMeasure, updEndMeasure, "pm");
                        MboSetRemote route_stop = getMboSet("RECALRSTOP");
                        SqlFormat Sqf2 = new SqlFormat(getUserInfo(), "startassetfeatureid=" + updAFID + " or endassetfeatureid=" + updAFID + "");
                        route_stop.setWhere(Sqf2.format());
                        if(!route_stop.isEmpty())
                            updateOtherObjects(updAFID, updStartMeasure, updEndMeasure, "route_stop");
                        MboSetRemote assetSpec = getMboSet("RECALASSETSPEC");
                        SqlFormat Sqf3 = new SqlFormat(getUserInfo(), "startassetfeatureid=" + updAFID + " or endassetfeatureid=" + updAFID + "");
                        assetSpec.setWhere(Sqf3.format());
                        if(!assetSpec.isEmpty())
                            updateOtherObjects(updAFID, updStartMeasure, updEndMeasure, "assetspec");
                        MboSetRemote assetFeatSpec = getMboSet("RECALASSETFEATSPEC");
                        SqlFormat Sqf4 = new SqlFormat(getUserInfo(), "startassetfeatureid=" + updAFID + " or endassetfeatureid=" + updAFID + "");
                        assetFeatSpec.setWhere(Sqf4.format());
                        if(!assetFeatSpec.isEmpty())
                            updateOtherObjects(updAFID, updStartMeasure, updEndMeasure, "assetfeaturespec");
                        // Reference and key columns go through getInt, so a null reference goes
                        // into history as 0. Text and measure columns go through getObject and
                        // keep their nulls.
                        int islinearref = rsAFsToUpdate.getInt(1);
                        int startassetfeatureid = rsAFsToUpdate.getInt(2);
                        int endassetfeatureid = rsAFsToUpdate.getInt(3);
                        int assetfeatureid = rsAFsToUpdate.getInt(4);
                        int assetlocrelationid = rsAFsToUpdate.getInt(5);
                        int classstructureid = rsAFsToUpdate.getInt(6);
                        int featuresid = rsAFsToUpdate.getInt(7);
                        int assetuid = rsAFsToUpdate.getInt(8);
                        Object feature = rsAFsToUpdate.getObject(9);
                        Object label = rsAFsToUpdate.getObject(10);
                        Object orgid = rsAFsToUpdate.getObject(11);
                        Object siteid = rsAFsToUpdate.getObject(12);
                        Object shared = rsAFsToUpdate.getObject(13);
                        Object assetnum = rsAFsToUpdate.getObject(14);
                        Object basemeasureunitid = rsAFsToUpdate.getObject(15);
                        Object startbasemeasure = shiftedMeasure(rsAFsToUpdate, 16, updStartMeasure, recalStartBaseMeasureDelta);
                        Object startfeature = rsAFsToUpdate.getObject(17);
                        Object startfeaturelabel = rsAFsToUpdate.getObject(18);
                        Object startmeasure = shiftedMeasure(rsAFsToUpdate, 19, updStartMeasure, recalStartMeasureDelta);
                        Object startmeasureunitid = rsAFsToUpdate.getObject(20);
                        Object startoffset = rsAFsToUpdate.getObject(21);
                        Object startyoffset = rsAFsToUpdate.getObject(22);
                        Object startyoffsetref = rsAFsToUpdate.getObject(23);
                        Object startzoffset = rsAFsToUpdate.getObject(24);
                        Object startzoffsetref = rsAFsToUpdate.getObject(25);
                        Object endbasemeasure = shiftedMeasure(rsAFsToUpdate, 26, updEndMeasure, recalEndBaseMeasureDelta);
                        Object endfeature = rsAFsToUpdate.getObject(27);
                        Object endfeaturelabel = rsAFsToUpdate.getObject(28);
                        Object endmeasure = shiftedMeasure(rsAFsToUpdate, 29, updEndMeasure, recalEndMeasureDelta);
                        Object endmeasureunitid = rsAFsToUpdate.getObject(30);
                        Object endoffset = rsAFsToUpdate.getObject(31);
                        Object endyoffset = rsAFsToUpdate.getObject(32);
                        Object endyoffsetref = rsAFsToUpdate.getObject(33);
                        Object endzoffset = rsAFsToUpdate.getObject(34);
                        Object endzoffsetref = rsAFsToUpdate.getObject(35);
                        Timestamp removedTS = new Timestamp(removedDate.getTime());
                        ps_UpdAFH = (PreparedStatement)pstmts.get("uAFH");
                        // The update closes every open history row of the shifted feature before
                        // the new row goes in, so the inserted row is the only open one for that
                        // feature.
                        ps_UpdAFH.setTimestamp(1, removedTS);
                        ps_UpdAFH.setInt(2, updAFID);
                        ps_UpdAFH.executeUpdate();
                        ps_InsAFH = (PreparedStatement)pstmts.get("iAFH");
                        ps_InsAFH.setInt(1, islinearref);
                        ps_InsAFH.setInt(2, startassetfeatureid);
                        ps_InsAFH.setInt(3, endassetfeatureid);
                        ps_InsAFH.setInt(4, assetfeatureid);
                        ps_InsAFH.setInt(5, assetlocrelationid);
                        ps_InsAFH.setInt(6, classstructureid);
                        ps_InsAFH.setInt(7, featuresid);
                        ps_InsAFH.setInt(8, assetuid);
                        ps_InsAFH.setObject(9, feature);
                        ps_InsAFH.setObject(10, label);
                        ps_InsAFH.setObject(11, orgid);
                        ps_InsAFH.setObject(12, siteid);
                        ps_InsAFH.setObject(13, shared);
                        ps_InsAFH.setObject(14, assetnum);
                        ps_InsAFH.setObject(15, basemeasureunitid);
                        ps_InsAFH.setObject(16, startbasemeasure);
                        ps_InsAFH.setObject(17, startfeature);
                        ps_InsAFH.setObject(18, startfeaturelabel);
                        ps_InsAFH.setObject(19, startmeasure);
                        ps_InsAFH.setObject(20, startmeasureunitid);
                        ps_InsAFH.setObject(21, startoffset);
                        ps_InsAFH.setObject(22, startyoffset);
                        ps_InsAFH.setObject(23, startyoffsetref);
                        ps_InsAFH.setObject(24, startzoffset);
                        ps_InsAFH.setObject(25, startzoffsetref);
                        ps_InsAFH.setObject(26, endbasemeasure);
                        ps_InsAFH.setObject(27, endfeature);
                        ps_InsAFH.setObject(28, endfeaturelabel);
                        ps_InsAFH.setObject(29, endmeasure);
                        ps_InsAFH.setObject(30, endmeasureunitid);
                        ps_InsAFH.setObject(31, endoffset);
                        ps_InsAFH.setObject(32, endyoffset);
                        ps_InsAFH.setObject(33, endyoffsetref);
                        ps_InsAFH.setObject(34, endzoffset);
                        ps_InsAFH.setObject(35, endzoffsetref);
                        // A fresh key is drawn for each insert.
                        setNextAFHistorySequence();
                        ps_InsAFH.setInt(36, assetfeaturehistId);
                        ps_InsAFH.setTimestamp(37, removedTS);
                        ps_InsAFH.executeUpdate();
                    }
                }
                // The objects measured from this feature itself move by its deltas, with the
                // statements that doLinearRecalibration prepared for them.
                if(updatepm)
                    updateOtherObjects(thisAFID, startmeasureModified, endmeasureModified, "pm");
                if(updateroutestop)
                    updateOtherObjects(thisAFID, startmeasureModified, endmeasureModified, "route_stop");
                if(updateassetmeter)
                    updateOtherObjects(thisAFID, startmeasureModified, endmeasureModified, "assetmeter");
                if(updateassetspec)
                    updateOtherObjects(thisAFID, startmeasureModified, endmeasureModified, "assetspec");
                if(updateassetfeatspec)
                    updateOtherObjects(thisAFID, startmeasureModified, endmeasureModified, "assetfeaturespec");
                // The queue is handed to the cascade branch only when at least one shifted feature
                // is a reference point itself.
                if(!rolling.isEmpty())
                    recalibrationForAssetFeature(rolling);
            } else
            {
                Hashtable updatedForAF = new Hashtable();
                Enumeration keys = rolling.keys();
                while(keys.hasMoreElements()) 
                {
                    // Each id is removed from the queue as it is taken, so the deeper call started
                    // below sees only the ids still waiting.
                    thisAFID = ((Integer)keys.nextElement()).intValue();
                    String updatedForThisAFKey = rolling.remove(new Integer(thisAFID));
                    // The enumeration can still hand out a key that a deeper call has already
                    // worked through and removed.
                    if(updatedForThisAFKey == null)
                        continue;
                    // Here the select follows the side that moved on the queued feature: uSTART
                    // selects the features whose start refers to it and shifts only their starts,
                    // and uEND does the same for ends.
                    if(updatedForThisAFKey.equals("uBOTH"))
                    {
                        selectForUpdate = "sBOTH";
                        ps_GetAFsToUpdate = (PreparedStatement)pstmts.get("sBOTH");
                        ps_GetAFsToUpdate.setInt(1, thisAFID);
                        ps_GetAFsToUpdate.setInt(2, thisAFID);
                    } else
                    if(updatedForThisAFKey.equals("uSTART"))
                    {
                        selectForUpdate = "sSTART";
                        ps_GetAFsToUpdate = (PreparedStatement)pstmts.get("sSTART");
                        ps_GetAFsToUpdate.setInt(1, thisAFID);
                    } else
                    if(updatedForThisAFKey.equals("uEND"))
                    {
                        selectForUpdate = "sEND";
                        ps_GetAFsToUpdate = (PreparedStatement)pstmts.get("sEND");
                        ps_GetAFsToUpdate.setInt(1, thisAFID);
                    }
                    ResultSet rsAFsToUpdate = ps_GetAFsToUpdate.executeQuery();
                    int updAFID = -99;
                    while(rsAFsToUpdate.next()) 
                    {
                        updAFID = rsAFsToUpdate.getInt(4);
                        boolean updStartMeasure = false;
                        boolean updEndMeasure = false;
                        // A shifted reference point is queued in every mode, so its own
                        // dependents move too.
                        boolean isLinearRef = rsAFsToUpdate.getInt(1) == 1;
                        if(selectForUpdate.equals("sBOTH"))
                        {
                            updStartMeasure = rsAFsToUpdate.getInt(2) == thisAFID;
                            updEndMeasure = rsAFsToUpdate.getInt(3) == thisAFID;
                        } else
                        if(selectForUpdate.equals("sSTART"))
                            updStartMeasure = true;
                        else
                        if(selectForUpdate.equals("sEND"))
                            updEndMeasure = true;
                        if(updStartMeasure && updEndMeasure)
                        {
                            ps_UpdBoth = (PreparedStatement)pstmts.get("uBOTH");
                            ps_UpdBoth.setDouble(1, recalStartMeasureDelta);
                            ps_UpdBoth.setDouble(2, recalStartBaseMeasureDelta);
                            ps_UpdBoth.setDouble(3, recalEndMeasureDelta);
                            ps_UpdBoth.setDouble(4, recalEndBaseMeasureDelta);
                            ps_UpdBoth.setInt(5, updAFID);
                            ps_UpdBoth.executeUpdate();
                            if(isLinearRef)
                                rolling.put(new Integer(updAFID), "uBOTH");
                        } else
                        if(updStartMeasure)
                        {
                            ps_UpdStart = (PreparedStatement)pstmts.get("uSTART");
                            ps_UpdStart.setDouble(1, recalStartMeasureDelta);
                            ps_UpdStart.setDouble(2, recalStartBaseMeasureDelta);
                            ps_UpdStart.setInt(3, updAFID);
                            ps_UpdStart.executeUpdate();
                            if(isLinearRef)
                                rolling.put(new Integer(updAFID), "uSTART");
                        } else
                        if(updEndMeasure)
                        {
                            ps_UpdEnd = (PreparedStatement)pstmts.get("uEND");
                            ps_UpdEnd.setDouble(1, recalEndMeasureDelta);
                            ps_UpdEnd.setDouble(2, recalEndBaseMeasureDelta);
                            ps_UpdEnd.setInt(3, updAFID);
                            ps_UpdEnd.executeUpdate();
                            if(isLinearRef)
                                rolling.put(new Integer(updAFID), "uEND");
                        }
                        // Meters, PMs, route stops, asset specs and feature specs pointing at a
                        // shifted feature are moved by the same delta. Each is moved only when its
                        // relationship finds rows for that id.
                        if(updStartMeasure || updEndMeasure)
                        {
                            MboSetRemote assetMeter = getMboSet("RECALASSETMETER");
                            SqlFormat Sqf = new SqlFormat(getUserInfo(), "startassetfeatureid=" + updAFID + " or endassetfeatureid=" + updAFID + "");
                            assetMeter.setWhere(Sqf.format());
                            if(!assetMeter.isEmpty())
                                updateOtherObjects(updAFID, updStartMeasure, updEndMeasure, "assetmeter");
                            MboSetRemote pm = getMboSet("RECALASSETPM");
                            SqlFormat Sqf1 = new SqlFormat(getUserInfo(), "startassetfeatureid=" + updAFID + " or endassetfeatureid=" + updAFID + "");
                            pm.setWhere(Sqf1.format());
                            if(!pm.isEmpty())
                                updateOtherObjects(updAFID, updStartMeasure, updEndMeasure, "pm");
                            MboSetRemote route_stop = getMboSet("RECALRSTOP");
                            SqlFormat Sqf2 = new SqlFormat(getUserInfo(), "startassetfeatureid=" + updAFID + " or endassetfeatureid=" + updAFID + "");
                            route_stop.setWhere(Sqf2.format());
                            if(!route_stop.isEmpty())
                                updateOtherObjects(updAFID, updStartMeasure, updEndMeasure, "route_stop");
                            MboSetRemote assetSpec = getMboSet("RECALASSETSPEC");
                            SqlFormat Sqf3 = new SqlFormat(getUserInfo(), "startassetfeatureid=" + updAFID + " or endassetfeatureid=" + updAFID + "");
                            assetSpec.setWhere(Sqf3.format());
                            if(!assetSpec.isEmpty())
                                updateOtherObjects(updAFID, updStartMeasure, updEndMeasure, "assetspec");
                            MboSetRemote assetFeatSpec = getMboSet("RECALASSETFEATSPEC");
                            SqlFormat Sqf4 = new SqlFormat(getUserInfo(), "startassetfeatureid=" + updAFID + " or endassetfeatureid=" + updAFID + "");
                            assetFeatSpec.setWhere(Sqf4.format());
                            if(!assetFeatSpec.isEmpty())
                                updateOtherObjects(updAFID, updStartMeasure, updEndMeasure, "assetfeaturespec");
                            // As in the first pass, the history copy uses the values read before
                            // the update, with the shifted measures brought up to date by
                            // shiftedMeasure.
                            int islinearref = rsAFsToUpdate.getInt(1);
                            int startassetfeatureid = rsAFsToUpdate.getInt(2);
                            int endassetfeatureid = rsAFsToUpdate.getInt(3);
                            int assetfeatureid = rsAFsToUpdate.getInt(4);
                            int assetlocrelationid = rsAFsToUpdate.getInt(5);
                            int classstructureid = rsAFsToUpdate.getInt(6);
                            int featuresid = rsAFsToUpdate.getInt(7);
                            int assetuid = rsAFsToUpdate.getInt(8);
                            Object feature = rsAFsToUpdate.getObject(9);
                            Object label = rsAFsToUpdate.getObject(10);
                            Object orgid = rsAFsToUpdate.getObject(11);
                            Object siteid = rsAFsToUpdate.getObject(12);
                            Object shared = rsAFsToUpdate.getObject(13);
                            Object assetnum = rsAFsToUpdate.getObject(14);
                            Object basemeasureunitid = rsAFsToUpdate.getObject(15);
                            Object startbasemeasure = shiftedMeasure(rsAFsToUpdate, 16, updStartMeasure, recalStartBaseMeasureDelta);
                            Object startfeature = rsAFsToUpdate.getObject(17);
                            Object startfeaturelabel = rsAFsToUpdate.getObject(18);
                            Object startmeasure = shiftedMeasure(rsAFsToUpdate, 19, updStartMeasure, recalStartMeasureDelta);
                            Object startmeasureunitid = rsAFsToUpdate.getObject(20);
                            Object startoffset = rsAFsToUpdate.getObject(21);
                            Object startyoffset = rsAFsToUpdate.getObject(22);
                            Object startyoffsetref = rsAFsToUpdate.getObject(23);
                            Object startzoffset = rsAFsToUpdate.getObject(24);
                            Object startzoffsetref = rsAFsToUpdate.getObject(25);
                            Object endbasemeasure = shiftedMeasure(rsAFsToUpdate, 26, updEndMeasure, recalEndBaseMeasureDelta);
                            Object endfeature = rsAFsToUpdate.getObject(27);
                            Object endfeaturelabel = rsAFsToUpdate.getObject(28);
                            Object endmeasure = shiftedMeasure(rsAFsToUpdate, 29, updEndMeasure, recalEndMeasureDelta);
                            Object endmeasureunitid = rsAFsToUpdate.getObject(30);
                            Object endoffset = rsAFsToUpdate.getObject(31);
                            Object endyoffset = rsAFsToUpdate.getObject(32);
                            Object endyoffsetref = rsAFsToUpdate.getObject(33);
                            Object endzoffset = rsAFsToUpdate.getObject(34);
                            Object endzoffsetref = rsAFsToUpdate.getObject(35);
                            Timestamp removedTS = new Timestamp(removedDate.getTime());
                            ps_UpdAFH = (PreparedStatement)pstmts.get("uAFH");
                            ps_UpdAFH.setTimestamp(1, removedTS);
                            ps_UpdAFH.setInt(2, updAFID);
                            ps_UpdAFH.executeUpdate();
                            ps_InsAFH = (PreparedStatement)pstmts.get("iAFH");
                            ps_InsAFH.setInt(1, islinearref);
                            ps_InsAFH.setInt(2, startassetfeatureid);
                            ps_InsAFH.setInt(3, endassetfeatureid);
                            ps_InsAFH.setInt(4, assetfeatureid);
                            ps_InsAFH.setInt(5, assetlocrelationid);
                            ps_InsAFH.setInt(6, classstructureid);
                            ps_InsAFH.setInt(7, featuresid);
                            ps_InsAFH.setInt(8, assetuid);
                            ps_InsAFH.setObject(9, feature);
                            ps_InsAFH.setObject(10, label);
                            ps_InsAFH.setObject(11, orgid);
                            ps_InsAFH.setObject(12, siteid);
                            ps_InsAFH.setObject(13, shared);
                            ps_InsAFH.setObject(14, assetnum);
                            ps_InsAFH.setObject(15, basemeasureunitid);
                            ps_InsAFH.setObject(16, startbasemeasure);
                            ps_InsAFH.setObject(17, startfeature);
                            ps_InsAFH.setObject(18, startfeaturelabel);
                            ps_InsAFH.setObject(19, startmeasure);
                            ps_InsAFH.setObject(20, startmeasureunitid);
                            ps_InsAFH.setObject(21, startoffset);
                            ps_InsAFH.setObject(22, startyoffset);
                            ps_InsAFH.setObject(23, startyoffsetref);
                            ps_InsAFH.setObject(24, startzoffset);
                            ps_InsAFH.setObject(25, startzoffsetref);
                            ps_InsAFH.setObject(26, endbasemeasure);
                            ps_InsAFH.setObject(27, endfeature);
                            ps_InsAFH.setObject(28, endfeaturelabel);
                            ps_InsAFH.setObject(29, endmeasure);
                            ps_InsAFH.setObject(30, endmeasureunitid);
                            ps_InsAFH.setObject(31, endoffset);
                            ps_InsAFH.setObject(32, endyoffset);
                            ps_InsAFH.setObject(33, endyoffsetref);
                            ps_InsAFH.setObject(34, endzoffset);
                            ps_InsAFH.setObject(35, endzoffsetref);
                            setNextAFHistorySequence();
                            ps_InsAFH.setInt(36, assetfeaturehistId);
                            ps_InsAFH.setTimestamp(37, removedTS);
                            ps_InsAFH.executeUpdate();
                        }
                    }
                    // Recursing after each key works through newly queued ids depth first. On
                    // return, the enumeration carries on with the keys that are left, and the null
                    // check above skips those already removed.
                    if(!rolling.isEmpty())
                        recalibrationForAssetFeature(rolling);
                }
            }
        }
        catch(SQLException e)
        {
            Object params[] = {
                (new Integer(e.getErrorCode())).toString()
            };
            // An SQL error at any level surfaces as a system exception with the vendor code and
            // passes up through the outer calls to doLinearRecalibration, which closes the
            // statements.
            throw new MXSystemException("system", "sql", params, e);
        }
        catch(RemoteException re)
        {
            throw re;
        }
        finally
        {
            System.out.println("done with AF");
        }
    }

    /**
     * Shifts one dependent table's rows that refer to updAFID by this feature's deltas, choosing
     * the both, start or end form the way the feature updates do. It needs pstmts to exist, which
     * doLinearRecalibration ensures by preparing the feature statements first.
     */
    private void updateOtherObjects(int updAFID, boolean updStartMeasure, boolean updEndMeasure, String recalObj)
        throws MXException, RemoteException
    {
        Connection con = null;
        PreparedStatement ps_UpdBoth = null;
        PreparedStatement ps_UpdStart = null;
        PreparedStatement ps_UpdEnd = null;
        try
        {
            // A connection is taken by the user's key for any preparing needed, and it is freed by
            // that key in finally.
            con = getMboServer().getDBConnection(getUserInfo().getConnectionKey());
            // The statements for this table are prepared once a run, unless doLinearRecalibration
            // already did, and it closes them.
            if(!pstmts.containsKey("uBOTH" + recalObj.toUpperCase()))
                prepareOtherLinearRecalibrationStatements(con, recalObj);
            // Example: updStartMeasure alone on pm runs uSTARTPM, which adds the start and
            // start-base deltas to rows whose startassetfeatureid is updAFID.
            if(updStartMeasure && updEndMeasure)
            {
                ps_UpdBoth = (PreparedStatement)pstmts.get("uBOTH" + recalObj.toUpperCase());
                ps_UpdBoth.setDouble(1, recalStartMeasureDelta);
                ps_UpdBoth.setDouble(2, recalStartBaseMeasureDelta);
                ps_UpdBoth.setDouble(3, recalEndMeasureDelta);
                ps_UpdBoth.setDouble(4, recalEndBaseMeasureDelta);
                ps_UpdBoth.setInt(5, updAFID);
                ps_UpdBoth.setInt(6, updAFID);
                ps_UpdBoth.executeUpdate();
            } else
            if(updStartMeasure)
            {
                ps_UpdStart = (PreparedStatement)pstmts.get("uSTART" + recalObj.toUpperCase());
                ps_UpdStart.setDouble(1, recalStartMeasureDelta);
                ps_UpdStart.setDouble(2, recalStartBaseMeasureDelta);
                ps_UpdStart.setInt(3, updAFID);
                ps_UpdStart.executeUpdate();
            } else
            if(updEndMeasure)
            {
                ps_UpdEnd = (PreparedStatement)pstmts.get("uEND" + recalObj.toUpperCase());
                ps_UpdEnd.setDouble(1, recalEndMeasureDelta);
                ps_UpdEnd.setDouble(2, recalEndBaseMeasureDelta);
                ps_UpdEnd.setInt(3, updAFID);
                ps_UpdEnd.executeUpdate();
            }
        }
        catch(SQLException e)
        {
            Object params[] = {
                (new Integer(e.getErrorCode())).toString()
            };
            throw new MXSystemException("system", "sql", params, e);
        }
        finally
        {
            // Freed only if a connection was obtained, so a failure inside getDBConnection frees
            // nothing.
            if(con != null)
                getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
        }
    }

    private double getOffsetValuesForMeasures(String measureUnitId, String offsetMeasureUnitId, MboRemote thisMbo, double measureoffsetVal, double offestvalue)
        throws MXException, RemoteException
    {
        MeasurementServiceRemote invService = (MeasurementServiceRemote)MXServer.getMXServer().lookup("MEASUREMENT");
        double conversion = invService.getConversionFactor(thisMbo.getUserInfo(), offsetMeasureUnitId, measureUnitId);
        if(conversion > 0.0D)
            measureoffsetVal = conversion * offestvalue;
        return measureoffsetVal;
    }

    /**
     * Converts a value from the measure unit to the base unit using the measurement service's
     * factor. It is applied to deltas, which scale the same way as measures do. The value comes
     * back unchanged when either unit is empty, the units are the same, or the factor is not
     * positive. Example: a factor of 2 turns a delta of 3 into 6.
     */
    private double getBaseMeasureValuesForMeasures(String measureUnitId, String baseMeasureUnitId, MboRemote thisMbo, double baseMeasure)
        throws MXException, RemoteException
    {
        if(!measureUnitId.equals("") && !baseMeasureUnitId.equals("") && !measureUnitId.equals(baseMeasureUnitId))
        {
            MeasurementServiceRemote invService = (MeasurementServiceRemote)MXServer.getMXServer().lookup("MEASUREMENT");
            double conversion = invService.getConversionFactor(thisMbo.getUserInfo(), measureUnitId, baseMeasureUnitId);
            if(conversion > 0.0D)
                baseMeasure = conversion * baseMeasure;
        }
        return baseMeasure;
    }
}
