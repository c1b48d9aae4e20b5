/*
 * Builds and maintains a non-persistent set of split-use lines for the inventory usage record that
 * owns it. setSplitUseLineSet refreshes the owner's usage lines and split rows, then
 * getSplitUseLineSet adds one SplitUseLine for each live usage line that needs splitting, copying
 * its fields and computing balance and reservation totals. autoSplitRecordSet clears old splits
 * and has each line regenerate its LINESPLIT rows. validateSplitLines checks those rows, and
 * addInvUseLineSplitRecords copies them into the owner's INVUSELINESPLIT set. The ids of the lines
 * that addInvUseLineSplitRecords processes are collected in a list that getInvUseLineIdList
 * exposes.
 */
package psdi.app.inventory.virtual;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;

import psdi.app.inventory.InvUse;
import psdi.app.inventory.InvUseLine;
import psdi.app.inventory.InvUseLineSplit;
import psdi.app.inventory.InvUseRemote;
import psdi.app.item.ItemRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSet;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXMath;

/**
 * Most methods cast getOwner() to InvUse or InvUseRemote, so the set must be owned by an inventory
 * usage record. Only autoSplitRecordSet checks the owner for null and for its type.
 */
public class SplitUseLineSet extends NonPersistentMboSet implements SplitUseLineSetRemote
{

    
    /**
     * Filled only by addInvUseLineSplitRecords, which skips ids already present, so each id
     * appears at most once.
     */
    ArrayList <Integer> invuselineidList = new ArrayList<Integer>();
    /**
     * Constructor
     *
     * @param ms MboServerInterface
     * @throws MXException
     * @throws RemoteException
     */
    public SplitUseLineSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * getMboInstance
     *
     * @param ms MboSet
     * @return Mbo
     * @throws MXException
     * @throws RemoteException
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {               
        // Every row is a SplitUseLine, which lets the other methods cast getMbo results to
        // SplitUseLine safely.
        SplitUseLine mbo = new SplitUseLine(ms);
        return mbo;
    }
    
    public MboSetRemote setSplitUseLineSet() throws MXException, RemoteException
  	{
      	InvUseRemote owner = (InvUseRemote)getOwner();
      	MboSetRemote tempSetRemote = owner.getMboSet("INVUSELINE");
        // The order is set before the reset, so the refetched usage lines, and the split lines
        // built from them, come in invuselinenum order.
        tempSetRemote.setOrderBy("invuselinenum");
        MboSetRemote invUselineSplitSet = owner.getMboSet("INVUSELINESPLIT");
        // Both resets drop cached rows, so the next reads fetch current data instead of stale
        // in-memory rows.
        invUselineSplitSet.reset();
        tempSetRemote.reset();
        return getSplitUseLineSet(tempSetRemote);
  	}
    /**
     * Walks the given usage lines by index until getMbo returns null. Each live line that needs
     * splitting gets a new SplitUseLine in the owner's SPLITUSELINE set. The method returns this
     * set object.
     */
    public MboSetRemote getSplitUseLineSet(MboSetRemote tempSetRemote) throws MXException, RemoteException
    {        	
        InvUseRemote owner = (InvUseRemote)getOwner();
        MboRemote tempRemote = null;
    	SplitUseLine splitUseLine = null;
        InvUseLine invuseline;
        int i=0;
        
        MboSetRemote splitUseLineSet = owner.getMboSet("SPLITUSELINE");
  	    while((tempRemote = tempSetRemote.getMbo(i)) != null)
        {
  	        // A row marked for deletion is skipped, but i is still advanced below, so the walk
  	        // keeps going.
  	        if (!tempRemote.toBeDeleted())
            {
                invuseline = (InvUseLine) tempRemote;
                if (invuseline.needsSplitting()) 
                {
	        	    // addAtEnd keeps the new split lines in the same order as the source usage
	        	    // lines.
	        	    splitUseLine = (SplitUseLine) splitUseLineSet.addAtEnd(MboConstants.NOACCESSCHECK);
                    splitUseLine.setValue("invuselinenum", tempRemote.getInt("invuselinenum"), MboConstants.NOACCESSCHECK);
                    splitUseLine.setValue("invuselineid", tempRemote.getInt("invuselineid"), MboConstants.NOACCESSCHECK);
                    splitUseLine.setValue("invusenum", tempRemote.getString("invusenum"), MboConstants.NOACCESSCHECK);
                    splitUseLine.setValue("itemnum", tempRemote.getString("itemnum"), MboConstants.NOACCESSCHECK);
                    splitUseLine.setValue("itemsetid", tempRemote.getString("itemsetid"), MboConstants.NOACCESSCHECK);
                    // The ITEM lookup runs after itemnum and itemsetid are copied. If it finds no
                    // item, description is left unset.
                    ItemRemote item = (ItemRemote)splitUseLine.getMboSet("ITEM").getMbo(0);
                    setValue("rotating", false, MboConstants.NOACCESSCHECK);
                    if (null != item)
                    {
                        splitUseLine.setValue("description", item.getString("description"), MboConstants.NOACCESSCHECK);
                        if(item.isRotating())                            
                           setValue("rotating", true, MboConstants.NOACCESSCHECK);                         
                    }
                    splitUseLine.setValue("usetype", tempRemote.getString("usetype"), MboConstants.NOACCESSCHECK);
                    splitUseLine.setValue("fromstoreloc", tempRemote.getString("fromstoreloc"), MboConstants.NOACCESSCHECK);
                    splitUseLine.setValue("quantity", tempRemote.getString("quantity"), MboConstants.NOACCESSCHECK);
                    splitUseLine.setValue("frombin", tempRemote.getString("frombin"), MboConstants.NOACCESSCHECK);
                    splitUseLine.setValue("fromconditioncode",tempRemote.getString("fromconditioncode"), MboConstants.NOACCESSCHECK);
                    splitUseLine.setValue("fromlot", tempRemote.getString("fromlot"), MboConstants.NOACCESSCHECK);
                    // curbal is the balance of the single inventory balance that the source line
                    // shares, while totcurbal below is a sum over several balances.
                    splitUseLine.setValue("curbal", ((InvUseLine)tempRemote).getSharedInvBalance().getDouble("curbal"), MboConstants.NOACCESSCHECK);
                    	
                    // Totals are chosen by precedence. A non-empty condition code wins even if a
                    // lot is also set; if there is only a lot, lot balances are used; with
                    // neither, the first INVENTORY row supplies them. For example,
                    // fromconditioncode "" with fromlot "L1" takes the lot branch.
                    if(!splitUseLine.getString("fromconditioncode").equals(""))
                    {                        
                        splitUseLine.setValue("totavlbalance",calculateAvailableQty(tempRemote),MboConstants.NOACCESSCHECK);
                        splitUseLine.setValue("totcurbal",calculateCurrentBalance(tempRemote),MboConstants.NOACCESSCHECK);
                    }
                    else 
                    {                        
                      if(!splitUseLine.getString("fromlot").equals(""))
                      {
                          splitUseLine.setValue("totavlbalance",calculateAvailableQtyforLottedItems(tempRemote),MboConstants.NOACCESSCHECK);
                          splitUseLine.setValue("totcurbal",calculateCurrentBalanceforLottedItems(tempRemote),MboConstants.NOACCESSCHECK);   
                      }
                      else
                      {                          
                        // avblbalance and curbaltotal are read straight from the inventory record
                        // instead of being summed from balances.
                        splitUseLine.setValue("totavlbalance",tempRemote.getMboSet("INVENTORY").getMbo(0).getDouble("avblbalance"),MboConstants.NOACCESSCHECK); 
                        splitUseLine.setValue("totcurbal",tempRemote.getMboSet("INVENTORY").getMbo(0).getDouble("curbaltotal"), MboConstants.NOACCESSCHECK); 
                      }
                    }                               
                    splitUseLine.setValue("requestnum", tempRemote.getString("requestnum"), MboConstants.NOACCESSCHECK);                    
                    // reservedqty comes from the first InvReserve row only. If there is none, it
                    // keeps its default.
                    if ((tempRemote.getMboSet("InvReserve").getMbo(0)!=null))
                    {
                        splitUseLine.setValue("reservedqty", tempRemote.getMboSet("InvReserve").getMbo(0).getDouble("reservedqty"), MboConstants.NOACCESSCHECK);
                    }
                    // totreservedqty sums reservedqty over all of the shared reservation rows, not
                    // just the first.
                    splitUseLine.setValue("totreservedqty", ((InvUseLine)tempRemote).getSharedInvReserveSet().sum("reservedqty"), MboConstants.NOACCESSCHECK);
  	        	    splitUseLine.setValue("tositeid", tempRemote.getString("tositeid"), MboConstants.NOACCESSCHECK);
            	}
        	}
        	
            i++;
        }
        return this;
    }
    
    /**
     * Regenerates the automatic splits from scratch. The owner's assets and balances are refreshed
     * first, then its stored split rows are deleted and its quantity map is cleared, so earlier
     * allocations are not counted twice.
     */
    public void autoSplitRecordSet() throws MXException, RemoteException
	{
		SplitUseLine splituseline = null;
        int i = 0;
        MboRemote owner = getOwner();
        if (owner != null && owner.isBasedOn("InvUse"))
        {
        	((InvUse) owner).updateRotAssetAndInvBal();
        	MboSetRemote invUseLineSplitSet = ((InvUse)owner).getMboSet("INVUSELINESPLIT");
        	invUseLineSplitSet.deleteAndRemoveAll(MboConstants.NOACCESSCHECK);
        	invUseLineSplitSet.reset();  
        	HashMap<Integer, Double> qtyMap = ((InvUse) owner).getQtyMap();
        	qtyMap.clear();
        }
        while ((splituseline = (SplitUseLine) getMbo(i)) != null)
        {
        	// LINESPLIT is emptied even for split lines marked for deletion. Only live lines get
        	// new rows, so deleted lines end up with none.
        	MboSetRemote lineSplitSet=splituseline.getMboSet("LINESPLIT");
        	lineSplitSet.deleteAndRemoveAll();
        	lineSplitSet.reset();
        	if (!splituseline.toBeDeleted())
        	{
        		splituseline.autoSplitRecords(lineSplitSet);
        	}
        i++;
        }

	}
    
  	/**
  	 * Stops at the first failure. A rotating split whose asset already exists at the destination
  	 * site needs a new asset number. Each live line's non-deleted split quantities must sum
  	 * exactly to its quantity.
  	 */
  	public void validateSplitLines() throws MXException, RemoteException
  	{
  		SplitUseLineRemote splituseline = null;
  		int i = 0;
  		String[] asset=null;
   
  		while ((splituseline = (SplitUseLine) getMbo(i)) != null)
  		{
  			if (!splituseline.toBeDeleted())
  			{
  				LineSplitSet lineSplitSet = (LineSplitSet)splituseline.getMboSet("LINESPLIT");
  				MboRemote lineSplit = null;
  				int j=0;
  				double totalqty = 0.0D;
  				SqlFormat sqf = new SqlFormat(splituseline, "invuselineid=:invuselineid and siteid=:siteid");
  				// A null result skips the asset check below, but the quantity check still runs.
  				InvUseLine invUseLine=(InvUseLine)splituseline.getMboSet("$InvUseLine"+getInt("invuselineid"), "INVUSELINE", sqf.format()).getMbo(0);
  				/**
  				 * Validating recordset for total quantity and blank new asset number
  				 */
  				while (( lineSplit = lineSplitSet.getMbo(j)) != null)
  				{
  					if (!lineSplit.toBeDeleted())
  					{
  						totalqty = totalqty + lineSplit.getDouble("quantity");
  						// checkRotatingAssetExistInToSite decides whether the split row needs a
  						// new asset number.
  						if((invUseLine!=null) && (lineSplit.getString("rotassetnum")!=null)&&invUseLine.checkRotatingAssetExistInToSite(lineSplit.getString("rotassetnum")))
  						{
  							if(lineSplit.getString("newassetnum").equals(""))
  							{
  								asset=new String[2];
  								asset[0] = lineSplit.getString("rotassetnum");
  								asset[1] = invUseLine.getString("tositeid");
  								// The message arguments are the rotating asset number and the
  								// destination site.
  								throw new MXApplicationException("inventory", "blankNewAssetNum", asset);
  							}
  						}
  					}
  					j++;
  				}

  				// MXMath.compareTo does the comparison, and any mismatch fails, whether the total
  				// is too low or too high. For example, a line quantity of 5 with splits of 2 and 3
  				// passes, but splits of 2 and 2 or of 3 and 3 throw.
  				if (MXMath.compareTo(totalqty, splituseline.getDouble("quantity")) != 0)
  				{
  					throw new MXApplicationException("inventory", "splitQtylessthanOrg");
  				}
  			}
  			i++;
  		}
  	}

  	/**
  	 * Rebuilds the owner's INVUSELINESPLIT rows from the edited split lines. It deletes all
  	 * existing rows first, then adds one row per live LINESPLIT row.
  	 */
  	public void addInvUseLineSplitRecords() throws MXException, RemoteException
    {
        SplitUseLineRemote splituseline = null;
        int i = 0,index=0;
                
        InvUseRemote owner = (InvUseRemote)getOwner();        
        MboSetRemote invUseLineSplitSet = owner.getMboSet("INVUSELINESPLIT");
        // This marks every stored split row for deletion before the new rows are added.
        invUseLineSplitSet.deleteAll(MboConstants.NOACCESSCHECK);
        while ((splituseline = (SplitUseLineRemote) getMbo(i)) != null)
        {
            LineSplitSet lineSplitSet = (LineSplitSet)splituseline.getMboSet("LineSplit");
            LineSplit lineSplit = null;
            // A split line marked for deletion deletes its source usage line and adds no split
            // rows. The i++ before continue is what keeps the outer loop from repeating the same
            // row.
            if (splituseline.toBeDeleted()==true)
            {
            	SqlFormat sqf = new SqlFormat(splituseline, "invuselineid=:invuselineid and siteid=:siteid");
		        MboRemote invUseLine=((InvUse)splituseline.getOwner()).getMboSet("$INVUSELINE"+splituseline.getString("invuselineid"), "INVUSELINE", sqf.format()).getMbo(0);
		        invUseLine.delete(MboConstants.NOACCESSCHECK);
            	i++;
        		continue;
            }
			if(splituseline.toBeDeleted()==false)
			{
				if(!invuselineidList.contains(splituseline.getInt("invuselineid")))
				{
					invuselineidList.add(splituseline.getInt("invuselineid"));
				}
			}
            // Split rows are walked from the last index down to the first. The loop ends when
            // getMbo returns no row.
            index=lineSplitSet.count()-1;
            while ((lineSplit = (LineSplit) lineSplitSet.getMbo(index)) != null)
            {
            	if(lineSplit.toBeDeleted()==true)
            	{
            		// index must drop before continue, or the same deleted row would be fetched
            		// forever.
            		index--;
            		continue;
            	}
                else
                {
                    // The new row gets autocreated false, which tells it apart from the automatic
                    // row removed after the loop.
                    MboRemote invuselinesplit = invUseLineSplitSet.add(MboConstants.NOACCESSCHECK);
                    invuselinesplit.setValue("autocreated", false, MboConstants.NOACCESSCHECK);
                    invuselinesplit.setValue("invusenum", lineSplit.getString("invusenum"), MboConstants.NOACCESSCHECK);
                    invuselinesplit.setValue("invuselineid", lineSplit.getString("invuselineid"), MboConstants.NOACCESSCHECK);          
                    invuselinesplit.setValue("invuselinenum", lineSplit.getString("invuselinenum"), MboConstants.NOACCESSCHECK);
                    invuselinesplit.setValue("itemnum", lineSplit.getString("itemnum"), MboConstants.NOACCESSCHECK);
                    invuselinesplit.setValue("itemsetid", lineSplit.getString("itemsetid"), MboConstants.NOACCESSCHECK);
                    invuselinesplit.setValue("fromstoreloc", lineSplit.getString("fromstoreloc"), MboConstants.NOACCESSCHECK);
                    invuselinesplit.setValue("fromconditioncode", lineSplit.getString("fromconditioncode"), MboConstants.NOACCESSCHECK);
                    invuselinesplit.setValue("frombin", lineSplit.getString("frombin"), MboConstants.NOACCESSCHECK);
                    invuselinesplit.setValue("fromlot", lineSplit.getString("fromlot"), MboConstants.NOACCESSCHECK);
                    invuselinesplit.setValue("quantity", lineSplit.getString("quantity"), 11L);
                    invuselinesplit.setValue("tositeid", lineSplit.getString("tositeid"), MboConstants.NOACCESSCHECK);
                    invuselinesplit.setValue("rotassetnum", lineSplit.getString("rotassetnum"), MboConstants.NOACCESSCHECK);
                    invuselinesplit.setValue("newassetnum", lineSplit.getString("newassetnum"), MboConstants.NOACCESSCHECK);
                    invuselinesplit.setValue("invuselineid", lineSplit.getInt("invuselineid"), MboConstants.NOACCESSCHECK);
                    // Physical count values are copied only when newphyscnt is non-empty.
                    if(!lineSplit.getString ("newphyscnt").equals("") )
                    {
                        invuselinesplit.setValue("physcnt", lineSplit.getDouble("newphyscnt"), MboConstants.NOACCESSCHECK);
        				invuselinesplit.setValue("physcntdate", lineSplit.getDate("newphyscntdate"), MboConstants.NOACCESSCHECK);
                    }
                    ((InvUseLineSplit)invuselinesplit).checkForNegativeBalance();
                    index--;
                    
        		}
            }
            // Only the first automatically created split row for this usage line is deleted.
            SqlFormat sqf = new SqlFormat(splituseline, "invuselineid=:invuselineid and siteid=:siteid and autocreated=:YES");
            MboRemote invUseLineSplit=((InvUse)splituseline.getOwner()).getMboSet("$INVUSELINESPLIT"+splituseline.getString("invuselineid"), "INVUSELINESPLIT", sqf.format()).getMbo(0);
            if(invUseLineSplit!=null)
            {
            	invUseLineSplit.delete(MboConstants.NOACCESSCHECK);
            }
            i++;
        }
    }
	
    /**
     *
     * @param invUseLine MboRemote
     * @throws MXException
     * @throws RemoteException
     * @return double
     */
    public double calculateAvailableQty(MboRemote invUseLine) throws MXException, RemoteException{
        // Available quantity is the current balance minus the reserved quantity not yet staged.
        // For example, a balance of 10 with 4 reserved and 1 staged gives 10 - (4 - 1) = 7.
        return calculateCurrentBalance(invUseLine) - calculateRQtyNotStaged(invUseLine);
    }

    
    /**
     * calculateCurrentBalance
     * Sums the current balance for the line's condition code
     *
     * @param invUseLine MboRemote
     * @throws MXException
     * @throws RemoteException
     * @return double
     */
    protected double calculateCurrentBalance(MboRemote invUseLine) throws MXException, RemoteException {
        SqlFormat sqf = new SqlFormat(invUseLine,
                "itemnum=:itemnum and location=:fromstoreloc and siteid=:siteid and itemsetid=:itemsetid and conditioncode=:fromconditioncode");
        // The set name includes the line id, so each usage line gets its own named balance set.
        MboSetRemote invBalances = invUseLine.getMboSet("$INVBALANCES" + invUseLine.getInt("invuselineid"), "INVBALANCES", sqf.format());
        return invBalances.sum("curbal");
    }

  
    public double calculateRQtyNotStaged(MboRemote invUseLine) throws MXException, RemoteException {
        SqlFormat sqf = new SqlFormat(invUseLine,
                "itemnum=:itemnum and location=:fromstoreloc and itemsetid=:itemsetid and storelocsiteid=:siteid and conditioncode=:fromconditioncode");
        MboSetRemote invReserve = invUseLine.getMboSet("$INVRESERVE" + invUseLine.getInt("invuselineid"), "INVRESERVE", sqf.format());
        // Reserved minus staged gives the quantity still to be pulled from the shelf.
        return invReserve.sum("reservedqty") - invReserve.sum("stagedqty");
    }

    
    public double calculateAvailableQtyforLottedItems(MboRemote invUseLine) throws MXException, RemoteException{
        // This is the same formula as calculateAvailableQty, but the balance side is filtered by
        // lot.
        return calculateCurrentBalanceforLottedItems(invUseLine) - calculateRQtyNotStagedforLottedItems(invUseLine);
    }
    
    /**
     * calculateCurrentBalanceforLottedItems
     * Sums the current balance for the line's lot
     *
     * @param invUseLine MboRemote
     * @throws MXException
     * @throws RemoteException
     * @return double
     */
     protected double calculateCurrentBalanceforLottedItems(MboRemote invUseLine) throws MXException, RemoteException {
    	MboSetRemote invBalances;
        SqlFormat sqf = new SqlFormat(invUseLine,
                "itemnum=:itemnum and location=:fromstoreloc and siteid=:siteid and itemsetid=:itemsetid and lotnum=:fromlot");
        // The balances are filtered by fromlot instead of condition code.
        invBalances = invUseLine.getMboSet("$INVBALANCES" + invUseLine.getInt("invuselineid"), "INVBALANCES", sqf.format());
        return invBalances.sum("curbal");
    }
    
    public double calculateRQtyNotStagedforLottedItems(MboRemote invUseLine) throws MXException, RemoteException {
        SqlFormat sqf = new SqlFormat(invUseLine,
            "itemnum=:itemnum and location=:fromstoreloc and itemsetid=:itemsetid and storelocsiteid=:siteid");
        MboSetRemote invReserve = invUseLine.getMboSet("$INVRESERVE" + invUseLine.getInt("invuselineid"), "INVRESERVE", sqf.format());
        return invReserve.sum("reservedqty") - invReserve.sum("stagedqty");
}

	/**
	 * Returns the field itself, so callers see, and can change, the live list.
	 */
	public ArrayList<Integer> getInvUseLineIdList() throws MXException, RemoteException {
		return invuselineidList;
	}
}
