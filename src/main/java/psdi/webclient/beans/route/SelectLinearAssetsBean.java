/*
 * Dialog that lists the linear assets related to the route's current path asset and copies them
 * onto the route. getMboSetRemote builds the list from ASSETLOCRELATION rows whose source asset is
 * the app record's pathassetnum. gotolinearassetrel replaces pathassetnum with a row's target
 * asset and refreshes, so the user can step along connected assets. SELECT and SELECTRETURN hand
 * the whole set to the route's copyLinearAssets, and SELECTRETURN also fires dialogok.
 */
package psdi.webclient.beans.route;

import java.rmi.RemoteException;

import psdi.app.route.RouteRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class SelectLinearAssetsBean extends DataBean
{
    @Override
    protected MboSetRemote getMboSetRemote() throws MXException, RemoteException 
	{
		
		DataBean appBean = app.getAppBean();
		MboRemote appMbo = appBean.getMbo();
		String routestopsbecome = appMbo.getString("ROUTESTOPSBECOME");
		routestopsbecome = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("ROUTESTOPSBECOME", routestopsbecome);
		
		String sql="";
		// With no path asset, the clause 1=2 matches no rows, so the list stays empty until a path
		// asset is set.
		if (appMbo.isNull("pathassetnum"))
		{
			sql = "( 1=2 )";
		}
		else 
		{
			sql = "( sourceassetnum = :1 and siteid=:2 )";
		}
		SqlFormat sqf = new SqlFormat(sql);
		sqf.setObject(1, "ASSET", "ASSETNUM", appMbo.getString("pathassetnum"));
		sqf.setObject(2, "ASSET", "SITEID", appMbo.getString("siteid"));
        // The set is built on the app record under this name with the formatted clause, and
        // unselectAll clears any selections, so the dialog starts with nothing selected.
        MboSetRemote mboSet = appMbo.getMboSet("$GETLINEARASSETS", "ASSETLOCRELATION", sqf.format());
		mboSet.unselectAll();
        return mboSet;
    }
	
    /**
     * Re-reads the table, fires the structure and data events, and queues a page refresh.
     */
    public int REFRESHLIST() throws MXException, RemoteException {
        refreshTable();
        structureChangedEvent(this);
        fireDataChangedEvent(this);
        sessionContext.queueRefreshEvent();
        return 1;
    }
	
	public void SELECT() throws MXException, RemoteException {
		selectLinearAssets();
	}
	
	public void SELECTRETURN() throws MXException, RemoteException {
		selectLinearAssets();
		Utility.sendEvent(new WebClientEvent("dialogok", app.getCurrentPageId(), null, sessionContext));
	}
	
    private void selectLinearAssets() throws MXException, RemoteException
    {
        // If no app bean is found there is no route to copy to, and nothing happens.
        DataBean appBean = Utility.getDataSource(sessionContext, app.getAppHandler());
        sessionContext.getCurrentEvent();
        if (appBean != null)
        {
			try 
			{
				RouteRemote route = (RouteRemote) appBean.getMbo();
				// The whole set is passed on, not a single row, and an error is shown rather than
				// thrown; as a result SELECTRETURN still sends dialogok after an error.
				route.copyLinearAssets(getMboSet());
	        } 
			catch (MXException mxe) {
				Utility.showMessageBox(sessionContext.getCurrentEvent(), mxe);
	        }
        }
    }
    
	public void gotolinearassetrel() throws MXException, RemoteException
    {
        DataBean appBean = Utility.getDataSource(sessionContext, app.getAppHandler());
        WebClientEvent event = sessionContext.getCurrentEvent();
        // The clicked row's targetassetnum becomes the new pathassetnum; clicking a row whose
        // target is A200 relists the relations whose source is A200.
        int row = getRowIndexFromEvent(event);
		MboSetRemote assetSet = getMboSet();
        if (appBean != null && assetSet != null)
        {
			appBean.setValue("pathassetnum", assetSet.getMbo(row).getString("targetassetnum"));
        }
		REFRESHLIST();
    }
}
