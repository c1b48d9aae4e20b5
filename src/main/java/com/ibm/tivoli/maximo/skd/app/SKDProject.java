package com.ibm.tivoli.maximo.skd.app;

import com.ibm.tivoli.maximo.skd.service.SKDAppServiceRemote;

import java.rmi.RemoteException;
import java.util.HashSet;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * This is skdproject mbo
 */

public class SKDProject extends Mbo implements SKDProjectRemote {

	public SKDProject(MboSet ms) throws RemoteException
	{
		super(ms); //passed to mbo
	}
	
	/*
     * To restrict the User and to prevent from editing all or some of the fields in the SKDPROJECT table. 
     */    
    public void init() throws MXException {
    	// Fields that are locked or unlocked together depending on the creator and the commit
    	// state.
    	String [] skdProjeAttrs ={"description", "calnum", "orgid", "ispublic", "preserveskddata","autorefreshgview", "preservestartdate","startdate"};
    	try {	    		
    		String userName = getUserInfo().getUserName();
	    			    		
			// The order matters: the creator check that runs last unlocks the fields again and
			// overrides the first two rules.
			if (this!=null && !this.toBeAdded() && !this.getString("CREATEBY").equals(userName)) {	
				this.setFieldFlag(skdProjeAttrs,READONLY, true);    		 
			} 				    		 
    		
    		if (this != null && this.getInt("COMMITINPRG")==1){
    			this.setFieldFlag(skdProjeAttrs,READONLY, true);	
    		}
    		if (this != null && this.getString("CREATEBY").equals(userName) && this.getInt("COMMITINPRG")==0) {
    			this.setFieldFlag(skdProjeAttrs,READONLY, false);    		 
			}
    		
    		// Once a calendar is set, the organization can no longer change.
    		if (this != null && !this.isNull("calnum")) {	    		    		
    			this.setFieldFlag("orgid", READONLY, true);	    		
    			
    		}
    		
    		
    		// Shows every project shift in shiftnum as one comma-separated value, e.g. DAY and
    		// NIGHT give "DAY,NIGHT".
    		MboSetRemote skdProjectShiftsSet = getMboSet("SKDPROJECTSHIFTS");
			if (!skdProjectShiftsSet.isEmpty()){
				String shifts = "";
				int count = skdProjectShiftsSet.count();
				for (int x=0; x < count; x++){
					if(!shifts.equals("")) {
						shifts = shifts + ",";
					}
					shifts = shifts + skdProjectShiftsSet.getMbo(x).getString("shiftnum");	
				}
				this.setValue ("shiftnum", shifts, 11L);
			}
			
    	} catch (RemoteException e) {
    		// A remote failure is only printed, and init still goes on to super.init().
    		e.printStackTrace();
    	}
    	super.init();
    }	  

	/**
	 * a method that allows the customer to refresh project data.
	 */
	public void updateProjectData () throws MXException, RemoteException{

		MXServer mxServer = MXServer.getMXServer();
		SKDAppServiceRemote skdAppService = (SKDAppServiceRemote) mxServer.lookup("SCHEDULER");
		skdAppService.populateProjectData(this.getUserInfo(), ""+this.getUniqueIDValue());
		
		
	}
	
	
	/*Fired when the project is saved: records save time and user, removes the
	scheduler data of deleted projects and copies it for duplicated ones.
	*/
	
	protected void save() throws MXException, RemoteException{
		// Save time and user are stamped only for records that are actually being saved.
		super.save();
		if (this.toBeSaved()) {
			this.setValue("savetime", MXServer.getMXServer().getDate(),11L);
			this.setValue("saveby",getUserInfo().getUserName(),
					11L);
			
		}
		
		if (this.toBeDeleted()) {
			MXServer mxServer = MXServer.getMXServer();
			SKDAppServiceRemote skdAppService = (SKDAppServiceRemote) mxServer.lookup("SCHEDULER");
			skdAppService.deleteProjectData(this.getUserInfo(), this);			
		}
		
		// For a duplicated project, the scheduler data of the project named in origschedule is
		// copied to this one.
		if (this.getBoolean("dupeschedule")) {			
			String originalProjectID = getString("origschedule");					
			MXServer mxServer = MXServer.getMXServer();
			SKDAppServiceRemote skdAppService = (SKDAppServiceRemote) mxServer.lookup("SCHEDULER");
			skdAppService.duplicateProjectData(this.getUserInfo(), originalProjectID, this);			
		} 
		
	}
	
	/*When you hit save after inserting a new record,these values will be saved into the table.*/
	public void add() throws MXException, RemoteException {
		super.add();		
		this.setValue("createdate", MXServer.getMXServer().getDate(), 
                11L);				
		this.setValue("createby",getUserInfo().getUserName(), 
                11L);
		this.setValue("changedate", MXServer.getMXServer().getDate(), 
                11L);				
		this.setValue("changeby",getUserInfo().getUserName(), 
                11L);
		this.setValue("ispublic",false,11L);		
	}
	
	
	//fields that are not carried over when a project is copied (duplicate schedule).
	private static boolean isHashSetLoaded = false;
	private static HashSet<String> skipFieldCopy = new HashSet<String>();
	
	private static void loadSkipFieldCopyHashSet() throws MXException,
			RemoteException {
		isHashSetLoaded = true;

		skipFieldCopy.add("NAME");
		skipFieldCopy.add("CHANGEDATE");
		skipFieldCopy.add("CHANGEBY");
		skipFieldCopy.add("CREATEDATE");
		skipFieldCopy.add("CREATEBY");
		skipFieldCopy.add("SAVEBY");
		skipFieldCopy.add("SAVETIME");
		skipFieldCopy.add("COMMITBY");
		skipFieldCopy.add("COMMITTIME");
	}
	
  

	protected  boolean skipCopyField(MboValueInfo mvi)
			      throws RemoteException, MXException
		{
			if (skipFieldCopy.contains(mvi.getName()))
				return true;
			return false;
		}

	
	
	//duplicate projects 
	public MboRemote duplicate() throws MXException, RemoteException{		
		
		// The skip list must be loaded before copy(), because skipCopyField is consulted while
		// fields are copied.
		if(!isHashSetLoaded)
		{
			loadSkipFieldCopyHashSet();
		}
		
		MboRemote newSKDProjectRemote = this.copy();		
		
		MboSetRemote skdActQuerySet = getMboSet("SKDACTQUERY");
		// The queries, user properties and shifts are copied into the new project's own
		// relationships.
		skdActQuerySet.copy(newSKDProjectRemote.getMboSet("SKDACTQUERY"));
		
		
		MboSetRemote skdResQuerySet = getMboSet("SKDRESQUERY");
		skdResQuerySet.copy(newSKDProjectRemote.getMboSet("SKDRESQUERY"));
		
		
		MboSetRemote skdLaborResQuerySet = getMboSet("SKDLABORQUERY");
		skdLaborResQuerySet.copy(newSKDProjectRemote.getMboSet("SKDLABORQUERY"));
		
		MboSetRemote skdUserProp = getMboSet("SKDUSERPROP");
		skdUserProp.copy(newSKDProjectRemote.getMboSet("SKDUSERPROP"));
		
		
		MboSetRemote skdProjectShifts = getMboSet("SKDPROJECTSHIFTS");
		skdProjectShifts.copy(newSKDProjectRemote.getMboSet("SKDPROJECTSHIFTS"));
		
		return newSKDProjectRemote;
	}
	
	/*
	 * This function is called whenever a SKDPROJECT object is deleted. It removes the queries, user properties and shifts associated with this project 
	 */
	public void delete(long accessModifier) throws MXException, RemoteException
	{
		super.delete(accessModifier);
		// The project's queries, user properties and shifts are deleted along with it.
		this.getMboSet("SKDACTQUERY").deleteAll(2L);
		this.getMboSet("SKDRESQUERY").deleteAll(2L);	
		this.getMboSet("SKDLABORQUERY").deleteAll(2L);	
		this.getMboSet("SKDUSERPROP").deleteAll(2L);
		this.getMboSet("SKDPROJECTSHIFTS").deleteAll(2L);		
	}
	
	/*
	 * This function is called whenever a particular SKDPROJECT Instance is selected for deletion
	 * This function allows only the user who created the project to delete it.
	 */
	public void canDelete() throws MXException, RemoteException
	{
		super.canDelete();
		
		String userName = getUserInfo().getUserName();
		
		// Only the creator may delete a project; the error names the creator.
		if (!(this.getString("createby").equals(userName))) {	
			Object[] param = {this.getString("createby")};			
			if (BidiUtils.isBidiEnabled()) {
				param[0] = BidiUtils.buildAndPush(getName(),
						"createby", (String) param[0],
						getUserInfo().getLangCode());
			}			
			throw new MXApplicationException("scheduler",
					"scheduler_cannotdelete", param);			
		}

	}
	
	boolean isModified = false;
	
	/*
     * For a particular SKDPROJECT instance this method updates changedate field with current date and changeby field with current user 
     * name whenever a modification is made to that project.
     */
    public void modify() throws MXException, RemoteException{    	
    	    	
    	// The flag limits the change stamps to the first modification on this instance, and values
    	// the user already changed are not overwritten.
    	if (!isModified) {
			isModified = true;
			
			if(!getMboValue("changedate").isModified()){
				this.setValue(
						"changedate",
						((AppService) getMboServer())
								.getMXServer().getDate(),
						NOACCESSCHECK);				
			}

			if(!getMboValue("changeby").isModified()){
				this.setValue("changeby", getUserInfo().getUserName(),
						NOACCESSCHECK);
			}
		}	
    	
		//if commit in progress is greater than 1 and the project is modified outside the async flow, reset it to 0.
    	if (this!=null &&  this.getInt("COMMITINPRG") >1 && isModified && !this.getFromAsync()) {
    		this.setValue("COMMITINPRG", 0);    		
    	}
    }
    
    public void setFromAsync(boolean flag) {
    	this.fromAsync = flag;
    }
    
    public boolean getFromAsync() {
    	return this.fromAsync;
    }
    
    boolean fromAsync = false; 
    
    
    //true when the project is new, a scheduling attribute changed, or any of its queries was added, deleted or had its where clause changed
    public boolean isProjectDataModified() throws MXException, RemoteException{
		
		// A new project always counts as modified.
		if (this.toBeAdded()) {
            return true;
        }
		
		if (!this.toBeAdded()) {		
			if (this.isModified()) {
				
				// Only these fields count as scheduling changes; description or ispublic edits are
				// ignored.
				String[] project = { "calnum", "orgid", "startdate",
						"preserveskddata", "preservestartdate",
						"autorefreshgview" };
				String projectAttr = "";
				for (int j = 0; j < project.length; j++) {
					projectAttr = project[j];
					if (this.isModified(projectAttr)) {
						return true;
					}
				}
			}
					
			String [] skdQueryRel = {"SKDACTQUERY", "SKDRESQUERY", "SKDLABORQUERY"};
			String skdQueryRelName = "";
			for (int j = 0; j < skdQueryRel.length; j++) {
				skdQueryRelName = skdQueryRel[j];
				MboSetRemote skdProjectQuerySet = this.getMboSet(skdQueryRelName);			
				
				MboRemote skdQueryMbo=null;
				for (int i=0; (skdQueryMbo = skdProjectQuerySet.getMbo(i)) != null; i++, skdQueryMbo = skdProjectQuerySet.getMbo(i)) {
					// An existing query counts only when its where clause changed, while any added
					// or deleted query counts.
					if (!skdQueryMbo.toBeAdded() && skdQueryMbo.isModified("whereclause")){
						return true;
					} 
					
					if (skdQueryMbo.toBeAdded() || skdQueryMbo.toBeDeleted()) {
						return true;
					}			
				}
			}
		}		
		return false;
	}

}
