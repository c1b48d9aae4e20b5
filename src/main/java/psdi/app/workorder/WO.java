package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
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
		setFieldFlag("status", 7L, true);
	}

	/**
	 * A new work order waits for approval, at the user's insert site.
	 */
	public void add() throws MXException, RemoteException
	{
		super.add();
		setValue("status", getTranslator().toExternalDefaultValue("WOSTATUS", "WAPPR", this), 11L);
		setValue("statusdate", MXServer.getMXServer().getDate(), 11L);
		if (isNull("siteid"))
			setValue("siteid", getInsertSite(), 11L);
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
		if (fromStatus.equals("CLOSE") || fromStatus.equals("CAN"))
			throw new MXApplicationException("workorder", "WOClosedOrCancelled", new Object[] {getString("wonum")});
		if (fromStatus.equals("COMP") && !toStatus.equals("CLOSE"))
			throw new MXApplicationException("workorder", "WOCompleted", new Object[] {getString("wonum")});
		if (toStatus.equals("CAN") && !(fromStatus.equals("WAPPR") || fromStatus.equals("APPR")))
			throw new MXApplicationException("workorder", "CannotCancelStartedWO", new Object[] {getString("wonum")});
	}

	protected void fillStatusHistory(MboRemote history) throws MXException, RemoteException
	{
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
}
