/*
 * Reloads the spot-check work order table for the asset shown in the main record. refreshspo
 * clears the table's filters, has the current asset fill the table's record set through
 * querySpotChecks, then resets the table bean and queues a screen refresh.
 */
package psdi.plusc.webclient.beans.asset;

import java.rmi.RemoteException;

import psdi.app.asset.AssetRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;

public class PlusCViewSpotCheckBean extends DataBean
{
	
	
	/**
	 * Standard initialization of data
	 * 
	 * @throws MXException
	 * @throws RemoteException
	 */
	protected void initialize() throws MXException, RemoteException
	{
		super.initialize();
	}
	
	public int refreshspo() throws MXException, RemoteException
	{
		
		AppInstance app = sessionContext.getCurrentApp();
		DataBean assetquery = app.getDataBean("MAINRECORD");
		DataBean workorderbean = app.getDataBean("sptchk_table");
		// Clears any filter typed into the table before the asset fills its record set.
		workorderbean.resetQbe();
		MboSetRemote plusCSpotCheckWo = workorderbean.getMboSet();
		
		AssetRemote asset = (AssetRemote) assetquery.getMbo();
		asset.querySpotChecks(plusCSpotCheckWo);
		// Any filter entered later is case-insensitive and matches partial values.
		workorderbean.setQbeCaseSensitive(false);
		workorderbean.setQbeExactMatch(false);
		workorderbean.reset();
		
		sessionContext.queueRefreshEvent();
		
		return 1;
	}	
	
}
