/*
 * Processes inbound asset records with stateful handling. For each ASSET row, it sets the
 * classification and then either fills placement fields on a new asset or moves an existing asset.
 * An existing asset is moved when the message changes its location or parent, or supplies a new
 * site. Status changes read four optional flags from the message and pass them to
 * Asset.changeStatus.
 */
package psdi.iface.app.asset;

import java.rmi.RemoteException;

import psdi.app.asset.Asset;
import psdi.app.asset.AssetSet;
import psdi.iface.mic.StatefulMicSetIn;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class MaxAssetProcess extends StatefulMicSetIn
{
	public MaxAssetProcess() throws MXException, RemoteException
	{
		super();
	}

	public void setAdditionalData(MboSetRemote mboSet, String tableName) throws MXException, RemoteException
	{
		if(tableName.equals("ASSET") )
		{
			// The classification is set on every ASSET row, before it branches on whether the row
			// is new or existing.
			setClassStructureId();
			
			if(mbo.toBeAdded())
			{
				// SITEID on a new asset is overwritten only when the message carries a non-null
				// NEWSITE.
				if(!struc.isCurrentDataNull("NEWSITE")) mbo.setValue("SITEID", struc.getCurrentData("NEWSITE"), MboConstants.NOACCESSCHECK);
				mbo.setValue("LOCATION", struc.getCurrentData("LOCATION"), MboConstants.NOACCESSCHECK);
				mbo.setValue("PARENT", struc.getCurrentData("PARENT"), MboConstants.NOACCESSCHECK);
			}
			else if(
					(struc.isInCurrentData("LOCATION") && !mbo.getString("LOCATION").equals(struc.getCurrentData("LOCATION")) ) ||
					(struc.isInCurrentData("PARENT") && !mbo.getString("PARENT").equals(struc.getCurrentData("PARENT")) )        ||
					!struc.isCurrentDataNull("NEWSITE")
					)
			{
				// NEWSITE is set from the message's SITEID only when the message has no NEWSITE.
				if(struc.isCurrentDataNull("NEWSITE")) mbo.setValue("NEWSITE", struc.getCurrentData("SITEID"));
				// A LOCATION or PARENT missing from the message falls back to the asset's current
				// value. For example, if only LOCATION L2 is sent, NEWLOCATION becomes L2 and
				// NEWPARENT stays the current parent before moveSingleAsset runs.
				mbo.setValue("NEWLOCATION", struc.isInCurrentData("LOCATION")?struc.getCurrentData("LOCATION"):mbo.getString("LOCATION"));
				mbo.setValue("NEWPARENT", struc.isInCurrentData("PARENT")?struc.getCurrentData("PARENT"):mbo.getString("PARENT"));
				
				((AssetSet)mboSet).moveSingleAsset((Asset)mbo);
			}
			
		}
	}
	
	public void changeStatus(MboRemote setMbo, String stat, String memo) throws MXException, RemoteException {
		// Each flag is true only when it is present in the message and true; an absent flag yields
		// false.
		boolean rollToAllChildren = struc.isInCurrentData("ROLLTOALLCHILDREN") && struc.getCurrentDataAsBoolean("ROLLTOALLCHILDREN");
		boolean removeFromActiveRoutes = struc.isInCurrentData("REMOVEFROMACTIVEROUTES") && struc.getCurrentDataAsBoolean("REMOVEFROMACTIVEROUTES");
		boolean removeFromActiveSP = struc.isInCurrentData("REMOVEFROMACTIVESP") && struc.getCurrentDataAsBoolean("REMOVEFROMACTIVESP");
		boolean changePMStatus = struc.isInCurrentData("CHANGEPMSTATUS") && struc.getCurrentDataAsBoolean("CHANGEPMSTATUS");
		((Asset)setMbo).changeStatus(stat, rollToAllChildren, removeFromActiveRoutes, removeFromActiveSP, changePMStatus);
	}
	
	
}
