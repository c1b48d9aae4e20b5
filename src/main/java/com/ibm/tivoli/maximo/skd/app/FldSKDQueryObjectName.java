/*
 * Builds and filters the pick list of object names for the query records of a scheduling project,
 * choosing the filter by the relation name of the query's own set. Activity queries may only pick
 * activity-type scheduler objects, and WORKORDER and PM are dropped without the EAMVISSCHED
 * license. Resource and labor queries are limited to objects grouped with the owner's activity
 * queries, and get an empty list when the owner has none. getMboSet applies the same license
 * filter to the set used for validation, and action copies the chosen name into expobject.
 */
package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;
import java.util.HashSet;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.server.MXServer;
import psdi.util.MXException;

/*******************************************************************************
* This class is for the field OBJECTNAME in table SKDQUERY.
*
******************************************************************************/
public class FldSKDQueryObjectName extends MAXTableDomain
{
	
	public FldSKDQueryObjectName(MboValue mbv) throws MXException
	{
		
		super(mbv); //passed up to MAXTableDomain
		//pick list according to objectname in MAXObject table.
		String thisAttrName = getMboValue().getAttributeName();
	setRelationship("MAXOBJECT","OBJECTNAME = :" + thisAttrName);
	
	} //end constructor
	
	/**
	 * The license keys are read again on every call, not cached, so both getList and getMboSet see
	 * the current set of keys.
	 */
	private boolean isEAMSchedulerLicensePresent() throws MXException, RemoteException {
		HashSet<String> licenseKeys = MXServer.getMXServer().getLicenseKeys();
		if (licenseKeys.contains("EAMVISSCHED")) {
			return true; 
		} 
		return false; 
	}
	
	public MboSetRemote getList() throws MXException, RemoteException
	{
		
		//get the mbo set
		MboValue Mbv = getMboValue();
		MboRemote thisMbo = Mbv.getMbo();
		// Single quotes in the owner's name are doubled so the name can sit inside an SQL literal
		// below, e.g. O'Neil becomes O''Neil.
		String projectname=thisMbo.getOwner().getString("name").replace("'", "''");
		
		// The relation name of the set that holds this record tells activity, resource and labor
		// queries apart; the three relation checks are independent ifs.
		if(thisMbo.getThisMboSet().getRelationName().equalsIgnoreCase("SKDACTQUERY"))
		{
			StringBuffer actWhereClauseBuf= new StringBuffer();
			actWhereClauseBuf.append("objectname  in (select objectname from SKDOBJECT where "+
			" SKDOBJECTNAME='SKDACTIVITY'");
			
			boolean eamSchedulerLicenseExists = isEAMSchedulerLicensePresent();
			if (!eamSchedulerLicenseExists) {
				actWhereClauseBuf.append(" and objectname not in ('WORKORDER', 'PM')");
			}
			
			actWhereClauseBuf.append(")");
			
			
			setListCriteria(actWhereClauseBuf.toString());
		}
		// Collects the activity queries' object names as a quoted, comma-separated list, e.g.
		// 'WORKORDER','PM'; it stays empty when there are no activity queries.
		String actqueryobjname ="";
		//To get the value of the relationship using getMboSet
		MboSetRemote activityQuerySet = thisMbo.getOwner().getMboSet("SKDACTQUERY");
		if(!activityQuerySet.isEmpty())
		{
			MboRemote activityQueryMbo=null;
			// The loop ends when getMbo returns null past the last row.
			for (int k = 0;(activityQueryMbo =activityQuerySet.getMbo(k)) != null ;k++,activityQueryMbo =activityQuerySet.getMbo(k) )
			{
										
				if(!actqueryobjname.equals("")) 
				{
					actqueryobjname = actqueryobjname + ",";
				}
				actqueryobjname = actqueryobjname + "'" + activityQueryMbo.getString("objectname").replace("'", "''") + "'";				
					 
			}		
				
		}
		//To check if the getMbo(0) from the relationship exists or not.
		MboRemote activityMbo = thisMbo.getOwner().getMboSet("SKDACTQUERY").getMbo(0);		
		
		if(thisMbo.getThisMboSet().getRelationName().equalsIgnoreCase("SKDRESQUERY"))
		{			
			
			if(activityMbo != null)
			{  
				String name = thisMbo.getOwner().getMboSet("SKDACTQUERY").getString("name").replace("'", "''");
		    	
		    	// Keeps resource objects that share an activity group with one of the listed
		    	// activity objects and are registered as SKDRESOURCE. The two names are compared
		    	// as literals, so the clause matches nothing unless the owner's name equals the
		    	// name read from the activity query set.
		    	String reswhereClause="objectname in (select resourceobjectname from skdresobject where activitygroup in (select datagroupname from skdobject a where '"
		    		+ projectname + "' = '" + name + "' " + "and a.objectname in (" + actqueryobjname + ")) and " +
		    		"resourceobjectname in (select objectname from skdobject where skdobjectname = 'SKDRESOURCE'))";
		    	//to change query
		    	setListCriteria(reswhereClause);
		    	// The key map ties each list row back to this field by OBJECTNAME.
		    	setKeyMap("MAXOBJECT", new String[] { "OBJECTNAME"}, new String[] { "OBJECTNAME" });		    
		    }
			else
			{
				//This query returns no results because there is never a null object name in the table
				setListCriteria("objectname is null");
			}
		}
				
		if(thisMbo.getThisMboSet().getRelationName().equalsIgnoreCase("SKDLABORQUERY"))
		{			
			
			if(activityMbo != null)
			{  
				String name = thisMbo.getOwner().getMboSet("SKDACTQUERY").getString("name").replace("'", "''");
		    				
		    	// Same shape as the resource clause, but the resource object must be registered as
		    	// SKDAVAILABILITY.
		    	String laborwhereClause="objectname in (select resourceobjectname from skdresobject where activitygroup in (select datagroupname from skdobject a where '"
		    		+ projectname + "' = '" + name + "' " + "and a.objectname in (" + actqueryobjname + ")) and " +
		    		"resourceobjectname in (select objectname from skdobject where skdobjectname = 'SKDAVAILABILITY'))";
		    	//to change query		    	
		    	setListCriteria(laborwhereClause);
		    	setKeyMap("MAXOBJECT", new String[] { "OBJECTNAME" }, new String[] { "OBJECTNAME" });		    	
		    }
			
			else
			{
				//This query returns no results because there is never a null object name in the table
				setListCriteria("objectname is null");
			}
		}
		
		return super.getList();
	} //end getlist


	@Override
	public MboSetRemote getMboSet() throws MXException, RemoteException
	{
		// Starts from the set the parent class builds and narrows its where clause only for
		// activity queries.
		MboSetRemote mboSet = super.getMboSet();
		
		
		//For activity query - remove workorder and PM if EAMVISSCHED license is absent.
		MboValue Mbv = getMboValue();
		MboRemote thisMbo = Mbv.getMbo();
		
		if(thisMbo.getThisMboSet().getRelationName().equalsIgnoreCase("SKDACTQUERY"))
		{			
			boolean eamSchedulerLicenseExists = isEAMSchedulerLicensePresent();
			if (!eamSchedulerLicenseExists) {				
				
				String existingWhereClause = mboSet.getWhere();	
				if (existingWhereClause != null && existingWhereClause.trim().length() > 0) {
					
					StringBuffer whereClauseBuf= new StringBuffer();
					whereClauseBuf.append(existingWhereClause);					
					// The suffix check keeps the exclusion from being appended a second time when
					// the set is requested again.
					if (!existingWhereClause.endsWith(" and objectname not in ('WORKORDER', 'PM')")) {
						whereClauseBuf.append(" and objectname not in ('WORKORDER', 'PM')");
					}					
					mboSet.setWhere(whereClauseBuf.toString());
				} else {					
					// With no existing clause, the exclusion stands alone so the clause does not
					// start with "and".
					mboSet.setWhere("objectname not in ('WORKORDER', 'PM')");
				}
			}
		}
		
		return  mboSet;
		
	}

	public void validate() throws MXException, RemoteException
	{
		super.validate();
		
		
				
	}

	public void action() throws MXException, RemoteException
	{
		super.validate();
		MboValue mbv = getMboValue();
				
		// After the base validation, the chosen object name is copied into expobject on the same
		// record.
		mbv.getMbo().setValue("expobject", mbv.getString());
		
		
				
	}
	
}
