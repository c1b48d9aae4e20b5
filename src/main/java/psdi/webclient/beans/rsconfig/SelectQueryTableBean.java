/*
 * Dialog that lists saved queries the user may choose as the source of a result set, and applies
 * the chosen one to the column configuration. getMboSetRemote keeps queries that are public or
 * owned by the user, whose app a group of the user can read, and which have no excluded-action row
 * with a null optionname, sorted by clausename. selectrecord sends the query id to the config
 * set's setDetails. If that reports a change, it saves with a "tempsave" app key set, copies query
 * fields onto the app bean, saves again, and removes the key. It then moves to the column tab.
 */
package psdi.webclient.beans.rsconfig;

import java.rmi.RemoteException;

import psdi.app.rsconfig.RSConfigSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

public class SelectQueryTableBean extends DataBean 
{

	public SelectQueryTableBean() {
	}
	
	@Override
    protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
    {
    	MboSetRemote queries =super.getMboSetRemote();
    	// :2 appears twice but is bound once to the session user name, so the owner test and the
    	// group membership test check the same user; :1 is bound to true for ispublic.
    	String sql = "(ispublic =:1 or owner = :2) and exists (select * from applicationauth a, groupuser g where a.groupname = g.groupname and a.optionname = 'READ' and g.userid = :2 and a.app=query.app) and not exists(select * from excludedactions e where e.app = query.app and optionname is null)";
        SqlFormat sqf = new SqlFormat(sql);
        sqf.setBoolean(1,true);
        sqf.setObject(2,"QUERY","owner",getMXSession().getUserInfo().getUserName());
        queries.setWhere(sqf.format());
        queries.setOrderBy("clausename asc");
        queries.reset();
        return queries;
	}
	
	@Override
	public int selectrecord() throws MXException, RemoteException
    {
        super.selectrecord();
        
        WebClientEvent event = clientSession.getCurrentEvent();                
        try
        {        	
			int selectedRow = event.getRow();

			String queryId = Long.toString(this.getMbo(selectedRow).getLong("queryid"));
			DataBean rsConfig = clientSession.getCurrentApp().getDataBean("columnlisttable");
			RSConfigSetRemote rsconfig = (RSConfigSetRemote)rsConfig.getMboSet();
			// setDetails returns whether applying this query changed the configuration; only then
			// does the save block run.
			boolean queryChanged = rsconfig.setDetails(Long.parseLong(queryId));
			
			if(queryChanged) {
				// The "tempsave" marker stays in the app only for the two saves in this block and
				// is removed afterwards.
				clientSession.getCurrentApp().put("tempsave","true");       		
				clientSession.getCurrentApp().getAppBean().save();
				rsConfig.refreshTable();				
				// Only when both clause names are non-null and differ are queryname,
				// queryclausename, queryowner and queryapp copied from the layout record onto the
				// app bean; for example, OLDQ on the bean and NEWQ on the owner overwrites all
				// four.
				if(clientSession.getCurrentApp().getAppBean().getString("queryclausename")!=null
						&&rsconfig.getOwner().getString("queryclausename")!=null) {
					if(!clientSession.getCurrentApp().getAppBean().getString("queryclausename").equals
							(rsconfig.getOwner().getString("queryclausename"))) {
					clientSession.getCurrentApp().getAppBean().setValue("queryname", rsconfig.getOwner().getString("queryname"));
					clientSession.getCurrentApp().getAppBean().setValue("queryclausename", rsconfig.getOwner().getString("queryclausename"));
					clientSession.getCurrentApp().getAppBean().setValue("queryowner", rsconfig.getOwner().getString("queryowner"));			
					clientSession.getCurrentApp().getAppBean().setValue("queryapp", rsconfig.getOwner().getString("queryapp"));			
					}
				} 
				// This second save stores the fields copied just above.
				clientSession.getCurrentApp().getAppBean().save();
				clientSession.getCurrentApp().remove("tempsave");
				// re-set the display value of the first row
				MboRemote mbo = rsConfig.getMbo(0);
				if(mbo!=null) {
					String val = rsConfig.getMbo(0).getString("display");
					rsConfig.setValue(0, "display",val);
				}
				fireChildChangedEvent();
				fireStructureChangedEvent();
			} 
			// The column tab opens even when the query did not change, but not when an exception
			// was thrown first.
			clientSession.getCurrentApp().getCurrentPage().gotoTab("column");	        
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
        
        // Returns 2 on every path, including after an error.
        return 2;
    }
}
