/*
 * Lets a work management record pick the ending asset feature of its linear asset. The picker
 * lists, searches and checks only features that lie within the linear asset's measure range. The
 * linear asset comes from the first record of the LINEARASSET relationship, and its assetnum,
 * siteid, frommeasure and tomeasure are bound into a query with two branches joined by union all.
 * The first branch finds the asset's own linear reference features. The second finds shared
 * features of other assets that are linked to it through assetlocrelation rows with matching
 * source and target measures. smartFind filters this query by label prefix, validate by the chosen
 * feature id, and getList returns the whole set.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Work management application - LA - ending asset feature (endassetfeatureid)
 */

public class FldWorkManagementEndFeatureLabel extends FldEndFeatureLabel
{

	/**
	 * Constructor
	 * 
	 * @param mbv
	 */
	public FldWorkManagementEndFeatureLabel(MboValue mbv)
	{
		super(mbv);
	}

	/**
	 * smartFind - return a smartfind
	 * 
	 * @param startWith Label prefix the asset features are searched with.
	 * @param useWildCards
	 * @return the asset features of the linear asset whose label starts with the given value.
	 */
	@Override
	public MboSetRemote smartFind(String startWith, boolean useWildCards) throws MXException, RemoteException
	{
		// With no prefix there is no label to filter on, so the inherited lookup handles the
		// search unchanged.
		if (startWith == null)
		{
			// bail out
			return super.smartFind(startWith, useWildCards);
		}

		// The "$dummy" set is used only so the QBE handling can turn the typed prefix into a label
		// pattern: for example, "km" is set as "KM%" and read back through getQbe.
		MboSetRemote tempMboSet = this.getMboValue().getMbo().getMboSet("$dummy", "ASSETFEATURE");
		tempMboSet.setQbe("label", startWith.toUpperCase() + "%");
		String smartFindQBE = tempMboSet.getQbe("label");

		// if no label condition is available, use the default feature query
		String workMgtAssetFeaturesSmartFindSQL = "assetfeatureid=:5 and assetnum=:1 and siteid=:2 and islinearref=1 and ((startmeasure >= :3 and startmeasure <= :4) or (endmeasure >= :3 and endmeasure <= :4) or (startmeasure <= :3 and endmeasure >= :4) or (startmeasure >= :4 and endmeasure <= :3)) union all (select * from assetfeature af where assetfeatureid=:5 and shared=1 and siteid=:2  and assetnum!=:1 and exists (select 1 from assetlocrelation alr where alr.siteid=:2 and alr.sourcestartmeasure=alr.targetstartmeasure and alr.sourceendmeasure=alr.targetendmeasure and (alr.sourceassetnum=af.assetnum and alr.targetassetnum=:1 or alr.targetassetnum=af.assetnum and alr.sourceassetnum=:1) and (((alr.sourcestartmeasure <= af.startmeasure and alr.sourceendmeasure >= af.startmeasure) or (alr.sourcestartmeasure <= af.endmeasure and alr.sourceendmeasure >= af.endmeasure) or (alr.sourcestartmeasure >= af.startmeasure and alr.sourceendmeasure <= af.endmeasure) or (alr.sourcestartmeasure >= af.endmeasure and alr.sourceendmeasure <= af.startmeasure)) and ((af.startmeasure >= :3 and af.startmeasure <= :4) or (af.endmeasure >= :3 and af.endmeasure <= :4) or (af.startmeasure <= :3 and af.endmeasure >= :4) or (af.startmeasure >= :4 and af.endmeasure <= :3)))))";
		// When getQbe yields an empty or null pattern, the preset query is kept.
		if (smartFindQBE != null && smartFindQBE.length() > 0)
		{
			// getSQLString is applied before the pattern is placed between single quotes in the
			// like clause.
			smartFindQBE = SqlFormat.getSQLString(smartFindQBE);
			// Comparing upper(label) against the upper-cased prefix makes the match ignore the
			// case of stored labels.
			String finalSQL = "upper(" + "label" + ") like '" + smartFindQBE + "'";

			// The text starts without a select because it is passed as the where clause of an
			// ASSETFEATURE set. The union all branch is therefore appended as a full parenthesised
			// select, and the label condition is repeated in both branches.
			StringBuffer sb = new StringBuffer();
			sb.append(finalSQL);

			sb.append(" and assetnum=:1 and siteid=:2 and islinearref=1 and ");
			sb.append("(");
			// These four alternatives test whether the feature overlaps the range from :3 to :4,
			// including reversed features. With range 10 to 20, a feature from 5 to 12 matches on
			// its end, one from 5 to 25 matches by spanning the range, and one from 25 to 3
			// matches the reversed last case.
			sb.append("(startmeasure >= :3 and startmeasure <= :4) or ");
			sb.append("(endmeasure >= :3 and endmeasure <= :4) or ");
			sb.append("(startmeasure <= :3 and endmeasure >= :4) or ");
			sb.append("(startmeasure >= :4 and endmeasure <= :3)");
			sb.append(") ");
			sb.append("union all ");
			sb.append("(");
			sb.append("select * from assetfeature af where ");
			sb.append(finalSQL);
			// Only shared features of other assets at the same site qualify, so the asset's own
			// features come solely from the first branch.
			sb.append(" and shared=1 and siteid=:2  and assetnum!=:1 and exists ");
			sb.append("(select 1 from assetlocrelation alr where alr.siteid=:2 and ");
			// A relation counts only when its source and target measures are identical, and it may
			// link the two assets in either direction.
			sb.append("alr.sourcestartmeasure=alr.targetstartmeasure and alr.sourceendmeasure=alr.targetendmeasure and ");
			sb.append("(alr.sourceassetnum=af.assetnum and alr.targetassetnum=:1 or ");
			sb.append("alr.targetassetnum=af.assetnum and alr.sourceassetnum=:1) and ");

			sb.append("(");
			// The relation's source segment must overlap the feature, using the same four overlap
			// cases as for the linear asset range.
			sb.append("((alr.sourcestartmeasure <= af.startmeasure and alr.sourceendmeasure >= af.startmeasure) or ");
			sb.append("(alr.sourcestartmeasure <= af.endmeasure and alr.sourceendmeasure >= af.endmeasure) or ");
			sb.append("(alr.sourcestartmeasure >= af.startmeasure and alr.sourceendmeasure <= af.endmeasure) or ");
			sb.append("(alr.sourcestartmeasure >= af.endmeasure and alr.sourceendmeasure <= af.startmeasure)");
			sb.append(") and ");

			// The shared feature must also overlap the linear asset's own range.
			sb.append("((af.startmeasure >= :3 and af.startmeasure <= :4) or ");
			sb.append("(af.endmeasure >= :3 and af.endmeasure <= :4) or ");
			sb.append("(af.startmeasure <= :3 and af.endmeasure >= :4) or ");
			sb.append("(af.startmeasure >= :4 and af.endmeasure <= :3))");

			sb.append("))");

			sb.append(")");

			workMgtAssetFeaturesSmartFindSQL = sb.toString();
		}

		// This requires the LINEARASSET relationship to return at least one record; only its first
		// record supplies the asset and range.
		MboRemote mbo = this.getMboValue().getMbo().getMboSet("LINEARASSET").getMbo(0);

		double fromMeasure = mbo.getDouble("frommeasure");
		double toMeasure = mbo.getDouble("tomeasure");
		String assetnum = mbo.getString("assetnum");
		String siteid = mbo.getString("siteid");

		// include shared features of related assets as well.
		SqlFormat sqf = new SqlFormat(mbo.getUserInfo(), workMgtAssetFeaturesSmartFindSQL);
		// Each placeholder can appear many times in the text, and every occurrence receives the
		// same bound value.
		sqf.setObject(1, "ASSET", "ASSETNUM", assetnum);
		sqf.setObject(2, "ASSET", "SITEID", siteid);
		sqf.setDouble(3, fromMeasure);
		sqf.setDouble(4, toMeasure);

		// The formatted query becomes the where clause of a new ASSETFEATURE set, which is
		// returned as the lookup result.
		MboSetRemote afSet = this.getMboValue().getMbo().getMboSet("$workmgtAssetFeatureSmartFill", "ASSETFEATURE", sqf.format());

		return afSet;
	}

	/**
	 * validate - check that the feature belongs to the linear asset's measure range
	 */
	@Override
	public void validate() throws MXException, RemoteException
	{
		// The second part of the query includes shared features of related linear assets.
		MboRemote mbo = this.getMboValue().getMbo().getMboSet("LINEARASSET").getMbo(0);

		double fromMeasure = mbo.getDouble("frommeasure");
		double toMeasure = mbo.getDouble("tomeasure");
		String assetnum = mbo.getString("assetnum");
		String siteid = mbo.getString("siteid");
		// The selected feature id is read from endassetfeatureid and bound to :5, so each branch
		// can return only that one feature.
		int endassetfeatureid = this.getMboValue("endassetfeatureid").getInt();

		String workMgtAssetFeaturesSQL = "assetfeatureid=:5 and assetnum=:1 and siteid=:2 and islinearref=1 and ((startmeasure >= :3 and startmeasure <= :4) or (endmeasure >= :3 and endmeasure <= :4) or (startmeasure <= :3 and endmeasure >= :4) or (startmeasure >= :4 and endmeasure <= :3)) union all (select * from assetfeature af where assetfeatureid=:5 and shared=1 and siteid=:2  and assetnum!=:1 and exists (select 1 from assetlocrelation alr where alr.siteid=:2 and alr.sourcestartmeasure=alr.targetstartmeasure and alr.sourceendmeasure=alr.targetendmeasure and (alr.sourceassetnum=af.assetnum and alr.targetassetnum=:1 or alr.targetassetnum=af.assetnum and alr.sourceassetnum=:1) and (((alr.sourcestartmeasure <= af.startmeasure and alr.sourceendmeasure >= af.startmeasure) or (alr.sourcestartmeasure <= af.endmeasure and alr.sourceendmeasure >= af.endmeasure) or (alr.sourcestartmeasure >= af.startmeasure and alr.sourceendmeasure <= af.endmeasure) or (alr.sourcestartmeasure >= af.endmeasure and alr.sourceendmeasure <= af.startmeasure)) and ((af.startmeasure >= :3 and af.startmeasure <= :4) or (af.endmeasure >= :3 and af.endmeasure <= :4) or (af.startmeasure <= :3 and af.endmeasure >= :4) or (af.startmeasure >= :4 and af.endmeasure <= :3)))))";
		
		SqlFormat sqf = new SqlFormat(mbo.getUserInfo(), workMgtAssetFeaturesSQL);
		sqf.setObject(1, "ASSET", "ASSETNUM", assetnum);
		sqf.setObject(2, "ASSET", "SITEID", siteid);
		sqf.setDouble(3, fromMeasure);
		sqf.setDouble(4, toMeasure);
		sqf.setInt(5, endassetfeatureid);

		MboSetRemote afSet = this.getMboValue().getMbo().getMboSet("$workmgtEndAssetFeature", "ASSETFEATURE", sqf.format());

		// No matching row means the chosen feature is neither on the asset within range nor a
		// qualifying shared feature, so the value is rejected with asset/invalidfeatureforasset.
		if (afSet.isEmpty())
		{
			throw new MXApplicationException("asset", "invalidfeatureforasset");
		}
	}

	/**
	 * getList - return a new list of values to be shown in the drop-down.
	 * 
	 * @return A MboSet with the asset features of the linear asset.
	 */
	@Override
	public MboSetRemote getList() throws MXException, RemoteException
	{
		MboSetRemote afSet = null;

		MboRemote mbo = this.getMboValue().getMbo().getMboSet("LINEARASSET").getMbo(0);

		int dbType = MXServer.getMXServer().getMaximoDD().getDBPlatform();

		// Only when the data dictionary reports platform code 1 is the list built here. That query
		// wraps both branches in an assetfeatureid in (...) subquery rather than appending a union
		// all select to the where clause.
		if (dbType == 1)
		{
			double fromMeasure = mbo.getDouble("frommeasure");
			double toMeasure = mbo.getDouble("tomeasure");
			String assetnum = mbo.getString("assetnum");
			String siteid = mbo.getString("siteid");

			// include shared features of related assets as well.
			String workMgtAssetFeaturesSQL = "assetfeatureid in ((select assetfeatureid from assetfeature where (assetnum=:1 and siteid=:2 and islinearref=1 and ((startmeasure >= :3 and startmeasure <= :4) or (endmeasure >= :3 and endmeasure <= :4) or (startmeasure <= :3 and endmeasure >= :4) or (startmeasure >= :4 and endmeasure <= :3)))) union all ((select assetfeatureid from assetfeature af where shared=1 and siteid=:2  and assetnum!=:1 and exists (select 1 from assetlocrelation alr where alr.siteid=:2 and alr.sourcestartmeasure=alr.targetstartmeasure and alr.sourceendmeasure=alr.targetendmeasure and (alr.sourceassetnum=af.assetnum and alr.targetassetnum=:1 or alr.targetassetnum=af.assetnum and alr.sourceassetnum=:1) and (((alr.sourcestartmeasure <= af.startmeasure and alr.sourceendmeasure >= af.startmeasure) or (alr.sourcestartmeasure <= af.endmeasure and alr.sourceendmeasure >= af.endmeasure) or (alr.sourcestartmeasure >= af.startmeasure and alr.sourceendmeasure <= af.endmeasure) or (alr.sourcestartmeasure >= af.endmeasure and alr.sourceendmeasure <= af.startmeasure)) and ((af.startmeasure >= :3 and af.startmeasure <= :4) or (af.endmeasure >= :3 and af.endmeasure <= :4) or (af.startmeasure <= :3 and af.endmeasure >= :4) or (af.startmeasure >= :4 and af.endmeasure <= :3)))))))";

			// Binds the same four values as smartFind. This query has no :5, so no single feature
			// is picked out.
			SqlFormat sqf = new SqlFormat(mbo.getUserInfo(), workMgtAssetFeaturesSQL);
			sqf.setObject(1, "ASSET", "ASSETNUM", assetnum);
			sqf.setObject(2, "ASSET", "SITEID", siteid);
			sqf.setDouble(3, fromMeasure);
			sqf.setDouble(4, toMeasure);

			afSet = this.getMboValue().getMbo().getMboSet("$workmgtStartAssetFeature2", "ASSETFEATURE", sqf.format());
		}
		else
		{
			// Other platforms take the list from the ASSETFEATURES_UNIONALL relationship of the
			// linear asset record.
			afSet = mbo.getMboSet("ASSETFEATURES_UNIONALL");
		}

		return afSet;
	}

}
