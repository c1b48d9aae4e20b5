/*
 * Lets a work management record pick the starting asset feature of its linear asset. The picker
 * lists, searches and checks only features that lie within the linear asset's measure range. The
 * first LINEARASSET record supplies assetnum, siteid, frommeasure and tomeasure, which are bound
 * into a two-branch union all query. One branch covers the asset's own linear reference features,
 * and the other covers shared features of assets linked through assetlocrelation rows with equal
 * source and target measures. smartFind narrows the query by label prefix, validate by
 * startassetfeatureid, and getList returns it unfiltered.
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
 * Work management application - LA - starting asset feature (startassetfeatureid)
 */

public class FldWorkManagementStartFeatureLabel extends FldStartFeatureLabel
{

	/**
	 * Constructor
	 * 
	 * @param mbv
	 */
	public FldWorkManagementStartFeatureLabel(MboValue mbv)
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
		// A null prefix leaves nothing to filter by label, so the inherited search is used as is.
		if (startWith == null)
		{
			return super.smartFind(startWith, useWildCards);
		}

		// A throwaway "$dummy" set converts the prefix into a QBE pattern: for example, "pole" is
		// set as "POLE%" and read back through getQbe.
		MboSetRemote tempMboSet = this.getMboValue().getMbo().getMboSet("$dummy", "ASSETFEATURE");
		tempMboSet.setQbe("label", startWith.toUpperCase() + "%");
		String smartFindQBE = tempMboSet.getQbe("label");

		String workMgtAssetFeaturesSmartFindSQL = "assetfeatureid=:5 and assetnum=:1 and siteid=:2 and islinearref=1 and ((startmeasure >= :3 and startmeasure <= :4) or (endmeasure >= :3 and endmeasure <= :4) or (startmeasure <= :3 and endmeasure >= :4) or (startmeasure >= :4 and endmeasure <= :3)) union all (select * from assetfeature af where assetfeatureid=:5 and shared=1 and siteid=:2  and assetnum!=:1 and exists (select 1 from assetlocrelation alr where alr.siteid=:2 and alr.sourcestartmeasure=alr.targetstartmeasure and alr.sourceendmeasure=alr.targetendmeasure and (alr.sourceassetnum=af.assetnum and alr.targetassetnum=:1 or alr.targetassetnum=af.assetnum and alr.sourceassetnum=:1) and (((alr.sourcestartmeasure <= af.startmeasure and alr.sourceendmeasure >= af.startmeasure) or (alr.sourcestartmeasure <= af.endmeasure and alr.sourceendmeasure >= af.endmeasure) or (alr.sourcestartmeasure >= af.startmeasure and alr.sourceendmeasure <= af.endmeasure) or (alr.sourcestartmeasure >= af.endmeasure and alr.sourceendmeasure <= af.startmeasure)) and ((af.startmeasure >= :3 and af.startmeasure <= :4) or (af.endmeasure >= :3 and af.endmeasure <= :4) or (af.startmeasure <= :3 and af.endmeasure >= :4) or (af.startmeasure >= :4 and af.endmeasure <= :3)))))";
		// An empty or null pattern keeps the preset query text.
		if (smartFindQBE != null && smartFindQBE.length() > 0)
		{
			// getSQLString is applied before the pattern is embedded between single quotes.
			smartFindQBE = SqlFormat.getSQLString(smartFindQBE);
			// The label is upper-cased in SQL to match the upper-cased prefix regardless of stored
			// case.
			String finalSQL = "upper(" + "label" + ") like '" + smartFindQBE + "'";

			StringBuffer sb = new StringBuffer();
			// The label condition opens the where clause and is repeated in the parenthesised
			// union all select, so both branches filter by label.
			sb.append(finalSQL);

			sb.append(" and assetnum=:1 and siteid=:2 and islinearref=1 and ");
			sb.append("(");
			// Overlap with the range from :3 to :4 is accepted in four ways. With range 100 to
			// 200: a start of 150, an end of 150, a span from 50 to 250, or a reversed feature
			// from 250 to 50.
			sb.append("(startmeasure >= :3 and startmeasure <= :4) or ");
			sb.append("(endmeasure >= :3 and endmeasure <= :4) or ");
			sb.append("(startmeasure <= :3 and endmeasure >= :4) or ");
			sb.append("(startmeasure >= :4 and endmeasure <= :3)");
			sb.append(") ");
			sb.append("union all ");
			sb.append("(");
			sb.append("select * from assetfeature af where ");
			sb.append(finalSQL);
			// The second branch takes only shared features at the same site that belong to a
			// different asset.
			sb.append(" and shared=1 and siteid=:2  and assetnum!=:1 and exists ");
			sb.append("(select 1 from assetlocrelation alr where alr.siteid=:2 and ");
			// Qualifying relations have identical source and target measures and may run from
			// either asset to the other.
			sb.append("alr.sourcestartmeasure=alr.targetstartmeasure and alr.sourceendmeasure=alr.targetendmeasure and ");
			sb.append("(alr.sourceassetnum=af.assetnum and alr.targetassetnum=:1 or ");
			sb.append("alr.targetassetnum=af.assetnum and alr.sourceassetnum=:1) and ");

			sb.append("(");
			// The relation's source segment must overlap the feature in one of four ways.
			sb.append("((alr.sourcestartmeasure <= af.startmeasure and alr.sourceendmeasure >= af.startmeasure) or ");
			sb.append("(alr.sourcestartmeasure <= af.endmeasure and alr.sourceendmeasure >= af.endmeasure) or ");
			sb.append("(alr.sourcestartmeasure >= af.startmeasure and alr.sourceendmeasure <= af.endmeasure) or ");
			sb.append("(alr.sourcestartmeasure >= af.endmeasure and alr.sourceendmeasure <= af.startmeasure)");
			sb.append(") and ");

			// The feature must also overlap the linear asset's range.
			sb.append("((af.startmeasure >= :3 and af.startmeasure <= :4) or ");
			sb.append("(af.endmeasure >= :3 and af.endmeasure <= :4) or ");
			sb.append("(af.startmeasure <= :3 and af.endmeasure >= :4) or ");
			sb.append("(af.startmeasure >= :4 and af.endmeasure <= :3))");

			sb.append("))");

			sb.append(")");

			workMgtAssetFeaturesSmartFindSQL = sb.toString();
		}

		// This depends on LINEARASSET returning at least one record; only the first is read.
		MboRemote mbo = this.getMboValue().getMbo().getMboSet("LINEARASSET").getMbo(0);

		double fromMeasure = mbo.getDouble("frommeasure");
		double toMeasure = mbo.getDouble("tomeasure");
		String assetnum = mbo.getString("assetnum");
		String siteid = mbo.getString("siteid");

		// Every repeated placeholder receives the single value bound to its number.
		SqlFormat sqf = new SqlFormat(mbo.getUserInfo(), workMgtAssetFeaturesSmartFindSQL);
		sqf.setObject(1, "ASSET", "ASSETNUM", assetnum);
		sqf.setObject(2, "ASSET", "SITEID", siteid);
		sqf.setDouble(3, fromMeasure);
		sqf.setDouble(4, toMeasure);

		// The formatted text is the where clause of a new ASSETFEATURE set, returned as the lookup
		// list.
		MboSetRemote afSet = this.getMboValue().getMbo().getMboSet("$workmgtAssetFeatureSmartFill", "ASSETFEATURE", sqf.format());

		return afSet;
	}

	/**
	 * validate - check that the feature belongs to the linear asset's measure range
	 */
	@Override
	public void validate() throws MXException, RemoteException
	{
		MboRemote mbo = this.getMboValue().getMbo().getMboSet("LINEARASSET").getMbo(0);

		double fromMeasure = mbo.getDouble("frommeasure");
		double toMeasure = mbo.getDouble("tomeasure");
		String assetnum = mbo.getString("assetnum");
		String siteid = mbo.getString("siteid");
		// startassetfeatureid is bound to :5, limiting each branch to that one feature.
		int startassetfeatureid = this.getMboValue("startassetfeatureid").getInt();

		String workMgtAssetFeaturesSQL = "assetfeatureid=:5 and assetnum=:1 and siteid=:2 and islinearref=1 and ((startmeasure >= :3 and startmeasure <= :4) or (endmeasure >= :3 and endmeasure <= :4) or (startmeasure <= :3 and endmeasure >= :4) or (startmeasure >= :4 and endmeasure <= :3)) union all (select * from assetfeature af where assetfeatureid=:5 and shared=1 and siteid=:2  and assetnum!=:1 and exists (select 1 from assetlocrelation alr where alr.siteid=:2 and alr.sourcestartmeasure=alr.targetstartmeasure and alr.sourceendmeasure=alr.targetendmeasure and (alr.sourceassetnum=af.assetnum and alr.targetassetnum=:1 or alr.targetassetnum=af.assetnum and alr.sourceassetnum=:1) and (((alr.sourcestartmeasure <= af.startmeasure and alr.sourceendmeasure >= af.startmeasure) or (alr.sourcestartmeasure <= af.endmeasure and alr.sourceendmeasure >= af.endmeasure) or (alr.sourcestartmeasure >= af.startmeasure and alr.sourceendmeasure <= af.endmeasure) or (alr.sourcestartmeasure >= af.endmeasure and alr.sourceendmeasure <= af.startmeasure)) and ((af.startmeasure >= :3 and af.startmeasure <= :4) or (af.endmeasure >= :3 and af.endmeasure <= :4) or (af.startmeasure <= :3 and af.endmeasure >= :4) or (af.startmeasure >= :4 and af.endmeasure <= :3)))))";
		SqlFormat sqf = new SqlFormat(mbo.getUserInfo(), workMgtAssetFeaturesSQL);
		sqf.setObject(1, "ASSET", "ASSETNUM", assetnum);
		sqf.setObject(2, "ASSET", "SITEID", siteid);
		sqf.setDouble(3, fromMeasure);
		sqf.setDouble(4, toMeasure);
		sqf.setInt(5, startassetfeatureid);

		MboSetRemote afSet = this.getMboValue().getMbo().getMboSet("$workmgtStartAssetFeature", "ASSETFEATURE", sqf.format());

		// An empty set means the chosen feature is not valid for this asset and range, so
		// asset/invalidfeatureforasset is raised.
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

		// Platform code 1 from the data dictionary selects an in-subquery form of both branches.
		// All other platforms use a relationship instead.
		if (dbType == 1)
		{
			double fromMeasure = mbo.getDouble("frommeasure");
			double toMeasure = mbo.getDouble("tomeasure");
			String assetnum = mbo.getString("assetnum");
			String siteid = mbo.getString("siteid");

			String workMgtAssetFeaturesSQL = "assetfeatureid in ((select assetfeatureid from assetfeature where (assetnum=:1 and siteid=:2 and islinearref=1 and ((startmeasure >= :3 and startmeasure <= :4) or (endmeasure >= :3 and endmeasure <= :4) or (startmeasure <= :3 and endmeasure >= :4) or (startmeasure >= :4 and endmeasure <= :3)))) union all ((select assetfeatureid from assetfeature af where shared=1 and siteid=:2  and assetnum!=:1 and exists (select 1 from assetlocrelation alr where alr.siteid=:2 and alr.sourcestartmeasure=alr.targetstartmeasure and alr.sourceendmeasure=alr.targetendmeasure and (alr.sourceassetnum=af.assetnum and alr.targetassetnum=:1 or alr.targetassetnum=af.assetnum and alr.sourceassetnum=:1) and (((alr.sourcestartmeasure <= af.startmeasure and alr.sourceendmeasure >= af.startmeasure) or (alr.sourcestartmeasure <= af.endmeasure and alr.sourceendmeasure >= af.endmeasure) or (alr.sourcestartmeasure >= af.startmeasure and alr.sourceendmeasure <= af.endmeasure) or (alr.sourcestartmeasure >= af.endmeasure and alr.sourceendmeasure <= af.startmeasure)) and ((af.startmeasure >= :3 and af.startmeasure <= :4) or (af.endmeasure >= :3 and af.endmeasure <= :4) or (af.startmeasure <= :3 and af.endmeasure >= :4) or (af.startmeasure >= :4 and af.endmeasure <= :3)))))))";

			// Binds only :1 to :4, since the list is not narrowed to one feature.
			SqlFormat sqf = new SqlFormat(mbo.getUserInfo(), workMgtAssetFeaturesSQL);
			sqf.setObject(1, "ASSET", "ASSETNUM", assetnum);
			sqf.setObject(2, "ASSET", "SITEID", siteid);
			sqf.setDouble(3, fromMeasure);
			sqf.setDouble(4, toMeasure);

			afSet = this.getMboValue().getMbo().getMboSet("$workmgtStartAssetFeature2", "ASSETFEATURE", sqf.format());
		}
		else
		{
			// The ASSETFEATURES_UNIONALL relationship of the linear asset record supplies the
			// list.
			afSet = mbo.getMboSet("ASSETFEATURES_UNIONALL");
		}

		return afSet;
	}
}
