package psdi.webclient.beans.asset;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

/**
 * The asset that an action of the asset application is for: a source or target asset's action
 * names its asset number (the event's "assetnum" parameter, else its value); an action of the
 * owner's select action menu names none and is for the application's record.
 */
public class DynamicAssetUtil
{
	public static boolean isOwnerSelectActionMenu(WebClientEvent event)
	{
		return event == null || WebClientRuntime.isNull(getAssetNumFromEvent(event));
	}

	public static String getAssetNumFromEvent(WebClientEvent event)
	{
		Object assetnum = event.getParameters() == null ? null : event.getParameters().get("assetnum");
		if (assetnum != null)
			return assetnum.toString();
		return event.getValue() instanceof String ? (String) event.getValue() : null;
	}

	/**
	 * The assets of that number, at the site of the application's record when it has one.
	 */
	public static MboSetRemote getAssetRemoteForAssetNum(WebClientSession session, String assetNum) throws MXException, RemoteException
	{
		MboSetRemote assets = MXServer.getMXServer().getMboSet("ASSET", session.getUserInfo());
		DataBean appBean = session.getCurrentApp() == null ? null : session.getCurrentApp().getAppBean();
		MboRemote record = appBean == null ? null : appBean.getMbo();
		String siteid = record == null ? "" : record.getString("siteid");
		SqlFormat sqf = new SqlFormat(session.getUserInfo(), siteid.length() == 0 ? "assetnum = :1" : "assetnum = :1 and siteid = :2");
		sqf.setObject(1, "ASSET", "ASSETNUM", assetNum);
		if (siteid.length() > 0)
			sqf.setObject(2, "ASSET", "SITEID", siteid);
		assets.setWhere(sqf.format());
		assets.reset();
		return assets;
	}
}
