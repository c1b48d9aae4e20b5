package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Vector;

import psdi.app.signature.Query;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Query row owned by a scheduler project; the relation name of its set (SKDACTQUERY, SKDRESQUERY
 * or SKDLABORQUERY) decides defaults and copy targets.
 */
public class SKDQuery extends Mbo implements SKDQueryRemote {

	public SKDQuery(MboSet ms) throws RemoteException {
		super(ms);
	}
	
	/*
	 * function to check whether VisSched is licensed or not. 
	 * */
	private boolean isEAMSchedulerLicensePresent() throws MXException, RemoteException{
		HashSet licenseKeys = MXServer.getMXServer().getLicenseKeys();
		// check if EAMVISSCHED is one of the values
		if ( licenseKeys.contains( "EAMVISSCHED" ) == true ) { 
			return true;
		} else {
			return false;
		}
	}
	
	/*
	 * function to return the default Object name for the ActivityQuery or ActivityFilter 
	 * */
	public String getDefaultObjectName(String relationShipName) throws MXException,RemoteException
	{
		// Activity queries skip the OBJECTNAME value list; with EAMVISSCHED licensed they default
		// to WORKORDER, otherwise WOCHANGE.
		if(relationShipName.equalsIgnoreCase("SKDACTQUERY")){
			// this flag represents whether EAMSched is licensed or not
			boolean isEAMSchedLicensePresent = isEAMSchedulerLicensePresent();
			if (isEAMSchedLicensePresent == true) {
				return "WORKORDER";
			} else {
				return "WOCHANGE";
			}
		}
		// Other relations take the first entry of the OBJECTNAME value list, or null when that
		// list is empty.
		MboSetRemote objectSet = getMboValue("OBJECTNAME").getList();
		if (!objectSet.isEmpty() ) {
			return objectSet.getMbo(0).getString("OBJECTNAME");
		}
		return null;
	}
	
	/*
	 * default object name for the activity Query tab is set. 
	 * */
	public void add() throws MXException, RemoteException {
		
		if(getThisMboSet().getRelationName().equalsIgnoreCase("SKDACTQUERY"))
		{
			// NAME mirrors the owning project's NAME; flag 11L is also used wherever NAME or
			// copied fields are set.
			this.setValue("NAME",getOwner().getString("NAME"),11L);
			String defaultObjectName = getDefaultObjectName(getThisMboSet().getRelationName());
			if (defaultObjectName != null) {
				this.setValue("OBJECTNAME", defaultObjectName);
			}
			this.setValue("SKDOBJECTNAME","SKDACTIVITY");
		}
		
		/*
		 * to fetch details on MAXOBJECT table
		 * */
		
		//Getting the owner of this mbo which is skdproject name
		String projectname = (getOwner().getString("name"));
		//Get the skdproject owner's first child skdactquery of list '0'.
		MboRemote activityQueryMbo = getOwner().getMboSet("SKDACTQUERY").getMbo(0);
		//To fetch details from MAXOBJECT table
		MboSetRemote maxobjectSet = getMboServer().getMboSet("MAXOBJECT", getUserInfo());
		
		//To get list of all skdactquery for skdproject and to fill up MaxObject table dynamically
		String actqueryobjname = "";
		// Builds a quoted, comma-separated list of every activity query object name, doubling
		// single quotes, e.g. WORKORDER and O'X give 'WORKORDER','O''X'.
		MboSetRemote activityQuerySet = getOwner().getMboSet("SKDACTQUERY");
		if (!activityQuerySet.isEmpty() ) {
			MboRemote activityQuery=null;
			// getMbo returns null past the last row, which ends the walk.
			for(int k=0;((activityQuery=(activityQuerySet.getMbo(k))) !=null);k++, activityQuery = (activityQuerySet.getMbo(k)))
			{
				//To get all the skdactquerys associated
				if(!actqueryobjname.equals(""))
					actqueryobjname += ",";
				actqueryobjname += "'"+activityQuery.getString("objectname").replace("'", "''")+"'";
			}
		}
		
		// This branch runs after the name list is built, so the resource where clause can use it.
		if(getThisMboSet().getRelationName().equalsIgnoreCase("SKDRESQUERY"))
		{
			this.setValue("NAME",getOwner().getString("NAME"),11L);
			this.setValue("SKDOBJECTNAME","SKDRESOURCE");
			
			// No activity query under the project means no activity group to match, so the default
			// is CRAFT.
			if (activityQueryMbo !=null)
			{				
				//Getting activitygroup name which is same as skdactquery name
				String name = (getOwner().getMboSet("SKDACTQUERY").getString("name"));
				//where clause generation.
				String reswhereClause = "objectname in (select resourceobjectname from skdresobject where activitygroup in (select datagroupname from skdobject a where '" + projectname.replace("'", "''") + "' = '" + name.replace("'", "''") + "' and a.objectname in (" + actqueryobjname + ")) and resourceobjectname in (select objectname from skdobject where skdobjectname = 'SKDRESOURCE'))";
				//Setting Where clause
				maxobjectSet.setWhere(reswhereClause);
				//Resetting the where clause.
				maxobjectSet.reset();
				//Counting the number of objectnames fetched by the generated where clause
				int rescount = maxobjectSet.count(); 
				// Runs at most once and only when exactly one resource object matched; zero or
				// several matches leave OBJECTNAME as it was.
				for(int i=0;((rescount)==1); i++)
					{
					MboRemote maxobjectMbo = maxobjectSet.getMbo(i);
					String maxobject = maxobjectMbo.getString("objectname");
				//Setting the object name, if only one such object is fetched by the where clause.
					this.setValue("OBJECTNAME",maxobject);
					break;
					}
			} 
			else
			{
				// Fallback resource object when the project has no activity query.
				this.setValue("OBJECTNAME","CRAFT");
			}						
		}
		if(getThisMboSet().getRelationName().equalsIgnoreCase("SKDLABORQUERY"))
		{
			this.setValue("NAME",getOwner().getString("NAME"),11L);
			this.setValue("SKDOBJECTNAME","SKDAVAILABILITY");
			
			if (activityQueryMbo !=null)
			{
				//Getting activitygroup name which is same as skdactquery name
				String name = (getOwner().getMboSet("SKDACTQUERY").getString("name"));
				//where clause generation.
				String laborwhereClause = "objectname in (select resourceobjectname from skdresobject where activitygroup in (select datagroupname from skdobject a where '" + projectname.replace("'", "''") + "' = '" + name.replace("'", "''") + "' and a.objectname in (" + actqueryobjname + ")) and resourceobjectname in (select objectname from skdobject where skdobjectname = 'SKDAVAILABILITY'))";
				//Setting Where clause
				maxobjectSet.setWhere(laborwhereClause);
				//Resetting the where clause.
				maxobjectSet.reset();
				//Counting the number of objectnames fetched by the generated where clause
				int availcount = maxobjectSet.count(); 
				int j=0;
				// Fetched before the count test; the row is only read when the count is exactly 1.
				MboRemote maxobjectMbo = maxobjectSet.getMbo(j);
				if((availcount)==1)
					{
					String maxobject = maxobjectMbo.getString("objectname");
				//Setting the object name, if only one such object is fetched by the where clause.
					this.setValue("OBJECTNAME",maxobject);
					}
			} 
			else
			{
				// Fallback availability object when the project has no activity query.
				this.setValue("OBJECTNAME","LABOR");
			}
		}
	}
	
	protected void save() throws MXException, RemoteException 
	{
		// The owner's save time and user are stamped only after the base save and only when this
		// row has changes to save.
		super.save();
		
		if(toBeSaved())
		{
		 getOwner().setValue("savetime",MXServer.getMXServer().getDate(),NOACCESSCHECK);
		 getOwner().setValue("saveby",getUserInfo().getUserName(),NOACCESSCHECK);
		}
	}

	//set fieldflags for activity filters Description & where Clause
	
	public void init() throws psdi.util.MXException {
		String[] skdQueryAttrs = { "description", "whereclause"};
		// flags reset
		try {
			// EXPOBJECT starts as a copy of OBJECTNAME each time the row is initialised.
			this.setValue("expobject", this.getString("objectname"), 11L);
			MboRemote owner = this.getOwner();
			if ( (owner != null) && (owner.isBasedOn("SKDPROJECT"))) {
				String userName = getUserInfo().getUserName();
				// 7L marks the fields read-only
				if (owner.getString("CREATEBY").equals(userName) == false ) {
						setFieldFlag(skdQueryAttrs, READONLY, true);
				} 
				// A commit in progress makes the fields read-only even for the creator.
				if (owner.getInt("COMMITINPRG") == 1 ) {
					setFieldFlag(skdQueryAttrs, READONLY, true);
				}
				// Only the creator with no commit in progress gets editable fields; the three
				// tests run in order, so this one clears the earlier flags.
				if (owner.getString("CREATEBY").equals(userName) == true && (owner.getInt("COMMITINPRG") == 0)) {
					setFieldFlag(skdQueryAttrs, READONLY, false);
				}				
			}
		} catch ( RemoteException entityexception) {
			// A remote failure here is only printed, and super.init still runs.
			entityexception.printStackTrace();
		}
		super.init();		
	}   	

	private static boolean isHashSetLoaded = false;
	private static HashSet skipFieldCopy = new HashSet();
	
	private static void loadSkipFieldCopyHashSet() throws MXException, RemoteException {
		isHashSetLoaded = true;
		skipFieldCopy.add("NAME");
	}
	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException , MXException {
		// NAME is never copied; it comes from the owner or propagateKeyValue instead.
		if ( mvi.getName().equalsIgnoreCase("NAME") == true) {
			return true;
		}
		return false;
	}

	public void propagateKeyValue(String keyName, String keyValue ) throws MXException, RemoteException {
		if ( keyName.equalsIgnoreCase("NAME") == true ) {
			this.setValue("NAME", keyValue, 11L );
		}
	}
	
	/**
	 * modify flag
	 */	
    boolean isModified = false;
    /**
     * if Query is modified then updating the modification details of Query Folder mbo.
     */
    public void modify() throws MXException, RemoteException 
	{  
    	// The instance flag limits the owner's change date and user update to the first modify
    	// call on this object.
    	if(!isModified)
        {
          isModified=true;
          MboRemote owner = this.getOwner();
          owner.setValue("changedate",MXServer.getMXServer().getDate(),NOACCESSCHECK);
          owner.setValue("changeby",getUserInfo().getUserName(),NOACCESSCHECK);
        }
	}
	 
//copy querys is used for copying query labor resource activity mbo which 
//helps us to copy more than one mbo at a time.
public void copyQuerys(MboSetRemote querySet) throws MXException, RemoteException {
	
	
	// The selected queries are consumed: matches are removed as they are copied, and the rest are
	// copied after the loop.
	Vector selectedRecords = querySet.getSelection();
	int size = selectedRecords.size();
	
	MboSetRemote skdQuerySet = null;
	MboRemote owner = this.getOwner();
	// The target set is the owner's set for the same relation as this row; any other relation
	// leaves it null.
	if((this.getThisMboSet().getRelationName()).equalsIgnoreCase("SKDACTQUERY"))
		skdQuerySet = owner.getMboSet("SKDACTQUERY");
	if((this.getThisMboSet().getRelationName()).equalsIgnoreCase("SKDRESQUERY"))
		skdQuerySet = owner.getMboSet("SKDRESQUERY");
	if((this.getThisMboSet().getRelationName()).equalsIgnoreCase("SKDLABORQUERY"))
		skdQuerySet = owner.getMboSet("SKDLABORQUERY");
	MboRemote skdQueryMbo=null;
	for (int i=0;((skdQueryMbo=skdQuerySet.getMbo(i))!=null);i++, skdQueryMbo = skdQuerySet.getMbo(i)) {
		Query queryMbo=null;
		size = selectedRecords.size();
		for(int j=0;j<size;j++){
			queryMbo = (Query) selectedRecords.elementAt(j);
			// A null entry stops the scan of this selection for the current row.
			if(queryMbo==null) 
				break;
			else{
				String clausename=queryMbo.getString("clausename");
				String app = queryMbo.getString("app");
				SqlFormat sqlformat = new SqlFormat(this, "app=:1");
				sqlformat.setObject(1, "MAXAPPS", "APP", app);
				// The application's main table gives the object name set on the copy.
				MboSetRemote maxAppSet = this.getMboSet("MAXAPPS", "MAXAPPS", sqlformat.format());
				MboRemote maxApps  = maxAppSet.getMbo(0);
				String maintbname = maxApps.getString("maintbname");
				SqlFormat sqlformat1 = new SqlFormat(this, "objectname=:1");
				sqlformat1.setObject(1, "MAXOBJECT", "objectname", maintbname);
				MboSetRemote maxObjSet = this.getMboSet("MAXOBJECT", "MAXOBJECT", sqlformat1.format());
				maxObjSet.setWhere(sqlformat1.format());
				maxObjSet.reset();
				
				// A selected query whose name equals an existing query name is copied with a
				// suffix carrying the new row's id, e.g. Q1(Copy 42), to keep names apart.
				if((skdQueryMbo.getString("queryname")).equalsIgnoreCase(queryMbo.getString("clausename"))){
					MboRemote skdQuerysMbo = queryMbo.copy(skdQuerySet);
					String skdQueryID = skdQuerysMbo.getString("skdqueryid");
					skdQuerysMbo.setValue("queryname", clausename+"(Copy"+" "+skdQueryID+")",11L);
					skdQuerysMbo.setValue("WHERECLAUSE",queryMbo.getString("CLAUSE"),11L);
					skdQuerysMbo.setValue("DESCRIPTION", queryMbo.getString("DESCRIPTION"),11L);
					MboRemote maxObject = maxObjSet.getMbo(0);
					String objectname = maxObject.getString("objectname");
					skdQuerysMbo.setValue("OBJECTNAME", objectname,11L);
					// Removing the entry and breaking keeps the index valid and stops the same
					// query being copied again below.
					selectedRecords.removeElementAt(j);//This line is to delete the element of the index j in the vector selectedrecords.
					break;
				}
				else continue;
			}
			
		}
	}	
	
	// Selected queries with no name clash are copied under their own clause name.
	for(int x=0;x<selectedRecords.size();x++)
	{
		MboRemote querysMbo=null;
		querysMbo = (MboRemote) selectedRecords.elementAt(x);
		String app = querysMbo.getString("app");
		SqlFormat sqlformat2 = new SqlFormat(this, "app=:1");
		sqlformat2.setObject(1, "MAXAPPS", "APP", app);
		MboSetRemote maxAppSet = this.getMboSet("MAXAPPS", "MAXAPPS", sqlformat2.format());
		MboRemote maxApps  = maxAppSet.getMbo(0);
		String maintbname = maxApps.getString("maintbname");
		SqlFormat sqlformat3 = new SqlFormat(this, "objectname=:1");
		sqlformat3.setObject(1, "MAXOBJECT", "objectname", maintbname);
		MboSetRemote maxObjSet = this.getMboSet("MAXOBJECT", "MAXOBJECT", sqlformat3.format());
		maxObjSet.setWhere(sqlformat3.format());
		maxObjSet.reset();
		MboRemote skdQuerysMbo = querysMbo.copy(skdQuerySet);
		skdQuerysMbo.setValue("queryname", querysMbo.getString("CLAUSENAME"),11L);
		skdQuerysMbo.setValue("WHERECLAUSE",querysMbo.getString("CLAUSE"),11L);
		skdQuerysMbo.setValue("DESCRIPTION", querysMbo.getString("DESCRIPTION"),11L);
		MboRemote maxObject = maxObjSet.getMbo(0);
		String objectname = maxObject.getString("objectname");
		skdQuerysMbo.setValue("OBJECTNAME", objectname,11L);
	}
	
}
public void canDelete() throws MXException, RemoteException {
	super.canDelete();
	MboRemote owner=this.getOwner();
	String userName=getUserInfo().getUserName();
	 
	// Only the creator of the owning project may delete its queries; others get
	// skdquery_cannotdelete naming the creator.
	if(!owner.getString("createby").equals(userName))
	{	
		Object param[]={owner.getString("createby")};
		//BIDI: push only non UTF8 user data
		if (BidiUtils.isBidiEnabled()){
			param[0] = BidiUtils.buildAndPush(this.getName(), "createby", (String) param[0], this.getUserInfo().getLangCode()); 
		}
		
		throw new MXApplicationException("scheduler", "skdquery_cannotdelete", param);}
}

}
