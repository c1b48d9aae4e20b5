/*
 * After the normal set-up, the result-set configuration rows fill in their defaults and check for
 * attribute changes, and the child beans are then told to redraw. super.initialize has to run
 * first so that the set exists.
 */
package psdi.webclient.beans.rsconfig;

import java.rmi.RemoteException;

import psdi.app.rsconfig.RSConfigSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class AttributesTableBean extends DataBean 
{
	
    public AttributesTableBean()
    {	
    }
    
    @Override
    protected void initialize() throws MXException, RemoteException
    {
    	super.initialize();
    	
    	RSConfigSetRemote rsconfig = (RSConfigSetRemote) getMboSet();
    	rsconfig.setUpDefaults();
    	rsconfig.checkAttributeChange();    	
    	fireChildChangedEvent();
    }
}
