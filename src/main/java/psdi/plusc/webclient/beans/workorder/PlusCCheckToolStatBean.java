/*
 * Runs a tool search. It reads itemnum, description and serialnum from the toolquery bean's
 * current record. It then limits the result table's set to rows whose itemnum is an item of type
 * TOOL. Each non-empty value is added as a case-insensitive filter, then the result bean is reset
 * and a refresh is queued.
 */
package psdi.plusc.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class PlusCCheckToolStatBean extends DataBean {

	public PlusCCheckToolStatBean() {
		super();
	}
	
	public int searchts() throws MXException, RemoteException {
		String sql = null;
		  
		// get data from qbe fields
		DataBean toolquery = app.getDataBean("toolquery");
		MboRemote mboQuery = toolquery.getMbo();
		String itemnum = mboQuery.getString("itemnum");
		String description = mboQuery.getString("description");
		String serialnum = mboQuery.getString("serialnum");
		
		
	      
	    // search for result in resulttoolquery
		DataBean resulttoolquery = app.getDataBean("pluschktl_table");
		MboSetRemote resulttoolquerySet = resulttoolquery.getMboSet();
		resulttoolquerySet.setWhere("((itemnum is not null) and (itemnum in (select itemnum from item where itemtype = 'TOOL')))");
		resulttoolquerySet.reset();
		// Old filter values are cleared after the where clause is set, so each search uses only
		// the fields filled in now.
		resulttoolquerySet.resetQbe();
		// set qbecasesensitive to false
		resulttoolquerySet.setQbeCaseSensitive(false);
		  
		// An empty string means the field was left blank, and no filter is added for it.
		if (! itemnum.equals("")) { 
			resulttoolquerySet.setQbe("assetnum", itemnum);
		} //end if
		  
		if (! description.equals("")){ 
			resulttoolquerySet.setQbe("description", description);		  
		} //end if	  
		
		if (! serialnum.equals("")){ 
			resulttoolquerySet.setQbe("serialnum", serialnum);		  
		} //end if	  
		
		resulttoolquery.reset();	
		
		sessionContext.queueRefreshEvent();
		  
		return 1;
		

	}	

}
