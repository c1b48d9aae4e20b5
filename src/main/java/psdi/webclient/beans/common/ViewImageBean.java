/*
 * Picks the image record set for a dialog according to the component that opened it. A RecordImage
 * component yields the whole set of the application bean named by its datasrc. Any other bound
 * component yields a smart-find set from its own bean, built from the current event's value and
 * the component's data attribute. Any other component yields null.
 */
package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.components.RecordImage;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.BoundComponentInstance;
import psdi.webclient.system.controller.ComponentInstance;
import psdi.webclient.system.controller.WebClientEvent;

public class ViewImageBean extends DataBean
{
	/**
	 * Holds the bean whose set was last returned; each call to getMboSetRemote replaces it.
	 */
	DataBean images = null;

	public ViewImageBean() 
	{ 
		super(); 
	}
	
	protected psdi.mbo.MboSetRemote getMboSetRemote()
		throws psdi.util.MXException, java.rmi.RemoteException
	{
		ComponentInstance compInstance = creatingEvent.getSourceComponentInstance();
		MboSetRemote mboset = null;
		
		// RecordImage is tested first, so a component matching both types takes this branch.
		if (compInstance instanceof RecordImage)
		{
			String dataSrc = compInstance.getProperty("datasrc");
			images = app.getDataBean(dataSrc);	
			mboset = images.getMboSet();
		}
		else if (compInstance instanceof BoundComponentInstance)
		{	
			String dataattr = compInstance.getProperty("dataattribute");
		
			WebClientEvent event = clientSession.getCurrentEvent(); 

			images = ((BoundComponentInstance)compInstance).getDataBean();
			mboset = images.getMboSetFromSmartFind(event.getValueString(), dataattr);
		}
		
		return mboset;	
	}
	
	public synchronized void close()
	{
		// The counter stops at zero (1 becomes 0, and 0 stays 0), while cleanup runs on every
		// close.
		if(dialogReferences > 0){
			dialogReferences--;
		}
		cleanup();
	}
}
