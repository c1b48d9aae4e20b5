/*
 * Supplies the contract-view dialog with the owner record's non-persistent VIEWCONTINPUT set,
 * prepared for the field that opened the dialog. getMboSetRemote passes the triggering attribute
 * name to the set and, when the owner bean has a query-mode zombie, also passes that attribute's
 * query value. It then calls setup and returns the set fetched again by the same relationship
 * name. initialize refuses access before the bean is initialized.
 */
package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.app.asset.virtual.ViewContInputSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.security.ProfileRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlHandler;
import psdi.webclient.system.controller.Utility;

public class ViewContractsBean extends DataBean
{
	public ViewContractsBean() 
	{ 
		super(); 
	}
	
	/**
	 * The owner comes from the bean named by the triggering control's datasrc property.
	 */
	protected psdi.mbo.MboSetRemote getMboSetRemote()
		throws psdi.util.MXException, java.rmi.RemoteException
	{
		Utility.getDataSource(sessionContext, app.getAppHandler());
		ControlHandler triggerField = creatingEvent.getSourceControl();
		String dataattr = triggerField.getProperties().getString("dataattribute");
		String datasrc = triggerField.getProperties().getString("datasrc");		

		DataBean ownerBean = Utility.getDataBean(sessionContext,datasrc);
		MboRemote owner = ownerBean.getMbo();
		MboSetRemote mboSet = null;
		
		if (owner == null)
		{
		    // With no current record, the owner bean's zombie stands in as the owner.
		    owner = ownerBean.getZombie();  /* this is a query, and the bean structure is zombied as qbe */
		}

		// The related set must implement both NonPersistentMboSetRemote and
		// ViewContInputSetRemote, or the casts throw ClassCastException.
		NonPersistentMboSetRemote viewContInputSet = (NonPersistentMboSetRemote)owner.getMboSet("VIEWCONTINPUT");
		((ViewContInputSetRemote)viewContInputSet).setAttributeName(dataattr);
		// Any non-null zombie on the owner bean triggers this, even when a current record was
		// found above.
		if(ownerBean.getZombie()!= null)
			((ViewContInputSetRemote)viewContInputSet).setAssetValueIfZombie(ownerBean.getQbe(dataattr));
		((ViewContInputSetRemote)viewContInputSet).setup();

		viewContInputSet = (NonPersistentMboSetRemote)owner.getMboSet("VIEWCONTINPUT");
		
		return viewContInputSet;

	}

	public void initialize() throws MXException, RemoteException
	{
		MXSession mxs = app.getWebClientSession().getMXSession();
		ProfileRemote profile = mxs.getProfile();

		// The VIEWCNTAST option is checked for this application at the current record's site.
		// Throwing here skips super.initialize.
		if (!profile.getAppOptionAuth(app.getId(), "VIEWCNTAST", getString("siteid"))) 
		{
            throw new MXApplicationException("access", "notauthorized");
        }
		super.initialize();
	}
}
