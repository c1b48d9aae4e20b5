/*
 * Supplies and checks the start feature label of an asset feature. Validation runs only the
 * feature's reference-point check, and only when a label is entered. The lookup list has two
 * sources. It offers features whose measure range overlaps the owning asset's from/to measures. It
 * also offers shared linear features of other assets that an equal-measure relation links to this
 * asset within that range.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class FldAssetFeatureStartFeatureLabel extends FldStartFeatureLabel
{
	public FldAssetFeatureStartFeatureLabel(MboValue mbo)
	{
		super(mbo);
	}

	public void validate() throws MXException, RemoteException 
	{
		if (!this.getMboValue().isNull())
		   	((AssetFeature)this.getMboValue().getMbo()).checkReferencePoint();
	}
				
	public MboSetRemote getList() throws MXException, RemoteException 
	{
		MboRemote thisAF = this.getMboValue().getMbo();
		MboRemote owningAsset = thisAF.getOwner();
		
		// The four range tests match a feature that starts inside, ends inside, spans, or spans in
		// reverse the range :1 to :2. With 0 to 100, features 90–120 and -10–200 match, but
		// 120–150 does not. Because AND binds tighter than OR, the id exclusion covers only the
		// first group.
		String startAFLabelWhere = 
			"assetfeatureid!=:assetfeatureid and (" + 
                        "  (startmeasure >= :1 and startmeasure <= :2) or " + 
                        "(endmeasure >= :1 and endmeasure <= :2) or " + 
					    "(startmeasure <= :1 and endmeasure >= :2) or " +
					    "(startmeasure >= :2 and endmeasure <= :1)" +
			") " +
			"or exists" +
			"(select 1 from assetfeature af where shared=1 and islinearref=1 and siteid=:siteid  and assetnum!=:assetnum " +
			"and af.assetfeatureid=assetfeature.assetfeatureid and " +
			"exists (select 1 from assetlocrelation alr where " +
			"alr.siteid=:siteid and alr.sourcestartmeasure=alr.targetstartmeasure and " +
			"alr.sourceendmeasure=alr.targetendmeasure and " +
			"(alr.sourceassetnum=af.assetnum and alr.targetassetnum=:assetnum or " +
			"alr.targetassetnum=af.assetnum and alr.sourceassetnum=:assetnum) and " +
			"(((alr.sourcestartmeasure <= af.startmeasure and alr.sourceendmeasure >= af.startmeasure) or " +
			"(alr.sourcestartmeasure <= af.endmeasure and alr.sourceendmeasure >= af.endmeasure) or " +
			"(alr.sourcestartmeasure >= af.startmeasure and alr.sourceendmeasure <= af.endmeasure) or " +
			"(alr.sourcestartmeasure >= af.endmeasure and alr.sourceendmeasure <= af.startmeasure)) " +
			"and ((af.startmeasure >= :1 and af.startmeasure <= :2) or " +
                        "(af.endmeasure >= :1 and af.endmeasure <= :2) or " +
                        "(af.startmeasure <= :1 and af.endmeasure >= :2) or " +
                        "(af.startmeasure >= :2 and af.endmeasure <= :1)" +
                        ")))" +
                        ")";
		
		String startLabelWhere = getListCriteria();

		if (!startLabelWhere.equals(""))
		{
			// The parentheses are needed because the built clause has a top-level OR that would
			// otherwise escape the extra criteria.
			startAFLabelWhere = "(" + startLabelWhere + ") and (" + startAFLabelWhere + ")";
		}
		
	    SqlFormat sqf = null;

		sqf = new SqlFormat(thisAF, startAFLabelWhere);
		// The numbered bounds come from the owning asset. The named binds :assetfeatureid, :siteid
		// and :assetnum are filled from this feature record.
		sqf.setDouble(1, owningAsset.getDouble("frommeasure"));
		sqf.setDouble(2, owningAsset.getDouble("tomeasure"));
		
		return getMboValue().getMbo().getMboSet("$af_" + "startLABEL", "ASSETFEATURE"
													   , sqf.format());
	}
}
