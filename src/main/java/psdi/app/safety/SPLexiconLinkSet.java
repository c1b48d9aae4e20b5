/*
 * Holds SPLexiconLink rows, creates each of them as an SPLexiconLink and decides when new rows may
 * be added. It also builds child tagout links from a lexicon's tagout lines, skipping lexicon ids
 * already present. It keeps a relation name, given through setThisRelationName, which
 * SPLexiconLink reads in checkTagouts() and save().
 */
package psdi.app.safety;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXAccessException;
import psdi.util.MXException;

/**
 * This class represents the set of SPLexiconLink records.
 * 
 */
public class SPLexiconLinkSet extends psdi.mbo.MboSet implements SPLexiconLinkSetRemote{
	
	public SPLexiconLinkSet(MboServerInterface ms) throws MXException, java.rmi.RemoteException{
		super(ms);
	}

	protected psdi.mbo.Mbo getMboInstance(MboSet ms) throws MXException, java.rmi.RemoteException {
		return new SPLexiconLink( ms);
	}
  // can add method
	public void canAdd() throws MXException {
		super.canAdd();
		// Adding is allowed only under a work asset, a plan, or a parent link whose checkTagouts()
		// is true. It is never allowed when the owner is marked for deletion or there is no owner.
		// Every refusal, including any exception raised by the checks, ends as the same
		// table_cannotadd error.
		try {
			MboRemote owner = getOwner();
			if (owner != null) {
				if (owner.toBeDeleted() ||  (!(owner.getName().equals("SPWORKASSET") 
												|| owner.getName().equals("SAFETYPLAN") 
												|| owner.getName().equals("SPLEXICONLINK")))) {
					throw new MXAccessException("jspmessages", "table_cannotadd");
				}
				else if (owner.getName().equals("SPLEXICONLINK") 
						&& !((SPLexiconLink)owner).checkTagouts()) {
					throw new MXAccessException("jspmessages", "table_cannotadd");
				}
			}
			else {
				throw new MXAccessException("jspmessages", "table_cannotadd");
			}
		}
		catch (Exception e) {
			throw new MXAccessException("jspmessages", "table_cannotadd");
		}	
	}

	void addTagouts(MboSetRemote tagoutSet, String spworkassetid) throws MXException, RemoteException {
		MboRemote tagmbo = null;
		int xx = 0;
		// Calls addOneTagout for each row of tagoutSet by index until getMbo returns null.
		while ((tagmbo = tagoutSet.getMbo(xx)) != null) {
			addOneTagout(tagmbo,spworkassetid);
			xx++;
		}
	}
	
	
	void addOneTagout(MboRemote lexTagout, String spworkassetid) throws MXException, RemoteException {
		// no duplicates
		if (splexiconlinkAlreadyExists(lexTagout.getString("safetylexiconid"))) {
			return;
		}
		// skip lexicon entries without a tagout
		if (lexTagout.isNull("tagoutid")) return; 
		// copy the values after adding
		add();
		// After add(), getMbo() returns the newly added row as the current one, so the values
		// below are written to that row.
		MboRemote spll = getMbo();
		spll.setValue("safetylexiconid",lexTagout.getString("safetylexiconid"),11L);
		spll.setValue("applyseq",lexTagout.getString("applyseq"),11L);
		spll.setValue("removeseq",lexTagout.getString("removeseq"),11L);	
		spll.setValue("spworkassetid",spworkassetid,11L);
		spll.setValue("hazardid",lexTagout.getString("hazardid"),11L);
		spll.setValue("tagoutid",lexTagout.getString("tagoutid"),11L);
		spll.setValue("assetnum",lexTagout.getString("assetnum"),11L);
		spll.setValue("location",lexTagout.getString("location"),11L);	
		spll.setValue("tagoutassetnum",lexTagout.getString("tagout.assetnum"),11L);
		spll.setValue("tagoutlocation",lexTagout.getString("tagout.location"),11L);
		spll.setValue("assetdescription",lexTagout.getString("tagout.assetdescription"),11L);
		spll.setValue("assetdescription_longdescription",lexTagout.getString("tagout.assetdescription_longdescription"),11L);		
	}
	
	boolean splexiconlinkAlreadyExists(String safetylexiconid) throws MXException, RemoteException {
		MboRemote spllmbo = null;
		int xx = 0;
		// A linear scan comparing safetylexiconid exactly. Together with addOneTagout, it keeps
		// each lexicon id at most once in the set.
		while ((spllmbo=getMbo(xx)) != null) {
			if (spllmbo.getString("safetylexiconid").equals(safetylexiconid)) {
				return true;
			}
			xx++;
		}
		return false;
	}
	/**
	 * Null unless setThisRelationName was called. Callers compare it with ASSOCHAZTAG and
	 * ASSOCHAZPREC and treat null as matching neither.
	 */
	private String thisRelationName = null;
	
	public void setThisRelationName(String relName) {
		thisRelationName =  relName;
	}
	public String getThisRelationName() {
		return thisRelationName;
	}	
}
