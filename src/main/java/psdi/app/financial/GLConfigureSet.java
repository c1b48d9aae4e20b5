package psdi.app.financial;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

import psdi.app.configure.MaxObjectCfgRemote;
import psdi.app.configure.MaxObjectCfgSetRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;

public class GLConfigureSet extends MboSet implements GLConfigureSetRemote
{

	public GLConfigureSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	/**
	 * Overridden getMboInstance method which creates a GLConfigure MBO
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new GLConfigure(ms);
	}

	/**
	 * Overridden canAdd method which throws an exception when Add/Insert
	 * is not allowed on this MboSet.
	 * 
	 * The maximum number of GLConfigure is 20.
	 */
	public void canAdd() throws MXException {
		int count = 0;
		MboRemote mbo = null;
		try {
			for (int xx = 0; (mbo = getMbo(xx)) != null; xx++)
				if (!mbo.toBeDeleted())
					count++;
		}
		catch (RemoteException re) {
		}

		// the max number is 20
		if (count >= 20) {
			Object[] params = { "ADD", getName() };
			throw new MXApplicationException("access", "method", params);
		}
	}

	/**
	 * Returns glConfigure specified by organization Id.
	 * 
	 * @param orgId
	 * @return MboSetRemote
	 * @throws MXException
	 * @throws RemoteException
	 */
	public MboSetRemote getGLConfigureForOrg(String orgId) throws MXException, RemoteException {
		SqlFormat sqf = new SqlFormat(getUserInfo(), "orgid = :1");
		sqf.setObject(1, "ORGANIZATION", "ORGID", orgId);
		String where = sqf.format();
		MboSetRemote glConfSet = MXServer.getMXServer().getMboSet("GLCONFIGURE", getUserInfo());
		glConfSet.setWhere(where);
		glConfSet.reset();
		return glConfSet;
	}

	/**
	 * Overridden validate method which validates the user entered GLConfigure specifications
	 * 
	 * Only if validation is enabled and the first MBO has no Org Id,
	 * the following conditions are checked for:
	 * 
	 * 1. Every GL account field has an order sequence.
	 * 
	 * 2. The GL account field names and order sequences are unique.
	 * 
	 * 3. Only the last GL account field is allowed to have a null delimiter,
	 * because a delimiter between GL fields indicate the boundary 
	 * of each field.
	 * 
	 * 4. All GL fields that are mandatory are in an contiguous order in this GL account.
	 * 
	 * 5. There is at least one GL account field.
	 * 
	 * Gaps in the order sequence are closed when no GL components and no
	 * chart of accounts exist, and the GL maxtype length is updated.
	 */
	public void validate() throws MXException, RemoteException {
		
		// The rules below run only for the base set, whose first row has no orgid; an org-level
		// copy only reaches super.validate, and setValidate(false) skips them too.
		if (validateSet && getMbo(0).isNull("orgid")) {

			HashSet<String> names = new HashSet<String>();
			TreeMap<Integer, Boolean> seqs = new TreeMap<Integer, Boolean>();
			TreeMap<Integer, String> seqs2 = new TreeMap<Integer, String>();
			
			MboRemote mbo = null;
			int numMbos = 0;
			boolean foundGap = false;
			boolean mandatory = false;
			
			for (int xx = 0; (mbo = getMbo(xx)) != null; xx++) {
				if (!mbo.toBeDeleted()) {
					numMbos++;
					
					if (mbo.isNull("glorder")) {
						Object[] params = { getMboSetInfo().getMboValueInfo("glorder").getTitle() };
						throw new MXApplicationException("system", "null", params);
					}
					// check for unique entries
					String name = mbo.getString("glaccountfield");
					Integer seq = new Integer(mbo.getInt("glorder"));
					// Orders are expected to run 0..n-1 in fetch order; with rows ordered 0, 2, 3
					// the second row gives numMbos-1 = 1 against seq 2, so a gap is flagged.
					if (numMbos - 1 != seq.intValue()) foundGap = true;
					if (names.contains(name) || seqs.containsKey(seq)) {
						Object[] params = null;
						if (names.contains(name)) {
							params = new Object[] { getMboSetInfo().getMboValueInfo("glaccountfield").getTitle(), name };
						}
						else {
							params = new Object[] { getMboSetInfo().getMboValueInfo("glorder").getTitle(), seq.toString() };
						}
						throw new MXApplicationException("financial", "duplicateGLConfigureData", params);
					}
					else {
						Boolean nullDelim = new Boolean(mbo.isNull("delimiter"));
						names.add(name);
						seqs.put(seq, nullDelim);
						seqs2.put(seq, name);
						
						// GL fields that are mandatory must be contiguous group
						if (xx != 0 && numMbos > 1 && !mandatory && mbo.getBoolean("mandatory")) {
							throw new MXApplicationException("chrtacct", "ComponentNotRequired");
						}
						
						// Remember this row's flag so the next kept row can be checked against it.
						mandatory = mbo.getBoolean("mandatory");						
						
					}
				}
			}
			// Need at least one component
			if (numMbos == 0) throw new MXApplicationException("configure", "NeedGLComp");
			
			// Only the last field in order may have a null delimiter
			int xx = 0;
			// The TreeMap iterates in ascending glorder, so the counter reaches numMbos only at
			// the highest order; every earlier field must have a delimiter.
			for (Iterator i = seqs.keySet().iterator(); i.hasNext();) {
				Integer seq = (Integer)i.next();
				boolean nullDelim = seqs.get(seq).booleanValue();
				xx++;
				if (xx < numMbos) {
					if (nullDelim) {
						Object[] params = { getMboSetInfo().getMboValueInfo("delimiter").getTitle() };
						throw new MXApplicationException("system", "null", params);
					}
				}
			}
			
			if (foundGap) {
				// Resequencing is done only when no GL components and no chart of accounts rows
				// exist, because those rows hold glorder values that would stop matching.
				boolean componentsExist = !getMboServer().getMboSet("glcomponents", getUserInfo()).isEmpty();
				if (!componentsExist) {
					componentsExist = !getMboServer().getMboSet("chartofaccounts", getUserInfo()).isEmpty();
				}
				
				if (!componentsExist) {
					// resequence:
					int nextOrder = 0;
					// seqs2 is keyed by glorder, so names come back in ascending order and get 0,
					// 1, 2... in that order; with 0, 2, 5 the fields become 0, 1, 2.
					for (Iterator i = seqs2.keySet().iterator(); i.hasNext();) {
						String name = seqs2.get(i.next());
						// Field names were checked unique above, so the first match by name is the
						// only row to renumber.
						for (xx = 0; (mbo = getMbo(xx)) != null; xx++) {
							if (mbo.getString("glaccountfield").equals(name)) {
								mbo.setValue("glorder", nextOrder, 11L);
								break;
							}
						}
						
						nextOrder++;
					}
				}
			}
			
			// The maxtype length is written only after the rules and the parent validation have
			// passed, so a failed validation leaves MAXOBJECTCFG unchanged.
			super.validate();
			setGLMaxtypeLength();
		}
		else super.validate();
	}

	/**
	 * return the sum of each GLConfigure gllength plus one per delimiter
	 * 
	 * @return int
	 * @throws MXException
	 * @throws RemoteException
	 */
	public int getGLMaxtypeLength() throws MXException, RemoteException {
		int sum = 0;

		// An empty set gives 0, which setGLMaxtypeLength treats as nothing to update.
		if (isEmpty())
			return sum;

		MboRemote mbo = null;
		for (int xx = 0; (mbo = getMbo(xx)) != null; xx++) {
			if (!mbo.toBeDeleted()) {
				// Example: lengths 4 and 6 with a delimiter only on the first field give 4 + 1 + 6
				// = 11.
				sum += mbo.getInt("gllength");

				// for each Delimiter, add 1 to the sum.
				if (!mbo.isNull("delimiter"))
					sum++;
			}
		}
		return sum;
	}

	/**
	 * call MAXOBJECTCFG set to set GL maxtype length
	 * 
	 * @throws MXException
	 * @throws RemoteException
	 */
	private void setGLMaxtypeLength() throws MXException, RemoteException {
		// where GLMaxtpyeLength is the length of GL nominal string
		int newTotalLength = getGLMaxtypeLength();
		// A zero total means no kept rows, so the stored GL maxtype length is left as it is.
		if (newTotalLength == 0)
			return;

		MaxObjectCfgSetRemote tabSet = null;
		/*
		 * if the owner is maxobjectcfg mbo, then just use the maxobjectcfgset
		 * that the mbo belongs to.
		 */
		if (!(getOwner() instanceof MaxObjectCfgRemote)) {
			MboRemote mbo = null;
			MboRemote control = null;
			// The first row not marked for deletion is used only as the source of the MAXOBJECTCFG
			// relationship.
			for (int xx = 0; (mbo = getMbo(xx)) != null; xx++) {
				if (!mbo.toBeDeleted()) {
					control = mbo;
					break;
				}
			}
			if (control == null)
				return;

			tabSet = (MaxObjectCfgSetRemote) control.getMboSet("MAXOBJECTCFG");
			// Limits the set to objects that have at least one attribute of maxtype GL.
			tabSet.setWhere("objectname in (select objectname from maxattributecfg where maxtype = 'GL')");
			tabSet.reset();
		} else {
			tabSet = (MaxObjectCfgSetRemote)getOwner().getThisMboSet();
		}

		int origTotalLength = tabSet.getGLMaxtypeLength();
		// Only write when the length differs, so an unchanged configuration adds no MAXOBJECTCFG
		// changes.
		if (origTotalLength != newTotalLength) {
			tabSet.setGLMaxtypeLength(newTotalLength);
		}
	}

	/**
	 * Sets a flag indicating whether data has been saved.
	 * 
	 * @param MXTransaction txn
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void saveTransaction(MXTransaction txn) throws MXException, RemoteException {
		// Read before super.saveTransaction, which may clear the pending-change state.
		boolean toBeSaved = toBeSaved();
		super.saveTransaction(txn);
		if (toBeSaved) {
			refreshCache = true;
		}
	}
	boolean refreshCache = false;

	private MboSetRemote acctsToActivateSet;
	private MboRemote orgRef;
	/**
	 * If data was saved, reloads the GLCONFIGURE cache after commit.
	 * 
	 * @param MXTransaction txn
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void fireEventsAfterDBCommit(MXTransaction txn) throws MXException, RemoteException {
		super.fireEventsAfterDBCommit(txn);
		// The cache is reloaded only after commit and only if this set had pending changes, so the
		// reload sees committed rows.
		if (refreshCache) {
			((AppService) getMboServer()).getMXServer().reloadMaximoCache("MAXIMODD", "GLCONFIGURE", true);
		}
	}
	
	// flag to skip the GL configuration checks in validate
	public boolean validateSet = true;
	
	public boolean processActiveChanges(MboRemote orgMbo) throws MXException, RemoteException 
	{
		orgRef = orgMbo;
		acctsToActivateSet = null;
		boolean componentsActivated = false;
		acctsToActivateSet = orgMbo.getMboSet("ACTIVATEGLACCOUNT");
		MboRemote currAcctFld;
		
		for (int i = 0; (currAcctFld = getMbo(i)) != null; i++) 
		{
			MboSetRemote componentSet = currAcctFld.getMboSet("GLCOMPONENTS");
			GLComponentsRemote currGLComponent;
			for (int j = 0; (currGLComponent = (GLComponents)componentSet.getMbo(j)) != null; j++) 
			{
				boolean previousVal = currGLComponent.getMboInitialValue("active").asBoolean(); 
				boolean newVal = currGLComponent.getBoolean("active");
				// Only existing components whose active flag went from false to true are queued;
				// rows added in this transaction and deactivations are skipped.
				if (!currGLComponent.toBeAdded() && currGLComponent.isModified("active") && previousVal != newVal && newVal)
				{
					// Each queued row records the component's order, value and id so
					// activateChanges can find the component again.
					MboRemote acctToactivate = acctsToActivateSet.addAtEnd();
					acctToactivate.setValue("glorder",currGLComponent.getInt("glorder"), NOACCESSCHECK );
					acctToactivate.setValue("value",currGLComponent.getString("compvalue"), NOACCESSCHECK );
					acctToactivate.setValue("glcomponentsid", currGLComponent.getInt("glcomponentsid"), NOACCESSCHECK );
					componentsActivated = true;
				}
				
			}    
		}
		return componentsActivated;
	}
	
	public MboSetRemote getAcctToActivateSet() throws MXException, RemoteException 
	{
		return acctsToActivateSet;
	}

	public void activateChanges() throws MXException, RemoteException 
	{
		// Null until processActiveChanges has run; then nothing is done.
		if (acctsToActivateSet != null) 
		{
			MboRemote currActivateMbo;
			for (int i = 0; (currActivateMbo = acctsToActivateSet.getMbo(i)) != null; i++) 
			{
				int glComponentsID = currActivateMbo.getInt("glcomponentsid");
				String query = "glcomponentsid = :1";
				SqlFormat sqf = new SqlFormat(getUserInfo(), query);
				sqf.setInt(1, glComponentsID);
				
				String where = sqf.format();
				// The set name includes the org and component id, so each component gets its own
				// set on the org.
				MboSetRemote glCompToActivateSet = orgRef.getMboSet("$" + orgRef + "_" + glComponentsID, "GLCOMPONENTS", where);
				GLComponentsRemote glCompToActivate = (GLComponentsRemote)glCompToActivateSet.getMbo(0);
				// The activate flag on each queued row decides which of the two component methods
				// is called.
				if (currActivateMbo.getBoolean("activate"))
				{
					//Activate GLComponent
					glCompToActivate.activateGLComponent();
				}
				else
				{
					//Inactivate GLComponent
					glCompToActivate.activateComponent();
				}
			} 
		}
	}
	
	public void setValidate(boolean validate) throws RemoteException
	{
		validateSet = validate;
	}
	
	
	public void deleteGLconfiguration() throws MXException, RemoteException
	{
		MboRemote orgMbo = getOwner();
		String orgId = orgMbo.getString("orgid");
		
		String [] params = new String[1];
		params[0] = orgId;
		
		// With no rows there is nothing to replace and the user is not prompted.
		if (!isEmpty())
		{
			UserInfo userInfo = getMbo().getUserInfo();
			
			//Make sure this is not a batch process before presenting dialog
			if (userInfo.isInteractive())
			{
				int userInput = MXApplicationYesNoCancelException.getUserInput("GLConfigureId", MXServer.getMXServer(), userInfo);
				
				
				switch (userInput)
				{
					/**
					 * User confirmed: recreate the org GL configuration
					 */
					case 8:
						MboSetRemote chrtacctSet = orgMbo.getMboSet("$chartofaccounts", "CHARTOFACCOUNTS", "orgid = :orgid");
						if(chrtacctSet.isEmpty())
						{
							createOrgGLConfigure(orgMbo);
						}
						else
						{
							throw new MXApplicationException("chrtacct", "cannotdelete_existsinchrtacct", params);
						}
				
				
						break;
				
					/**
					 * No answer yet: ask the user
					 */
					case -1:
						throw new MXApplicationYesNoCancelException("GLConfigureId","chrtacct","deleteglconfigure",params);
					}
			}		
		}
	}
	
	
	
	public void resetGLOrder() throws MXException, RemoteException
	{
		if (!isEmpty())
		{		
			int glOrder = 0;
			
			MboRemote glConfigureMbo = null;
			
			for (int i=0; (glConfigureMbo=getMbo(i))!=null;i++)
			{
				// Rows marked for deletion keep their order and are not counted, so kept rows get
				// 0..n-1.
				if (!glConfigureMbo.toBeDeleted())
				{
					glConfigureMbo.setValue("glorder", glOrder, 11L);
					glOrder++;
				}
			}			
		}		
	}
	
	
	
	public void createOrgGLConfigure (MboRemote orgMbo) throws MXException, RemoteException
	{		
		MboSetRemote glBaseConfigureSet = orgMbo.getMboSet("$glconfigurebase", "GLCONFIGURE", "orgid is null");
		MboSetRemote glOrgConfigureSet = orgMbo.getMboSet("GLCONFIGURE");
		// Existing org rows are deleted before the copy so the org ends up with only the base
		// rows.
		glOrgConfigureSet.deleteAll(2L);
		glBaseConfigureSet.copy(glOrgConfigureSet);
		String orgId = orgMbo.getString("orgid");
		MboRemote glOrgConfigureMbo = null;
		for (int i = 0; (glOrgConfigureMbo = glOrgConfigureSet.getMbo(i)) != null; i++)
		{
			// Copied rows still carry the base's null orgid, so each one is stamped with the org's
			// id.
			glOrgConfigureMbo.setValue("orgid", orgId, 11L);
		}
		((GLConfigureSetRemote) glOrgConfigureSet).setValidate(false);
	}
	
	public void setApp( String  appName) throws RemoteException  {

		// the chart of accounts application does not set the app on this set
		if (appName.equalsIgnoreCase("CHRTACCT")) return;
		super.setApp(appName);

		}
	
}
