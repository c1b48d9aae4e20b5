/*
 * Represents a record that links a safety lexicon entry to a safety-plan work asset. For records
 * that already exist, init() fills display fields from the related SAFETYLEXICON, SPWORKASSET,
 * HAZARD and SINGLETAGOUT rows and locks the key fields. For new records, add() takes the
 * work-asset id, and for child links also the hazard, asset and location values, from the owner.
 * appValidate() rejects a second link with the same spworkassetid and safetylexiconid pair, and
 * for a tagout-enabled lexicon entry it asks the SPLLTAGOUTS set to add child tagout links.
 * delete() and undelete() apply the same change to those children, and save() drops matching
 * hazard-material rows that were added under a plan.
 */
package psdi.app.safety;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * This class represents the table in the database
 * for SPLexiconLink.
 * 
 */
public class SPLexiconLink extends psdi.mbo.Mbo implements SPLexiconLinkRemote{
	
	/**
	 * Invoke the parent constructor
	 * @param ms MboSet
	 */
	public SPLexiconLink( MboSet ms) throws MXException, java.rmi.RemoteException{
		super(ms);
	}
	
	/**
	 * Runs when a record is loaded. New records skip the copying so that add() can set their
	 * values instead. Each related set is read only through its first row, and an empty set leaves
	 * its fields unchanged.
	 */
	public void init() throws MXException {
		super.init();
		// only for existing records
		if (!toBeAdded()) {
			// copy values from the related records
			try {
				// The asset description is taken from the lexicon only when this link has no
				// tagout. With a tagout, the SINGLETAGOUT branch further down supplies the
				// description instead.
				MboSetRemote slSet = getMboSet("SAFETYLEXICON");
				if (!slSet.isEmpty() ) { 
					MboRemote slMbo = slSet.getMbo(0);
					setValue("assetnum",slMbo.getString("assetnum"),11L);
					setValue("location",slMbo.getString("location"),11L);
					setValue("hazardid",slMbo.getString("hazardid"),11L);
					setValue("tagoutid",slMbo.getString("tagoutid"),11L);
					if (isNull("tagoutid")) {
						setValue("assetdescription",slMbo.getString("assetdescription"),11L);
						setValue("assetdescription_longdescription",slMbo.getString("assetdescription_longdescription"),11L);						
					}
				}
				MboSetRemote waSet = getMboSet("SPWORKASSET");
				if (!waSet.isEmpty()) {
					MboRemote waMbo = waSet.getMbo(0);
					setValue("workasset",waMbo.getString("workasset"),11L);
					setValue("worklocation",waMbo.getString("worklocation"),11L);
					// The work-asset descriptions are copied only when the work asset has an asset
					// or a location. When both are blank, the descriptions stay unset.
					if (!isNull("workasset") || !isNull("worklocation")) {
						setValue("workassetdescription",waMbo.getString("assetdescription"),11L);
						setValue("workassetdescription_longdescription",
								waMbo.getString("assetdescription_longdescription"),11L);						
					}
				}
				MboSetRemote hSet = getMboSet("HAZARD");
				if (!hSet.isEmpty()) {
					MboRemote hMbo = hSet.getMbo(0);
					setValue("hazarddescription",hMbo.getString("description"),11L);
					setValue("hazarddescription_longdescription",hMbo.getString("description_longdescription"),11L);
					setValue("msdsnum",hMbo.getString("msdsnum"),11L);
					setValue("healthrating",hMbo.getString("healthrating"),11L);
					setValue("flammabilityrating",hMbo.getString("flammabilityrating"),11L);
					setValue("reactivityrating",hMbo.getString("reactivityrating"),11L);
					setValue("contactrating",hMbo.getString("contactrating"),11L);
				}
				// This test reads tagoutid from this record after it was copied from the lexicon
				// above, so it needs the lexicon block to run first.
				if (!isNull("tagoutid")) {
					MboSetRemote tSet = getMboSet("SINGLETAGOUT");
					if (!tSet.isEmpty()) {
						MboRemote tMbo = tSet.getMbo(0);
						setValue("tagoutassetnum",tMbo.getString("assetnum"),11L);
						setValue("tagoutlocation",tMbo.getString("location"),11L);
						setValue("tagoutdescription",tMbo.getString("description"),11L);
						setValue("tagoutdescription_longdescription",tMbo.getString("description_longdescription"),11L);
						setValue("assetdescription",tMbo.getString("assetdescription"),11L);
						setValue("assetdescription_longdescription",tMbo.getString("assetdescription_longdescription"),11L);
					}
				}
			}
			catch (Exception e) {}
			// Any exception from the copying above is caught and dropped, so the key fields below
			// are still locked and the listeners still attached when a lookup fails.
			String readOnly[] = { 	"safetylexiconid", "spworkassetid", "assetnum", "location", "hazardid",
									"workasset", "worklocation", "tagoutid", "tagoutassetnum", "tagoutlocation", 
									"tagoutdescription"
								};
			setFieldFlag(readOnly, READONLY, true);
			// non-persistent fields
			attachNonPersistentListeners();
		}
	}
	/**
	 * The owner decides the new row's work-asset id. A work asset gives its own id. A plan gives
	 * the id of its first MAINSPWORKASSET row, creating one if there is none. A parent link copies
	 * its hazard, location and work-asset values, but only when its checkTagouts() is true. Any
	 * other owner, or no owner, leaves the fields blank, and the listeners are attached in every
	 * case.
	 */
	public void add() throws MXException, java.rmi.RemoteException {
		super.add();		
		// check for owner, if exists, copy its values and make them read-only
		try {
			Mbo owner = (Mbo) getOwner();
			if (owner !=null) {	
				if (owner.getName().equals("SPWORKASSET")) {
					setValue("spworkassetid",owner.getString("spworkassetid"),11L);
					setFieldFlag("spworkassetid",READONLY,true);
				} else if (owner.getName().equals("SAFETYPLAN")) {
					MboSetRemote waSet = owner.getMboSet("MAINSPWORKASSET");					
					if (!waSet.isEmpty()) {
						setValue("spworkassetid",waSet.getMbo(0).getString("spworkassetid"),11L);						
					}
					else {
						// The plan has no main work asset yet, so one is added through the
						// relation and its new id is used.
						MboRemote spw = waSet.add(2L);
						setValue("spworkassetid",spw.getString("spworkassetid"),11L);
					}
					// Make hazardid required for plan case
					getMboValue("HazardId").setRequired(true);
					// set lexiconid manually
					setValue("safetylexiconid", 9999, 11L);
				} else if (owner.getName().equals("SPLEXICONLINK")) { 
					// A parent link passes its values down only when its lexicon entry has no
					// tagout of its own and counts as tagout-capable; see checkTagouts().
					if (((SPLexiconLink)owner).checkTagouts()) {
						setValue("hazardid",owner.getString("hazardid"),11L);
						setValue("assetnum",owner.getString("assetnum"),11L);
						setValue("location",owner.getString("location"),11L);
						setValue("workasset",owner.getString("workasset"),11L);
						setValue("worklocation",owner.getString("worklocation"),11L);
						setValue("workassetdescription",owner.getString("workassetdescription"),11L);
						setValue("workassetdescription_longdescription",owner.getString("workassetdescription_longdescription"),11L);
						setValue("spworkassetid",owner.getString("spworkassetid"),11L);
						String readOnly[] = {"spworkassetid","hazardid","assetnum","location","workasset",
											 "worklocation","workassetdescription"};
						setFieldFlag(readOnly,READONLY,true);
					}
				}
			}
		}
		catch (RemoteException re) {}
		attachNonPersistentListeners();
	}
	
		/**
		 * Registers one FldSPLexiconLinkNonPer listener on each of eight key fields. Both init()
		 * and add() call it, so loaded and new records get the same listeners. If one lookup
		 * fails, the fields after it get no listener.
		 */
		private void attachNonPersistentListeners() {
		try {
			MboValue mv = getMboValue("assetnum");
			FldSPLexiconLinkNonPer listener = new FldSPLexiconLinkNonPer(mv);
			mv.addMboValueListener(listener);
			MboValue mv2 = getMboValue("location");
			FldSPLexiconLinkNonPer listener2 = new FldSPLexiconLinkNonPer(mv2);
			mv2.addMboValueListener(listener2);
			MboValue mv3 = getMboValue("hazardid");
			FldSPLexiconLinkNonPer listener3 = new FldSPLexiconLinkNonPer(mv3);
			mv3.addMboValueListener(listener3);
			MboValue mv4 = getMboValue("workasset");
			FldSPLexiconLinkNonPer listener4 = new FldSPLexiconLinkNonPer(mv4);
			mv4.addMboValueListener(listener4);
			MboValue mv5 = getMboValue("worklocation");
			FldSPLexiconLinkNonPer listener5 = new FldSPLexiconLinkNonPer(mv5);
			mv5.addMboValueListener(listener5);
			MboValue mv6 = getMboValue("tagoutid");
			FldSPLexiconLinkNonPer listener6 = new FldSPLexiconLinkNonPer(mv6);
			mv6.addMboValueListener(listener6);
			MboValue mv7 = getMboValue("tagoutassetnum");
			FldSPLexiconLinkNonPer listener7 = new FldSPLexiconLinkNonPer(mv7);
		    mv7.addMboValueListener(listener7);
			MboValue mv8 = getMboValue("tagoutlocation");
			FldSPLexiconLinkNonPer listener8 = new FldSPLexiconLinkNonPer(mv8);
			mv8.addMboValueListener(listener8);
		} catch (Exception e) {}
		
	}	
	
		public String[] getValidateOrder() {
		String sStr[] = { "hazardid", "assetnum", "location", "workasset", "worklocation", "tagout", "tagoutasset", "tagoutlocation" };
		return sStr;
	}
	
	/**
	 * Only SPWORKASSETID is skipped, compared without regard to case, so a copied link does not
	 * carry over its old work-asset id. Every other field is copied.
	 */
	protected boolean skipCopyField(MboValueInfo mvi) throws
	RemoteException, MXException {
    	if (mvi.getName().equalsIgnoreCase("SPWORKASSETID"))
    		return true;
    		else
        		return false;
	}	
	
	/**
	 * Checks apply only to new records. A link under a plan needs a hazard, no two links may share
	 * a spworkassetid and safetylexiconid pair, the lexicon entry must exist, and a tagout-enabled
	 * entry needs an asset or a location. Last, for an interactive user, when the entry has no
	 * tagout of its own and setDupSP has not flagged this row, the entry's SAFETYLEXTAG lines are
	 * added as child links.
	 */
	public void appValidate() throws MXException, RemoteException {
		super.appValidate();
	  	if (toBeAdded()) {
	  		MboRemote owner = getOwner();
			// require that the hazardid value be filled in if this besp lexiocn link is under a plan
			if (owner !=null && owner.getName().equals("SAFETYPLAN")) {
				if (isNull("HazardId")) throw new MXApplicationException("safety", "HazardRequired");
			}
			// Check for a duplicate lexicon/spworkasset record
			MboRemote checkMbo = null;
			int xx = 0;
			// Walks this set by index until getMbo returns null, skipping this row itself. The
			// error raised depends on whether this row has a tagout. Example: two new rows both
			// with spworkassetid 5 and safetylexiconid 12 make the scan fail on the other row.
			while ((checkMbo = getThisMboSet().getMbo(xx)) != null) {
				if (checkMbo == this) { xx++; continue;}
				if (getString("spworkassetid").equals(checkMbo.getString("spworkassetid"))
					 && getString("safetylexiconid").equals(checkMbo.getString("safetylexiconid"))) {
						if (isNull("tagoutid")) { 
							throw new MXApplicationException("safety", "DupLexLink"); 
						} else {
							throw new MXApplicationException("safety", "DupLexLinkTag"); 
						}
				}
				xx++;
			}	
			// A child link is also compared with its parent's set, so a tagout link cannot repeat
			// a lexicon entry that is already linked at the parent level.
			if (owner !=null && owner.getName().equals("SPLEXICONLINK")) {
				MboRemote checkMbo2 = null;
				xx = 0;
				while ((checkMbo2 = owner.getThisMboSet().getMbo(xx)) != null) {
					if (getString("spworkassetid").equals(checkMbo2.getString("spworkassetid"))
						 && getString("safetylexiconid").equals(checkMbo2.getString("safetylexiconid"))) {
							if (isNull("tagoutid")) { 
								throw new MXApplicationException("safety", "DupLexLink"); 
							} else {
								throw new MXApplicationException("safety","DupLexLinkTag"); 
							}
					}
					xx++;
				}	
			}	
			
			// check to be sure the tagout asset/location are allowed
			SqlFormat sqf = new SqlFormat(getUserInfo(),"safetylexiconid = :1");
			sqf.setObject(1,"SAFETYLEXICON","safetylexiconid",getString("safetylexiconid"));
			// The set name includes the lexicon id, so each id fetches its own set rather than
			// reusing one built for another id.
			MboSetRemote slSet = getMboSet("$appvalsl"+getString("safetylexiconid"),"SAFETYLEXICON",sqf.format());
			if (slSet.isEmpty()) {
				throw new MXApplicationException("safety", "NoSafetyLexicon"); 
			}
			MboRemote slMbo = slSet.getMbo(0);
			if (((SafetyLexicon)slMbo).isTagOutEnabled() && isNull("assetnum") && isNull("location")) {
				throw new MXApplicationException("safety","MustSpecifyRelAssetnumOrLocation");
			}
		  	UserInfo userInfo = getUserInfo();			
			if (slMbo.isNull("tagoutid") && 
					((SafetyLexicon)slMbo).isTagOutEnabled() &&
					!getDupSP() && userInfo.isInteractive()) {
				// add the lexicon's tagout lines here
				MboSetRemote tagoutSet = slMbo.getMboSet("SAFETYLEXTAG");
				// Passes this row's work-asset id so that every added tagout link points at the
				// same work asset. addTagouts skips lexicon ids already in the child set.
				MboSetRemote spllTagouts = getMboSet("SPLLTAGOUTS");
				((SPLexiconLinkSet)spllTagouts).addTagouts(tagoutSet,getString("spworkassetid"));
			}
		}
	}

	/**
	 * Changed only through setDupSP and false by default. When it is true, appValidate does not
	 * add tagout lines.
	 */
	boolean dupSP = false;	
	@Override
	public void setDupSP(boolean value) throws MXException, RemoteException {
		dupSP = value;
	}
	
	boolean getDupSP() throws MXException, RemoteException {
		return dupSP;
	}

	/**
	 * Only new rows in a set opened through ASSOCHAZPREC under a plan do the cleanup. A
	 * hazard-material row matches when it is still to be added and has the same spworkassetid and
	 * safetylexiconid. The removal happens before super.save().
	 */
	public void save() throws MXException, RemoteException {
		// when adding plan records, remove any hazard mat records that 
		// matches safetylexiconid/spworkassetid
		String relName = ((SPLexiconLinkSet)getThisMboSet()).getThisRelationName();
		if (toBeAdded() && relName != null && relName.equals("ASSOCHAZPREC")) {
			MboRemote owner = getOwner();
			if (owner != null && owner.getName().equals("SAFETYPLAN")) {
				MboSetRemote hazmatSet = owner.getMboSet("ASSOCHAZMAT");
				if (hazmatSet != null && !hazmatSet.isEmpty()) {
					MboRemote checkMbo = null;
					int xx = 0;
					while ((checkMbo = hazmatSet.getMbo(xx)) != null) {
						if (checkMbo.toBeAdded()) {  // Remove any added records that match splexlink record
							if (checkMbo.getString("spworkassetid").equals(getString("spworkassetid"))
									&& checkMbo.getString("safetylexiconid").equals(getString("safetylexiconid"))) {
									// Removing by index shifts the following rows down, so the
									// index is not advanced afterwards.
									hazmatSet.remove(xx);
									continue;
							}
						}
						xx++;
					}
				}
			}
		}
		super.save();
	}
	/**
	 * Finds the lexicon row matching this record's hazard and site, and either its asset, its
	 * location or neither, with the tagout equal to this record's or null. It needs a hazard and
	 * at most one of asset and location. Example: hazard H1, asset A7 and no tagout query hazardid
	 * = H1 and assetnum = A7 and tagoutid is null at this site. No match throws NoSafetyLexicon;
	 * otherwise the first row is returned.
	 */
	public MboRemote getSafetyLexicon() throws MXException, RemoteException {
		MboRemote slMbo = null;
		SqlFormat sql = null;
		// get the SafetyLexicon mbo, no persistent lock.
		// check for nulls and messages as necessary
		if ( isNull("hazardid") ) {
			throw new MXApplicationException("safety", "BadHazard"); 
		}
		if ( !isNull("assetnum") && !isNull("location") ) {
			throw new MXApplicationException("safety","CannotSpecifyAssetnumAndLocation");
		}
		if ( !isNull("assetnum")) {
			if (isNull("tagoutid") ) {
				sql = new SqlFormat(getUserInfo(), "hazardid = :1 and assetnum = :2 and tagoutid is null and siteid=:3");				
				sql.setObject(1,"SAFETYLEXICON","hazardid",getString("hazardid"));
				sql.setObject(2,"SAFETYLEXICON","assetnum",getString("assetnum"));
				sql.setObject(3,"SAFETYLEXICON","siteid",getString("siteid"));
			} else {
				sql = new SqlFormat(getUserInfo(), "hazardid = :1 and assetnum = :2 and tagoutid = :3  and siteid=:4");
				sql.setObject(1,"SAFETYLEXICON","hazardid",getString("hazardid"));
				sql.setObject(2,"SAFETYLEXICON","assetnum",getString("assetnum"));
				sql.setObject(3,"SAFETYLEXICON","tagoutid",getString("tagoutid"));
				sql.setObject(4,"SAFETYLEXICON","siteid",getString("siteid"));
			}
		}
		else if (!isNull("location") ) {
			if (isNull("tagoutid")) {
				sql = new SqlFormat(getUserInfo(),"hazardid = :1 and location = :2 and tagoutid is null and siteid=:3");				
				sql.setObject(1,"SAFETYLEXICON","hazardid",getString("hazardid"));
				sql.setObject(2,"SAFETYLEXICON","location",getString("location"));
				sql.setObject(3,"SAFETYLEXICON","siteid",getString("siteid"));				
			} else {
				sql = new SqlFormat(getUserInfo(),"hazardid = :1 and location = :2 and tagoutid = :3 and siteid=:4");
				sql.setObject(1,"SAFETYLEXICON","hazardid",getString("hazardid"));
				sql.setObject(2,"SAFETYLEXICON","location",getString("location"));
				sql.setObject(3,"SAFETYLEXICON","tagoutid",getString("tagoutid"));
				sql.setObject(4,"SAFETYLEXICON","siteid",getString("siteid"));				
			}
		} else {
			if (isNull("tagoutid")) {
				sql = new SqlFormat(getUserInfo(),"hazardid = :1 and assetnum is null and location is null and tagoutid is null  and siteid=:2");
				sql.setObject(1,"SAFETYLEXICON","hazardid",getString("hazardid"));
				sql.setObject(2,"SAFETYLEXICON","siteid",getString("siteid"));				
			} else {
				sql = new SqlFormat(getUserInfo(),"hazardid = :1 and assetnum is null and location is null and tagoutid = :2 and siteid=:3");
				sql.setObject(1,"SAFETYLEXICON","hazardid",getString("hazardid"));
				sql.setObject(2,"SAFETYLEXICON","tagoutid",getString("tagoutid"));
				sql.setObject(3,"SAFETYLEXICON","siteid",getString("siteid"));				
			}
		}		
		MboSetRemote slSet = getMboSet("$tempsl" +  getString("hazardid"),"SAFETYLEXICON",sql.format());
		if (slSet.isEmpty()) {
			throw new MXApplicationException("safety", "NoSafetyLexicon"); 
		}
		else {
			slMbo = slSet.getMbo(0);
		}
		return slMbo;
  	}
	
	/**
	 * Deletes this row first. Its SPLLTAGOUTS children are deleted as well when checkTagouts() is
	 * true and the owning work asset is not itself being deleted.
	 */
	public void delete( long accessModifiers ) throws MXException, RemoteException {
		super.delete(accessModifiers);
	  	if (checkTagouts()) {
	  		if (!deletingSPWA()) { 
		  		getMboSet("SPLLTAGOUTS").deleteAll(2L);
	  		}
	  	}
	}

	
	/**
	 * Mirrors delete(): it restores the child tagout links under the same two conditions.
	 */
	public void undelete() throws MXException, RemoteException {
		super.undelete();
	  	if (checkTagouts()) {
	  		if (!deletingSPWA()) { 
		  		getMboSet("SPLLTAGOUTS").undeleteAll();
	  		}
	  	}
	  	
	}

	/**
	 * Returns true only when a lexicon row exists, that row has no tagout of its own, and either
	 * this set was opened through ASSOCHAZTAG or the lexicon is tagout-enabled. An empty
	 * SAFETYLEXICON relation gives false. add(), delete(), undelete() and the set's canAdd() use
	 * it to decide whether child tagout links apply.
	 */
	boolean checkTagouts() throws MXException, RemoteException {
		// get the lexicon record to determine if it is an assetnum/location combination if it has a tagoutid
		MboSetRemote lexSet = getMboSet("SAFETYLEXICON");
		boolean checkTagouts = false; 
		if (!lexSet.isEmpty()) {
			MboRemote lex = lexSet.getMbo(0);
			// check the asset tag type
	  		if (lex.isNull("tagoutid")) {
				// the ASSOCHAZTAG relation always checks tagouts,
	  			// otherwise the lexicon's tagout flag decides
	  			if (((SPLexiconLinkSet)getThisMboSet()).getThisRelationName() != null 
	  					&& ((SPLexiconLinkSet)getThisMboSet()).getThisRelationName().equals("ASSOCHAZTAG")) {
	  				checkTagouts=true;
	  			} else if  (((SafetyLexicon)lex).isTagOutEnabled()) {					
					checkTagouts=true;
				}
	  		}
		}
		return checkTagouts;
	}
	/**
	 * Returns true only when the owner is a SPWORKASSET marked for deletion. Any other owner, or
	 * no owner, gives false.
	 */
	private boolean deletingSPWA() throws MXException, RemoteException {
		boolean rv = false;
		MboRemote owner = getOwner();
		if (owner == null) return rv;
		if (owner.getName().equals("SPWORKASSET")) {
			if (owner.toBeDeleted()) rv = true;
		}
		return rv;
	}	
}
