/*
 * Lists work for the parent asset, choosing the relationship from its SHOWCHILDREN and SHOWPARENTS
 * flags. It fires structure and child change events each time the set is built. doRefresh resets
 * the bean and redraws the table.
 */
package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class ViewWOByAssetBean extends RelateBean
{
	/**
	 * Constructor for ViewWOByAssetBean.
	 */
	public ViewWOByAssetBean()
	{
		super();
	}

	protected psdi.mbo.MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		// Get Parent MBO (the asset MBO)
		MboRemote parentMbo = parent.getMbo();

		
		//Get MBOSet "VIEWWORK_BYASSET"
		MboSetRemote workset = parentMbo.getMboSet("VIEWWORK_BYASSET");
		
		// Refresh - Variables that tell what to show
		boolean showChildren = parentMbo.getBoolean("SHOWCHILDREN");
		boolean showAncestors = parentMbo.getBoolean("SHOWPARENTS");

		// Neither flag keeps VIEWWORK_BYASSET, children only adds children, ancestors only adds
		// ancestors, and both together use the family relationship.
		if (showChildren && !showAncestors)
		{
			workset = parentMbo.getMboSet("VIEWWORK_BYASSETANDCHILDREN");
		} else if (showAncestors && !showChildren)
		{
			workset = parentMbo.getMboSet("VIEWWORK_BYASSETANDANCESTORS");
		} else if (showAncestors && showChildren)
		{
			workset = parentMbo.getMboSet("VIEWWORK_BYASSETANDFAMILY");
		}

		// These events are fired on every fetch, after the relationship is chosen.
		structureChangedEvent(this);
		fireChildChangedEvent();
		
		return workset;
	}
	public int doRefresh() throws MXException
	{
		// reset rebuilds the set through getMboSetRemote, so changed flags take effect before the
		// table is redrawn. The method returns 1.
		reset();

		structureChangedEvent(this);

		// Refresh table
		refreshTable();

		return 1;
	}

}
