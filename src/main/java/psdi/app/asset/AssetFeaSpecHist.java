/*
 * Builds one history row for an asset feature specification. When the owner is an
 * AssetFeatureSpec, add() copies that owner's identifying, value and linear-referencing attributes
 * onto the new row, so the row keeps a snapshot of the spec. It then stamps createddate with the
 * server date whatever the owner is.
 */
package psdi.app.asset;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.server.AppService;
import psdi.util.MXException;

public class AssetFeaSpecHist extends Mbo implements AssetFeaSpecHistRemote {
	private static final long serialVersionUID = 3259597696942182079L;

	public AssetFeaSpecHist(MboSet ms) throws java.rmi.RemoteException {
		super(ms);
	}

	/**
	 * Runs once for a new history row; it does not call super.add(). Every copy uses the same
	 * access flags, so owner values land on the row even where a field would otherwise be
	 * protected.
	 */
	public void add() throws MXException, RemoteException {
		
		MboRemote owner = getOwner();
		// With no owner, or an owner of another type, no attributes are copied and only
		// createddate is set below.
		if (owner != null && owner instanceof AssetFeatureSpec) {
			setValue("assetnum", owner.getString("assetnum"),
					11L);
			setValue("feature", owner.getString("feature"),
					11L);
			setValue("classspecid", owner.getString("classspecid"),
					11L);
			setValue("startassetfeatureid",
					owner.getString("startassetfeatureid"),
					11L);
			setValue("endassetfeatureid", owner.getString("endassetfeatureid"),
					11L);
			setValue("classspecid", owner.getString("classspecid"),
					11L);
			setValue("assetfeaturespecid",
					owner.getString("assetfeaturespecid"),
					11L);
			setValue("tablevalue", owner.getString("tablevalue"),
					11L);
			setValue("linkedtoattribute",
					owner.getString("linkedtoattribute"),
					11L);
			setValue("linkedtosection", owner.getString("linkedtosection"),
					11L);
			// displaysequence is copied as an int and mandatory as a boolean; the other values go
			// through getString, including the numeric measures and offsets.
			setValue("displaysequence", owner.getInt("displaysequence"),
					11L);
			setValue("mandatory", owner.getBoolean("mandatory"),
					11L);
			setValue("orgid", owner.getString("orgid"),
					11L);
			setValue("siteid", owner.getString("siteid"),
					11L);
			setValue("assetfeatureid", owner.getString("assetfeatureid"),
					11L);
			
			setValue("basemeasureunitid",
					owner.getString("basemeasureunitid"),
					11L);
			setValue("startmeasureunitid",
					owner.getString("startmeasureunitid"),
					11L);
			setValue("endmeasureunitid",
					owner.getString("endmeasureunitid"),
					11L);
			setValue("startoffsetunitid",
					owner.getString("startoffsetunitid"),
					11L);
			setValue("endoffsetunitid",
					owner.getString("endoffsetunitid"),
					11L);
			setValue("startmeasure", 
					owner.getString("startmeasure"),
					11L);
			setValue("endmeasure", 
					owner.getString("endmeasure"),
					11L);
			setValue("startoffset", 
					owner.getString("startoffset"),
					11L);
			setValue("endoffset", 
					owner.getString("endoffset"),
					11L);
			setValue("endbasemeasure", 
					owner.getString("endbasemeasure"),
					11L);
			setValue("startbasemeasure", 
					owner.getString("startbasemeasure"),
					11L);
			setValue("startyoffset", 
					owner.getString("startyoffset"),
					11L);
			setValue("endyoffset", 
					owner.getString("endyoffset"),
					11L);
			setValue("startzoffset",
					owner.getString("startzoffset"),
					11L);
			setValue("endzoffset", 
					owner.getString("endzoffset"),
					11L);
			setValue("startyoffsetref", 
					owner.getString("startyoffsetref"),
					11L);
			setValue("endyoffsetref", 
					owner.getString("endyoffsetref"),
					11L);
			setValue("startzoffsetref", 
					owner.getString("startzoffsetref"),
					11L);
			setValue("endzoffsetref", 
					owner.getString("endzoffsetref"),
					11L);
		}
		
		// The server's date is used rather than the local clock, so history timestamps follow the
		// application server.
		Date systemDate = ((AppService)getMboServer()).getMXServer().getDate();
		setValue("createddate", systemDate,
			11L);
	}

}
