/*
 * Opens, in a dialog, the asset that the triggering field points to, and then lets the user jump
 * to that asset's deployed-asset record. getMboSetRemote reads the triggering control's data
 * attribute and data source, then takes the owner record from that source's bean. It asks the
 * system lookup key map which owner attributes feed siteid and assetnum, or uses fixed rules when
 * there is no map. It then queries ASSET by asset number and site. viewdetails checks an
 * application option first, then sends a gotoapp event to the deployed-asset, network-printer or
 * network-device application, chosen by the deployed asset's class.
 */
package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.app.asset.Asset;
import psdi.app.asset.AssetRemote;
import psdi.app.dpldasset.DeployedAssetRemote;
import psdi.app.dpldasset.DeployedAssetSetRemote;
import psdi.app.inventory.MatUseTrans;
import psdi.app.invoice.InvoiceLine;
import psdi.app.system.SystemServiceRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.ProfileRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class ViewAssetDetailsBean extends DataBean
{
	/**
	 * Returns the owner's "$ASS" related ASSET set, filtered to one asset number and site; the
	 * site column is read from the owner and depends on the owner's type.
	 */
	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		// Find out the name of the mbo that is the source of the assets
		ControlInstance triggerField = creatingEvent.getSourceControlInstance();
		String dataattr = triggerField.getProperty("dataattribute");
		String datasrc = triggerField.getProperty("datasrc");
		DataBean ownerBean = creatingEvent.getWebClientSession().getDataBean(datasrc);
		MboRemote owner = ownerBean.getMbo();

		MboSetRemote mboSet = null;
		String sitetarget = null;
		String assettarget = null;
		String source = null;
		String assetnum = null;
		String assetattr = null;

		SqlFormat sqlf = null;

		// Each key map entry is an array: element 0 names an owner attribute and element 1 names
		// the lookup attribute it fills. The map is keyed by the owner's object name and the
		// upper-cased triggering attribute.
		Object[] keyMap = ((SystemServiceRemote) MXServer.getMXServer().lookup("SYSTEM")).getLookupKeyMap(owner.getName(), dataattr.toUpperCase(), owner.getUserInfo());

		if (keyMap == null)
		{
			// With no key map, invoice lines and material use transactions take the asset number
			// from the triggering attribute itself, and assets use their own assetnum. Other
			// owners read assetnum but only get a query when the triggering attribute is ASSETNUM.
			if (owner instanceof InvoiceLine || owner instanceof MatUseTrans)
			{
				assetnum = owner.getString(dataattr);
				assetattr = "assetnum";
			}
			else if (owner instanceof Asset)
			{
				assetnum = owner.getString("assetnum");
				assetattr = "assetnum";
			}
			else
			{
				assetnum = owner.getString("assetnum");
			}
			// Example: a non-asset owner opened from a LOCATION field leaves assetattr null, while
			// one opened from an "assetnum" field gets the query.
			if (dataattr.equalsIgnoreCase("ASSETNUM"))
			{
				assetattr = "assetnum";
			}
		}
		else
		{
			// When several entries map to the same lookup attribute, the last one wins.
			for (int i = 0; i < keyMap.length; i++)
			{
				source = (String) ((Object[]) keyMap[i])[1];
				if (source.equalsIgnoreCase("siteid"))
				{
					sitetarget = (String) ((Object[]) keyMap[i])[0];
				}
				if (source.equalsIgnoreCase("assetnum"))
				{
					assettarget = (String) ((Object[]) keyMap[i])[0];
					assetattr = (String) ((Object[]) keyMap[i])[1];
				}
			}
			// Copies the mapped site and asset number into this bean's own record, as well as
			// using the asset number for the query.
			if (sitetarget != null)
			{
				setValue("siteid", owner.getString(sitetarget));
			}

			if (assettarget != null)
			{
				setValue("assetnum", owner.getString(assettarget));
				assetnum = owner.getString(assettarget);
			}
		}

		// When no branch set assetattr to "assetnum", sqlf stays null and an empty asset set is
		// returned.
		if (assetattr != null && assetattr.equalsIgnoreCase("assetnum"))
		{
			sqlf = new SqlFormat(owner.getUserInfo(), "assetnum=:1 and siteid=:2");
			sqlf.setObject(1, "ASSET", "ASSETNUM", assetnum);
			String siteidtogetasset = "siteid";
			// A ticket takes the asset's site from assetsiteid and a CI from assetlocsiteid; every
			// other owner uses siteid.
			if ((owner != null) && (owner.isBasedOn("TICKET")))
				siteidtogetasset = "assetsiteid";
			else if ((owner != null) && (owner.isBasedOn("CI")))
				siteidtogetasset = "assetlocsiteid";
			sqlf.setObject(2, "SITE", "SITEID", owner.getString(siteidtogetasset));
		}

		mboSet = owner.getMboSet("$ASS", "ASSET", sqlf == null ? "1=0" : sqlf.format());

		return mboSet;

	}
	
	//checks whether action is authorised or not
	public void  checkDPAAppsAccess() throws MXException,  RemoteException 
	{
		MXSession mxs = app.getWebClientSession().getMXSession();
		ProfileRemote profile = mxs.getProfile();

        // The option's application name comes from the DPLDASSET entry of this application's info.
        // It is checked against the site of the current asset, and a failed check throws
        // access/notauthorized.
        String dpldAsset = getMXSession().getProfile().getAppInfo(app.getId(),getMXSession().getUserInfo()).get("DPLDASSET");
                                                       
		
		if (!profile.getAppOptionAuth(dpldAsset, "DPADETAILS", getString("siteid"))) 
		{
            throw new MXApplicationException("access", "notauthorized");
        }
	}

	/**
	 * Runs the access check before anything else, so an unauthorized user gets the exception and
	 * no navigation happens. Only the first deployed asset is used, and the method returns 1 on
	 * every path that does not throw.
	 */
	public int viewdetails() throws MXException, RemoteException
	{
		checkDPAAppsAccess();
		AssetRemote objectmod;
		objectmod = (AssetRemote)getMbo();	

		DeployedAssetSetRemote deployedAssetSet = (DeployedAssetSetRemote) objectmod.getMboSet("DEPLOYEDASSET");
		if(!deployedAssetSet.isEmpty()){
			
			DeployedAssetRemote deployedAsset = (DeployedAssetRemote) deployedAssetSet.getMbo(0);
			String assetclass = deployedAsset.getString("assetclass");
			int iNodeID = deployedAsset.getInt("nodeid");
			// The node id travels as the uniqueid parameter of the target application.
			String sNodeID = (new Integer(iNodeID)).toString();		

			// Each class builds a gotoapp event, wraps it in an execevent for the current
			// application, and sets returninputR/O before sending. A class matching none of the
			// three sends nothing and shows no message.
			if(assetclass.equals("COMPUTER")){
				WebClientEvent e = new WebClientEvent("gotoapp", null, "dpldasset", sessionContext);
				e.addParameter("uniqueid", sNodeID);
				WebClientEvent se = new WebClientEvent("execevent", sessionContext.getCurrentAppId(), e, sessionContext);
				app.put("returninputR/O", "true");
				Utility.sendEvent(se);
			}

			if(assetclass.equals("NETPRINTER")){
				WebClientEvent e = new WebClientEvent("gotoapp", null, "npasset", sessionContext);
				e.addParameter("uniqueid", sNodeID);
				WebClientEvent se = new WebClientEvent("execevent", sessionContext.getCurrentAppId(), e, sessionContext);
				app.put("returninputR/O", "true");
				Utility.sendEvent(se);
			}

			if(assetclass.equals("NETDEVICE")){
				WebClientEvent e = new WebClientEvent("gotoapp", null, "ndasset", sessionContext);
				e.addParameter("uniqueid", sNodeID);
				WebClientEvent se = new WebClientEvent("execevent", sessionContext.getCurrentAppId(), e, sessionContext);
				app.put("returninputR/O", "true");
				Utility.sendEvent(se);
			}
		}else{
			// An asset with no deployed asset gets the asset/deployedAssetNotFound message
			// instead.
			Utility.showMessageBox(sessionContext.getCurrentEvent(), "asset", "deployedAssetNotFound", null);
		}
		return 1;
	}

	public int openMaximoDiscovery() throws MXException, RemoteException
	{
		sessionContext.getCurrentEvent().getRow();

		AssetRemote objectmod;
		objectmod = (AssetRemote)getMbo();

	
		return 1;
	}

}
