/*
 * Lookup for choosing a query column for a result-set attribute. getMboSetRemote records which
 * attribute the lookup was opened from and asks the RSCONFIG service for the lookup attributes of
 * the layout that owns the column table. selectrecord writes the chosen querycolumn to the parent
 * and to the config set under that recorded attribute, then closes the dialog. getMboSetRemote
 * must therefore run before selectrecord.
 */
package psdi.webclient.beans.rsconfig;

import java.rmi.RemoteException;

import psdi.app.rsconfig.RSConfigService;
import psdi.app.rsconfig.RSConfigSetRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.beans.LookupBean;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class RSConfigLookupBean extends LookupBean 
{

	public RSConfigLookupBean() {
	}
	

    /**
     * Holds the dataattribute of the component that opened the lookup; it is null until
     * getMboSetRemote runs.
     */
    private String sourceAttribute = null;
  
	@Override
	public MboSetRemote getMboSetRemote() throws MXException, RemoteException
    {
    	sourceAttribute = clientSession.getCurrentEvent().getSourceComponentInstance().getProperty("dataattribute");
    	DataBean columns =  app.getDataBean("columnlisttable");
        RSConfigSetRemote currentAttributes = (RSConfigSetRemote)columns.getMboSet();
         
        // The layout id comes from the owner of the column list set.
        long layoutid = currentAttributes.getOwner().getLong("layoutid");
    	
        RSConfigService portletService = (RSConfigService)getMXSession().lookup("RSCONFIG");
        MboSetRemote msb = portletService.getLookupAttributes(clientSession.getUserInfo() , layoutid);  
             
    	return msb;
    }
    

    @Override
    public int selectrecord() throws MXException
    {
        WebClientEvent event = clientSession.getCurrentEvent();        
        try 
        {
        	DataBean columns =  app.getDataBean("columnlisttable");
            MboSetRemote curreAttributes = columns.getMboSet();
			int selectedRow = event.getRow();
 			// The chosen column, for example STATUS, always goes into the parent's
 			// rsconditionattr, even when the lookup was opened from rsgraphattr; it goes to the
 			// config set under the recorded attribute.
 			String column = this.getMbo(selectedRow).getString("querycolumn");
 			parent.setValue("rsconditionattr", column);
 			((RSConfigSetRemote)curreAttributes).setLookupValue(
 					sourceAttribute, column);
 			// The dialog is closed only on success; exceptions are printed, an MXException is also
 			// shown, and 2 is returned in every case.
 			WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app
        			.getCurrentPageId(), null, clientSession));        			
        }
        catch (NumberFormatException e) 
        {
        	e.printStackTrace();
		}
        catch (RemoteException e) 
        {
        	e.printStackTrace();
		}
        catch (MXException e) 
        {
            e.printStackTrace();
            clientSession.showMessageBox(event, e);
        }
        return 2;
    }


	@Override
	public synchronized void close() 
	{
		cleanup();
	}
    
}
