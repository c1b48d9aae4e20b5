package psdi.app.workorder;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.StatefulMbo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.app.asset.AssetSetRemote;

/**
 * A work order. Its status (synonym domain WOSTATUS) changes only through changeStatus, and
 * each change leaves a WOSTATUS history row.
 */
public class WO extends StatefulMbo implements WORemote
{
	// whether the user has asked to edit this work order although it is in history
	private boolean editHistory = false;

	public WO(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	public void init() throws MXException
	{
		super.init();
		// Status is read-only to field edits. It moves through changeStatus, which writes the
		// history row.
		setFieldFlag("status", READONLY, true);
	}

	/**
	 * A new work order waits for approval, at the user's insert site.
	 */
	public void add() throws MXException, RemoteException
	{
		super.add();
		// The default synonym of WAPPR is stored, so a site's own label still reads as internal
		// WAPPR.
		setValue("status", getTranslator().toExternalDefaultValue("WOSTATUS", "WAPPR", this), 11L);
		setValue("statusdate", MXServer.getMXServer().getDate(), 11L);
		if (isNull("siteid"))
			setValue("siteid", getInsertSite(), 11L);
		// The org is taken from the site only when the site is found. Otherwise it stays empty.
		if (isNull("orgid") && !isNull("siteid"))
		{
			MboRemote site = getMboSet("$site", "SITE", new SqlFormat(this, "siteid = :siteid").format()).getMbo(0);
			if (site != null)
				setValue("orgid", site.getString("orgid"), 11L);
		}
		// a work order added under another is its child, a task where added as one (WOACTIVITY)
		if (getOwner() instanceof WO)
		{
			setValue("parent", getOwner().getString("wonum"), 11L);
			// A child always takes its parent's site and org, replacing the insert site set above.
			setValue("siteid", getOwner().getString("siteid"), 11L);
			setValue("orgid", getOwner().getString("orgid"), 11L);
			// True only when added through the WOACTIVITY relationship.
			setValue("istask", "WOACTIVITY".equals(getThisMboSet().getRelationName()), 11L);
		}
		// a new work order is numbered after its unique id until the user gives another number
		if (isNull("wonum"))
			setValue("wonum", Long.toString(getUniqueIDValue()), 11L);
		// Set only where no class was given. For example, unique id 1042 gives work order number
		// "1042".
		setNewWOClass();
	}

	/**
	 * A new work order of a class of work's object (WOACTIVITY, WOCHANGE, WORELEASE) is of that
	 * class; any other is a work order.
	 */
	private void setNewWOClass() throws MXException, RemoteException
	{
		if (!isNull("woclass"))
			return;
		// A set with no class of work of its own, or any other set, gives WORKORDER.
		String woclass = getThisMboSet() instanceof WOSet ? ((WOSet) getThisMboSet()).getObjectWOClass() : null;
		setValue("woclass", getTranslator().toExternalDefaultValue("WOCLASS", woclass == null ? "WORKORDER" : woclass, this), 11L);
	}

	protected String getStatusListName()
	{
		return "WOSTATUS";
	}

	protected String getStatusHistoryName()
	{
		return "WOSTATUS";
	}

	/**
	 * Closed and cancelled work orders keep their status; a completed one may only be closed;
	 * work that has started may not be cancelled.
	 */
	protected void canChangeStatus(String fromStatus, String toStatus, long accessModifier)
			throws MXException, RemoteException
	{
		super.canChangeStatus(fromStatus, toStatus, accessModifier);
		// The statuses are compared as internal values. The superclass's checks come first.
		if (fromStatus.equals("CLOSE") || fromStatus.equals("CAN"))
			throw new MXApplicationException("workorder", "WOClosedOrCancelled", new Object[] {getString("wonum")});
		if (fromStatus.equals("COMP") && !toStatus.equals("CLOSE"))
			throw new MXApplicationException("workorder", "WOCompleted", new Object[] {getString("wonum")});
		// Cancelling is allowed only from WAPPR or APPR.
		if (toStatus.equals("CAN") && !(fromStatus.equals("WAPPR") || fromStatus.equals("APPR")))
			throw new MXApplicationException("workorder", "CannotCancelStartedWO", new Object[] {getString("wonum")});
	}

	protected void fillStatusHistory(MboRemote history) throws MXException, RemoteException
	{
		// The history row is keyed to the work order by number and site.
		history.setValue("wonum", getString("wonum"), 11L);
		history.setValue("siteid", getString("siteid"), 11L);
	}

	/**
	 * The work order that this one is a child of, or null.
	 */
	public MboRemote getParentMbo() throws MXException, RemoteException
	{
		if (isNull("parent"))
			return null;
		return getMboSet("PARENT").getMbo(0);
	}

	/**
	 * Whether the work order is in history: closed or cancelled.
	 */
	private boolean isInHistory() throws MXException, RemoteException
	{
		String status = getInternalStatus();
		return "CLOSE".equals(status) || "CAN".equals(status);
	}

	/**
	 * Whether the work order is in history and the user edits it there (editHistory).
	 */
	public boolean isWOInEditHist() throws MXException, RemoteException
	{
		return editHistory && isInHistory();
	}

	/**
	 * Lets the user edit the work order although it is in history; its status still changes
	 * only through changeStatus. A work order not in history cannot be put in edit history.
	 */
	public void editHistory() throws MXException, RemoteException
	{
		if (!isInHistory())
			throw new MXApplicationException("workorder", "WONotInHistory", new Object[] {getString("wonum")});
		editHistory = true;
		setFlag(READONLY, false);
	}

	/**
	 * Each selected asset becomes an asset of the work order's multiple assets (MULTIASSETLOCCI),
	 * once.
	 */
	public void copyAssetsToMultiAsset(AssetSetRemote assets) throws MXException, RemoteException
	{
		MultiAssetLocCISet.copyAssets(getMboSet("MULTIASSETLOCCI"), assets, getString("wonum"), getString("woclass"), getString("siteid"));
	}

	/**
	 * The person group becomes the work order's owner group.
	 */
	public void applyOwnerGroup(String ownerGroup) throws MXException, RemoteException
	{
		setValue("ownergroup", ownerGroup);
	}

	// whether the work order is entered in quick reporting, to be started as it is saved
	private boolean quickReportingMode = false;

	/**
	 * A closed or cancelled work order goes into history. The work orders under it take the new
	 * status where their rules allow it (none goes back to waiting for approval).
	 */
	protected void statusChanged(String fromStatus, String toStatus, Date asOfDate, long accessModifier)
			throws MXException, RemoteException
	{
		super.statusChanged(fromStatus, toStatus, asOfDate, accessModifier);
		// Set on every change: true only for CLOSE or CAN.
		setValue("historyflag", toStatus.equals("CLOSE") || toStatus.equals("CAN"), 11L);
		// WAPPR is never passed down to children.
		if (toStatus.equals("WAPPR"))
			return;
		MboSetRemote children = getMboSet("CHILDREN");
		MboRemote child;
		for (int i = 0; (child = children.getMbo(i)) != null; i++)
		{
			WO wo = (WO) child;
			// Children already at the status are skipped. Children of children follow through
			// their own statusChanged.
			if (wo.getInternalStatus().equals(toStatus))
				continue;
			try
			{
				// The child takes the parent's own status value, not a default synonym. Only
				// MXApplicationException is swallowed; any other failure stops the loop.
				wo.changeStatus(getString("status"), asOfDate, null, accessModifier);
			}
			catch (MXApplicationException e)
			{
				// a child whose rules refuse the status keeps its own
			}
		}
	}

	/**
	 * A work order entered in quick reporting is started as it is first saved.
	 */
	protected void save() throws MXException, RemoteException
	{
		super.save();
		// Only a new work order or a changed parent rewrites the hierarchy. ancestorsOf(parent) is
		// the parent and those above it: A under B under C gives A the path [A, B, C].
		if (toBeAdded() || isModified("parent"))
			writeAncestors(getString("wonum"), ancestorsOf(getString("parent")));
		// Only a new work order still at WAPPR is started.
		if (quickReportingMode && toBeAdded() && getInternalStatus().equals("WAPPR"))
			changeStatus(getTranslator().toExternalDefaultValue("WOSTATUS", "INPRG", this), null, null, 11L);
	}

	public void enterQuickReportingMode() throws MXException, RemoteException
	{
		quickReportingMode = true;
	}

	public boolean isQuickReportingMode() throws MXException, RemoteException
	{
		return quickReportingMode;
	}

	/**
	 * The planned labor, tools and materials (WPLABOR, WPTOOL, WPMATERIAL) of a work order may
	 * not change once it is completed, closed or cancelled, nor while it is in history.
	 */
	public void canEditRelatedSet(String relationName) throws MXException, RemoteException
	{
		String status = getInternalStatus();
		if (getBoolean("historyflag") || status.equals("COMP") || status.equals("CLOSE") || status.equals("CAN"))
			throw new MXApplicationException("workorder", "CannotEditPlans", new Object[] {relationName, getString("wonum"), getString("status")});
	}

	/**
	 * The description of the work order's class of work (message woclass of its internal
	 * class), or the class itself where none is kept.
	 */
	public String getWOClassDescription(WORemote wo) throws MXException, RemoteException
	{
		String woclass = getTranslator().toInternalString("WOCLASS", wo.getString("woclass"), wo);
		psdi.mbo.MaxMessage message = getThisMboSet().getMaxMessage("woclass", woclass);
		// With no message kept, the lowercased internal class is used, such as "change" for
		// CHANGE.
		return message == null ? woclass.toLowerCase() : message.getValue();
	}

	/**
	 * A new work order of the class given, made from this one: it takes its description, asset,
	 * location and site, and names this one as its origin.
	 */
	private MboRemote createFrom(String woclass) throws MXException, RemoteException
	{
		// add() runs this class's add, so the new work order starts at WAPPR. Its class and site
		// are then replaced here.
		MboRemote newWO = getThisMboSet().add();
		newWO.setValue("woclass", getTranslator().toExternalDefaultValue("WOCLASS", woclass, this), 11L);
		newWO.setValue("description", getString("description"), 11L);
		newWO.setValue("assetnum", getString("assetnum"), 11L);
		newWO.setValue("location", getString("location"), 11L);
		newWO.setValue("siteid", getString("siteid"), 11L);
		newWO.setValue("origrecordid", getString("wonum"), 11L);
		newWO.setValue("origrecordclass", getString("woclass"), 11L);
		return newWO;
	}

	public MboRemote createChange() throws MXException, RemoteException
	{
		return createFrom("CHANGE");
	}

	public MboRemote createRelease() throws MXException, RemoteException
	{
		return createFrom("RELEASE");
	}

	/**
	 * Each selected labor craft rate (or planned labor, an assignment) becomes a labor transaction
	 * of the work order, with the labor, craft and skill level of the rate, started now.
	 */
	public void copyLaborToLabTransSet(MboSetRemote laborSet) throws MXException, RemoteException
	{
		MboSetRemote labTrans = getMboSet("LABTRANS");
		Date now = MXServer.getMXServer().getDate();
		// Only the selected rows are copied. With none selected, nothing is added.
		for (Object selected : laborSet.getSelection())
		{
			MboRemote rate = (MboRemote) selected;
			MboRemote trans = labTrans.add();
			trans.setValue("laborcode", rate.getString("laborcode"), 11L);
			trans.setValue("craft", rate.getString("craft"), 11L);
			trans.setValue("skilllevel", rate.getString("skilllevel"), 11L);
			trans.setValue("orgid", rate.getString("orgid"), 11L);
			trans.setValue("startdate", now, 11L);
			// planned labor (an assignment) is reported with its hours and contract
			if (rate instanceof AssignmentRemote)
			{
				trans.setValue("regularhrs", rate.getDouble("laborhrs"), 11L);
				trans.setValue("contractnum", rate.getString("contractnum"), 11L);
			}
		}
	}

	/**
	 * The values edited on one user's row of a set of the work order are applied to every other
	 * user's row of that set; the row's other values and the other rows' own edits are kept.
	 */
	public void applyToAllUser(MboRemote userRow) throws MXException, RemoteException
	{
		MboSet users = (MboSet) userRow.getThisMboSet();
		java.util.List<String> edited = new java.util.ArrayList<String>();
		for (psdi.mbo.MboValueInfo info : java.util.Collections.list(users.getMboSetInfo().getMboValuesInfo()))
		{
			// Only persistent attributes edited on the row are copied. Non-persistent edits stay
			// on it.
			if (info.isPersistent() && userRow.isModified(info.getName()))
				edited.add(info.getName());
		}
		MboRemote other;
		for (int i = 0; (other = users.getMbo(i)) != null; i++)
		{
			// The row itself and rows marked for deletion are left alone.
			if (other == userRow || other.toBeDeleted())
				continue;
			// Values are copied as strings with no access modifier, so each runs the same checks
			// as a user's edit.
			for (String attribute : edited)
				other.setValue(attribute, userRow.getString(attribute));
		}
	}

	/**
	 * The preventive maintenance records (PM) that generated the work order, for their alert as
	 * its status changes from the status given; null when no PM generated it.
	 */
	public MboSetRemote pmAlertStatus(String fromStatus) throws MXException, RemoteException
	{
		// Null also when the status given is the current one, since nothing has changed.
		if (isNull("pmnum") || fromStatus.equals(getInternalStatus()))
			return null;
		SqlFormat sqf = new SqlFormat(this, "pmnum = :pmnum and siteid = :siteid");
		return getMboSet("$pmalert", "PM", sqf.format());
	}

	/**
	 * Calibration is installed where its work order data sheets (PLUSCWODS) are an object.
	 */
	public boolean isCalibrationInstalled() throws MXException, RemoteException
	{
		// The data dictionary gives null for an object it does not define.
		return getMboServer().getMaximoDD().getMboSetInfo("PLUSCWODS") != null;
	}

	/**
	 * Whether a calibration point of the work order's data sheets is out of its tolerance.
	 */
	public boolean isTolWarning() throws MXException, RemoteException
	{
		return !getMboSet("$toloutside", "PLUSCWODSPOINT", "wonum = :wonum and siteid = :siteid and outoftolerance = 1").isEmpty();
	}

	/**
	 * Whether every data sheet that the work order requires is filled in.
	 */
	public boolean checkRequiredDatasheets() throws MXException, RemoteException
	{
		return getMboSet("$dsmissing", "PLUSCWODS", "wonum = :wonum and siteid = :siteid and required = 1 and completed = 0").isEmpty();
	}

	/**
	 * The work order takes the new parent, or none where it is null: a parent of another site,
	 * the work order itself or a work order below it is refused. The hierarchy (WOANCESTOR) follows
	 * as the work order is saved.
	 */
	public void changeWorkOrderParent(MboRemote newParent) throws MXException, RemoteException
	{
		// Clearing the parent leaves the hierarchy to be rewritten as the work order is saved.
		if (newParent == null)
		{
			setValueNull("parent", 11L);
			return;
		}
		if (!newParent.getString("siteid").equals(getString("siteid")))
			throw new MXApplicationException("workorder", "ParentOfOtherSite", new Object[] {newParent.getString("wonum"), getString("wonum")});
		// ancestorsOf uses this work order's parent as it stands in memory, so an unsaved parent
		// change is checked too.
		if (newParent.getString("wonum").equals(getString("wonum")) || ancestorsOf(newParent.getString("wonum")).contains(getString("wonum")))
			throw new MXApplicationException("workorder", "ParentIsDescendant", new Object[] {newParent.getString("wonum"), getString("wonum")});
		setValue("parent", newParent.getString("wonum"), 11L);
	}

	/**
	 * The work order of the number at this one's site and those above it, nearest first, as they
	 * are stored; this work order stands as it is now.
	 */
	private java.util.List<String> ancestorsOf(String wonum) throws MXException, RemoteException
	{
		java.util.List<String> ancestors = new java.util.ArrayList<String>();
		// Stops at an empty or missing parent, or at a number already met, so a loop in stored
		// data ends. A under B under A gives [A, B].
		while (wonum != null && wonum.length() > 0 && !ancestors.contains(wonum))
		{
			ancestors.add(wonum);
			// This work order is read from the record in memory, not from the database.
			if (wonum.equals(getString("wonum")))
				wonum = getString("parent");
			else
			{
				MboRemote wo = workOrder(wonum);
				// A number with no work order at the site ends the chain.
				wonum = wo == null ? null : wo.getString("parent");
			}
		}
		return ancestors;
	}

	private MboRemote workOrder(String wonum) throws MXException, RemoteException
	{
		SqlFormat sqf = new SqlFormat("wonum = :1 and siteid = :2");
		sqf.setString(1, wonum);
		sqf.setString(2, getString("siteid"));
		// A relationship name for each number keeps each lookup in its own set.
		return getMboSet("$wo" + wonum, "WORKORDER", sqf.format()).getMbo(0);
	}

	/**
	 * The hierarchy rows (WOANCESTOR) of the work order and of those below it: each stands under
	 * itself (level 0) and under each work order above it, at its distance.
	 */
	private void writeAncestors(String wonum, java.util.List<String> above) throws MXException, RemoteException
	{
		SqlFormat sqf = new SqlFormat("wonum = :1 and siteid = :2");
		sqf.setString(1, wonum);
		sqf.setString(2, getString("siteid"));
		MboSetRemote rows = getMboSet("$woancestor" + wonum, "WOANCESTOR", sqf.format());
		// Every row of the work order is rewritten, so a changed path leaves no stale levels.
		rows.deleteAll(11L);
		java.util.List<String> path = new java.util.ArrayList<String>();
		path.add(wonum);
		path.addAll(above);
		// The level is the index in the path: [A, B, C] gives A at 0, B at 1 and C at 2.
		for (int level = 0; level < path.size(); level++)
		{
			MboRemote row = rows.add(11L);
			row.setValue("wonum", wonum, 11L);
			row.setValue("ancestor", path.get(level), 11L);
			row.setValue("siteid", getString("siteid"), 11L);
			row.setValue("orgid", getString("orgid"), 11L);
			row.setValue("hierarchylevels", level, 11L);
		}
		// A new work order has no stored children, so only a rewrite goes further down.
		if (toBeAdded() && wonum.equals(getString("wonum")))
			return;
		// This work order is never taken as a child, so a stored row naming one below it as its
		// parent cannot bring it back in.
		sqf = new SqlFormat("parent = :1 and siteid = :2 and wonum != :3");
		sqf.setString(1, wonum);
		sqf.setString(2, getString("siteid"));
		sqf.setString(3, getString("wonum"));
		MboSetRemote children = getMboSet("$wochildren" + wonum, "WORKORDER", sqf.format());
		MboRemote child;
		for (int i = 0; (child = children.getMbo(i)) != null; i++)
		{
			// Each child's path is its parent's path: D under A gets [D, A, B, C]. A child already
			// on the path is skipped so a cycle cannot recurse forever.
			if (!path.contains(child.getString("wonum")))
				writeAncestors(child.getString("wonum"), path);
		}
	}

	/**
	 * The specifications of the asset of the work order's asset row (MULTIASSETLOCCI) go to the
	 * work order's automatic attribute updates of assets.
	 */
	public void copyAssetSpecToAutoAttrUpdateSet(MboSetRemote specSet, MboRemote assetwo) throws MXException, RemoteException
	{
		copySpecToAutoAttrUpdateSet(specSet, assetwo, "ASSET", "assetnum", "AUTOATTRUPDATEASSET");
	}

	public void copyLocSpecToAutoAttrUpdateSet(MboSetRemote specSet, MboRemote assetwo) throws MXException, RemoteException
	{
		copySpecToAutoAttrUpdateSet(specSet, assetwo, "LOCATIONS", "location", "AUTOATTRUPDATELOC");
	}

	public void copyCISpecToAutoAttrUpdateSet(MboSetRemote specSet, MboRemote assetwo) throws MXException, RemoteException
	{
		copySpecToAutoAttrUpdateSet(specSet, assetwo, "CI", "cinum", "AUTOATTRUPDATECI");
	}

	/**
	 * The selected specifications (all where none is selected) become automatic attribute updates
	 * of the row's record (its asset, location or CI) on the work order: an attribute already
	 * there takes the specification's value. A row without that record, or a work order whose
	 * plans may no longer change, is refused.
	 */
	private void copySpecToAutoAttrUpdateSet(MboSetRemote specSet, MboRemote assetwo, String objectName, String keyAttribute, String relationName)
			throws MXException, RemoteException
	{
		// The row must name its record in the key attribute for the object.
		if (assetwo == null || assetwo.isNull(keyAttribute))
			throw new MXApplicationException("workorder", "NoRecordForAttrUpdate", new Object[] {objectName});
		// The plans check comes after the row check, so a missing record is reported first.
		canEditRelatedSet(relationName);
		String key = assetwo.getString(keyAttribute);
		java.util.List<MboRemote> specs = new java.util.ArrayList<MboRemote>();
		for (Object selected : specSet.getSelection())
			specs.add((MboRemote) selected);
		MboRemote spec;
		// With nothing selected, every specification in the set is taken.
		boolean all = specs.isEmpty();
		for (int i = 0; all && (spec = specSet.getMbo(i)) != null; i++)
			specs.add(spec);
		MboSetRemote updates = getMboSet(relationName);
		for (MboRemote attr : specs)
		{
			MboRemote update = null;
			MboRemote row;
			for (int i = 0; update == null && (row = updates.getMbo(i)) != null; i++)
			{
				// Matched on key and attribute among rows not marked for deletion. Each
				// relationship holds one object's updates.
				if (!row.toBeDeleted() && row.getString("keyvalue").equals(key) && row.getString("assetattrid").equals(attr.getString("assetattrid")))
					update = row;
			}
			if (update == null)
			{
				update = updates.add(11L);
				update.setValue("wonum", getString("wonum"), 11L);
				update.setValue("siteid", getString("siteid"), 11L);
				update.setValue("objectname", objectName, 11L);
				update.setValue("keyvalue", key, 11L);
				update.setValue("assetattrid", attr.getString("assetattrid"), 11L);
			}
			update.setValue("alnvalue", attr.getString("alnvalue"), 11L);
			// An empty numeric value is copied as empty, not as zero.
			if (attr.isNull("numvalue"))
				update.setValueNull("numvalue", 11L);
			else
				update.setValue("numvalue", attr.getDouble("numvalue"), 11L);
		}
	}

	/**
	 * The selected work orders of the set become children of this one, saved with it.
	 */
	public void makeSelectedChildren(WOSetRemote woSet) throws MXException, RemoteException
	{
		for (Object selected : woSet.getSelection())
		{
			MboRemote wo = (MboRemote) selected;
			// A work order cannot be made its own child.
			if (wo.getString("wonum").equals(getString("wonum")))
				throw new MXApplicationException("workorder", "CannotBeOwnParent", new Object[] {getString("wonum")});
			// Only a work order of this site can be above this one.
			if (wo.getString("siteid").equals(getString("siteid")) && ancestorsOf(getString("wonum")).contains(wo.getString("wonum")))
				throw new MXApplicationException("workorder", "ParentIsDescendant", new Object[] {getString("wonum"), wo.getString("wonum")});
			SqlFormat sqf = new SqlFormat("wonum = :1 and siteid = :2");
			sqf.setString(1, wo.getString("wonum"));
			sqf.setString(2, wo.getString("siteid"));
			// The child is read afresh by its number and site, then takes this work order as its
			// parent.
			MboRemote child = getMboSet("$newchild" + wo.getString("wonum"), "WORKORDER", sqf.format()).getMbo(0);
			child.setValue("parent", getString("wonum"), 11L);
		}
	}
}
