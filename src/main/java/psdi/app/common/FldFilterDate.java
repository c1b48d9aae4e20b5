/*
 * Sets a date field of the owning record when its value is initialized. If the OWNERCHECKAVAIL
 * setting is on, it takes the target start if that lies in the future, otherwise a future report
 * date, otherwise the server's current date. If the setting is off, the field is set null.
 */
package psdi.app.common;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.server.MXServer;
import psdi.util.MXException;

public class FldFilterDate extends MboValueAdapter
{
	
	public FldFilterDate(MboValue mbv) throws RemoteException,MXException
	{
		super (mbv);
	}
	
	public void initValue() throws MXException, RemoteException
	{
		// get the mboValue
		MboValue name = getMboValue();
		// get the owning Mbo
		Mbo mbo = getMboValue().getMbo();
		//fetch the property value
		boolean checkavail=false;
		
		// The setting is read for the record's own site when one is set, and otherwise for its
		// insert site.
		if(!mbo.isNull("siteid"))
			checkavail=mbo.getMboServer().getMaxVar().getBoolean("OWNERCHECKAVAIL",mbo.getString("siteid"));
		else	
			checkavail= mbo.getMboServer().getMaxVar().getBoolean("OWNERCHECKAVAIL",mbo.getInsertSite());
		if( checkavail ) {
	        Date currentDate = MXServer.getMXServer().getDate();
	        Date reportDate = mbo.getDate("reportdate");
	        Date targetStart = null;
	        if(mbo.isBasedOn("TICKET"))
	        	targetStart = mbo.getDate("targetStart");
	        else if(mbo.isBasedOn("WORKORDER"))
	        	targetStart = mbo.getDate("targStartDate");
	        
	        // A target start of tomorrow wins even over a later report date; a past target start
	        // falls through to the report date, then to the current date.
	        if (targetStart != null && targetStart.after(currentDate))
	            name.setValue(targetStart, 11L);
	        else
	        	if (reportDate != null && reportDate.after(currentDate))
	                name.setValue(reportDate, 11L);
	            else
	                name.setValue(currentDate, 11L);
		}else
		    name.setValueNull(11L);
	}
}
