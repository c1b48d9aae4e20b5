/*
 * Computer-system record that moves through a parent/child hierarchy over the TLOAMPARENTCOMPUTER
 * and TLOAMCHILDCOMPUTER relationships and passes deletion on to its dependent records. The
 * hierarchy methods build on each other: getTop climbs with getRootParent and returns the set
 * holding the root, and hasChildren counts the set that getChildren returns. delete walks a fixed
 * list of relationships. For each one it runs the DELETE signature-option check on every related
 * record, marks that set deleted, and marks this record last through the inherited delete.
 */
package psdi.app.dpldasset;

import java.rmi.RemoteException;

import psdi.mbo.HierarchicalMboRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class ComputerSystem extends DeployedAssetView implements HierarchicalMboRemote, ComputerSystemRemote {
    /**
     * Constructor
     *
     * @param ms MboSet - owning mboset
     * @exception MXException base Maximo exception
     * @exception RemoteException required by RMI
     */

    public ComputerSystem(MboSet ms) throws MXException, RemoteException {
        super(ms);
    }


	/**
	 * Top-level status comes from the parent attribute, while hasParents reads tloamparentid, so
	 * the two answers come from different fields.
	 */
	public boolean isTop() throws MXException, RemoteException {
		return isNull("parent");
	}

	/**
	 * Returns the whole set that owns the root record, not just the root; for a record with no
	 * parent this is this record's own set.
	 */
	public MboSetRemote getTop() throws MXException, RemoteException {
		MboRemote ancestor = getRootParent();
		return ancestor.getThisMboSet();
	}

	/**
	 * True when the TLOAMCHILDCOMPUTER set has at least one record; count() has to fetch the set
	 * to answer.
	 */
	public boolean hasChildren() throws MXException, RemoteException {
		MboSetRemote msr = getChildren();
		return msr.count() > 0;
	}

	public MboSetRemote getChildren() throws MXException, RemoteException {
		MboSetRemote children = getMboSet("TLOAMCHILDCOMPUTER");
		return children;
	}

	/**
	 * Checks only that tloamparentid is filled in, without loading the parent record.
	 */
	public boolean hasParents() throws MXException, RemoteException {
		return !isNull("tloamparentid");
	}

	public MboSetRemote getParents() throws MXException, RemoteException {
		return getMboSet("TLOAMPARENTCOMPUTER");
	}

	/**
	 * Climbs one level per pass, always following the first record of the parent set, and stops at
	 * a record whose parent set is empty. A record with no parent therefore returns itself. Each
	 * step casts to ComputerSystem, so every ancestor must be one. Example: C with parent B with
	 * parent A ends at A after two passes.
	 */
	public MboRemote getRootParent() throws MXException, RemoteException {
		ComputerSystem top = this;
		MboSetRemote parentSet = top.getMboSet("TLOAMPARENTCOMPUTER");
		while(!parentSet.isEmpty()) {
			top = (ComputerSystem)parentSet.getMbo(0);
			parentSet = top.getMboSet("TLOAMPARENTCOMPUTER");
		}
		return top;
	}

    // deletes all dependent records, checking delete authorization on each, before the computer itself
    @Override
    public void delete(long modifier) throws MXException, RemoteException
    {

    	// An already-marked record is left alone, as is a zombie record below, so a repeated call
    	// runs no second cascade and no second round of authorization checks.
    	if(toBeDeleted())
    		return;
    	if(isZombie())
    		return;
    		
    	// Every block below keeps the same order: check DELETE on each record, then deleteAll.
    	// With all checks first, a failing check raises its exception before any record of that
    	// set is marked, although sets from earlier blocks are already marked by then.
    	MboSetRemote setToDeleteDpaCommDevice = getMboSet("DDPACOMMDEVICE");
    	for(int i = setToDeleteDpaCommDevice.count() - 1; i >= 0; --i)
    	{
    		MboRemote mboSelected = setToDeleteDpaCommDevice.getMbo(i);
    		mboSelected.sigOptionAccessAuthorized("DELETE");
    	}
    	setToDeleteDpaCommDevice.deleteAll();
    	
    	MboSetRemote setToDeleteDpaCpu = getMboSet("DDPACPU");
    	for(int i = setToDeleteDpaCpu.count() - 1; i >= 0; --i)
    	{
    		MboRemote mboSelected = setToDeleteDpaCpu.getMbo(i);
    		mboSelected.sigOptionAccessAuthorized("DELETE");
    	}
    	setToDeleteDpaCpu.deleteAll();

    	MboSetRemote setToDeleteDpaDisk = getMboSet("DDPADISK");
    	for(int i = setToDeleteDpaDisk.count() - 1; i >= 0; --i)
    	{
    		MboRemote mboSelected = setToDeleteDpaDisk.getMbo(i);
    		mboSelected.sigOptionAccessAuthorized("DELETE");
    	}
    	setToDeleteDpaDisk.deleteAll();

    	MboSetRemote setToDeleteDpaDisplay = getMboSet("DDPADISPLAY");
    	for(int i = setToDeleteDpaDisplay.count() - 1; i >= 0; --i)
    	{
    		MboRemote mboSelected = setToDeleteDpaDisplay.getMbo(i);
    		mboSelected.sigOptionAccessAuthorized("DELETE");
    	}
    	setToDeleteDpaDisplay.deleteAll();
    	
    	MboSetRemote setToDeleteDpaFile = getMboSet("DDPAFILE");
    	for(int i = setToDeleteDpaFile.count() - 1; i >= 0; --i)
    	{
    		MboRemote mboSelected = setToDeleteDpaFile.getMbo(i);
    		mboSelected.sigOptionAccessAuthorized("DELETE");
    	}
    	setToDeleteDpaFile.deleteAll();
  	
    	MboSetRemote setToDeleteDpaImageDevice = getMboSet("DDPAIMAGEDEVICE");
    	for(int i = setToDeleteDpaImageDevice.count() - 1; i >= 0; --i)
    	{
    		MboRemote mboSelected = setToDeleteDpaImageDevice.getMbo(i);
    		mboSelected.sigOptionAccessAuthorized("DELETE");
    	}
    	setToDeleteDpaImageDevice.deleteAll();
    	
    	MboSetRemote setToDeleteDpaIpx = getMboSet("DDPAIPX");
    	for(int i = setToDeleteDpaIpx.count() - 1; i >= 0; --i)
    	{
    		MboRemote mboSelected = setToDeleteDpaIpx.getMbo(i);
    		mboSelected.sigOptionAccessAuthorized("DELETE");
    	}
    	setToDeleteDpaIpx.deleteAll();
    	
    	MboSetRemote setToDeleteDpaLogicalDrive = getMboSet("DDPALOGICALDRIVE");
    	for(int i = setToDeleteDpaLogicalDrive.count() - 1; i >= 0; --i)
    	{
    		MboRemote mboSelected = setToDeleteDpaLogicalDrive.getMbo(i);
    		mboSelected.sigOptionAccessAuthorized("DELETE");
    	}
    	setToDeleteDpaLogicalDrive.deleteAll();
    	
    	MboSetRemote setToDeleteDpaMediaAdapter = getMboSet("DDPAMEDIAADAPTER");
    	for(int i = setToDeleteDpaMediaAdapter.count() - 1; i >= 0; --i)
    	{
    		MboRemote mboSelected = setToDeleteDpaMediaAdapter.getMbo(i);
    		mboSelected.sigOptionAccessAuthorized("DELETE");
    	}
    	setToDeleteDpaMediaAdapter.deleteAll();
    	
    	MboSetRemote setToDeleteDpaNetAdapter = getMboSet("DDPANETADAPTER");
    	for(int i = setToDeleteDpaNetAdapter.count() - 1; i >= 0; --i)
    	{
    		MboRemote mboSelected = setToDeleteDpaNetAdapter.getMbo(i);
    		mboSelected.sigOptionAccessAuthorized("DELETE");
    	}
    	setToDeleteDpaNetAdapter.deleteAll();
    	
    	MboSetRemote setToDeleteDpaOs = getMboSet("DDPAOS");
    	for(int i = setToDeleteDpaOs.count() - 1; i >= 0; --i)
    	{
    		MboRemote mboSelected = setToDeleteDpaOs.getMbo(i);
    		mboSelected.sigOptionAccessAuthorized("DELETE");
    	}
    	setToDeleteDpaOs.deleteAll();
    	
    	MboSetRemote setToDeleteDpaSoftware = getMboSet("DDPASOFTWARE");
    	for(int i = setToDeleteDpaSoftware.count() - 1; i >= 0; --i)
    	{
    		MboRemote mboSelected = setToDeleteDpaSoftware.getMbo(i);
    		mboSelected.sigOptionAccessAuthorized("DELETE");
    	}
    	setToDeleteDpaSoftware.deleteAll();
    	
    	MboSetRemote setToDeleteDpaSwSuite = getMboSet("DDPASWSUITE");
    	for(int i = setToDeleteDpaSwSuite.count() - 1; i >= 0; --i)
    	{
    		MboRemote mboSelected = setToDeleteDpaSwSuite.getMbo(i);
    		mboSelected.sigOptionAccessAuthorized("DELETE");
    	}
    	setToDeleteDpaSwSuite.deleteAll();
    	
    	MboSetRemote setToDeleteDpaTcpip = getMboSet("DDPATCPIP");
    	for(int i = setToDeleteDpaTcpip.count() - 1; i >= 0; --i)
    	{
    		MboRemote mboSelected = setToDeleteDpaTcpip.getMbo(i);
    		mboSelected.sigOptionAccessAuthorized("DELETE");
    	}
    	setToDeleteDpaTcpip.deleteAll();
    	
    	MboSetRemote setToDeleteDpaUserInfo = getMboSet("DDPAUSERINFO");
    	for(int i = setToDeleteDpaUserInfo.count() - 1; i >= 0; --i)
    	{
    		MboRemote mboSelected = setToDeleteDpaUserInfo.getMbo(i);
    		mboSelected.sigOptionAccessAuthorized("DELETE");
    	}
    	setToDeleteDpaUserInfo.deleteAll();
    	
    	MboSetRemote setToDeleteReconLink = getMboSet("RECONLINK");
    	for(int i = setToDeleteReconLink.count() - 1; i >= 0; --i)
    	{
    		MboRemote mboSelected = setToDeleteReconLink.getMbo(i);
    		mboSelected.sigOptionAccessAuthorized("DELETE");
    	}
    	setToDeleteReconLink.deleteAll();
    	
    	// The set is narrowed by setWhere to rows whose targetid equals this node's nodeid,
    	// written as a quoted string; for nodeid 42 the clause reads targetid = '42'.
    	MboSetRemote setToDeleteFsnLastScan = getMboSet("FSNLASTSCAN","FSNLASTSCAN");
    	setToDeleteFsnLastScan.setWhere("targetid = '" + this.getInt("nodeid") + "'");
    	// reset reloads the set so the new where clause takes effect before count() and getMbo
    	// read it.
    	setToDeleteFsnLastScan.reset();
    	for(int i = setToDeleteFsnLastScan.count() - 1; i >= 0; --i)
    	{
    		MboRemote mboSelected = setToDeleteFsnLastScan.getMbo(i);
    		mboSelected.sigOptionAccessAuthorized("DELETE");
    	}
    	setToDeleteFsnLastScan.deleteAll();
		
		// Ancestor link rows and then child computers are marked here, so the hierarchy records
		// that point at this computer go before the computer itself.
		MboSetRemote dpaancestor = this.getMboSet("PARENTDPAANCESTOR");
    	for(int i = dpaancestor.count() - 1; i >= 0; --i)
    	{
    		MboRemote mboSelected = dpaancestor.getMbo(i);
    		mboSelected.sigOptionAccessAuthorized("DELETE");
    	}
    	dpaancestor.deleteAll();
    	
    	MboSetRemote childrenAsset = this.getMboSet("TLOAMCHILDCOMPUTER");
    	for(int i = childrenAsset.count() - 1; i >= 0; --i)
    	{
    		MboRemote mboSelected = childrenAsset.getMbo(i);
    		mboSelected.sigOptionAccessAuthorized("DELETE");
    	}
    	childrenAsset.deleteAll();
    	// Reached only after every dependent set above has passed its checks and been marked.
    	super.delete(modifier);
    }
}
