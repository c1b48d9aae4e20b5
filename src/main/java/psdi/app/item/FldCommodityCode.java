/*
 * Validates and looks up the code of a commodity record and keeps it unique. validate rejects a
 * code already stored in the same item set, repeated by another record in the same set, used by a
 * child of any record in that set, or used by a record in the owner's set. For service commodities
 * that have an owner, validate first looks for the code among the service groups offered by
 * getList and sets listValue on a match. action reads listValue, so validate must run before
 * action.
 */
package psdi.app.item;

import java.rmi.RemoteException;

import psdi.mbo.FldMboKey;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Item Commodities field validation
 *
 */
public class FldCommodityCode extends FldMboKey
{

	/**
	 * This initializer runs after super(mbv) returns, so getMboValue() already holds the field's
	 * value and its record.
	 */
	private Commodity comm = (Commodity) getMboValue().getMbo();
	/**
	 * Set once in the constructor. If isServiceCommodity throws, the exception is printed and
	 * isService keeps its default of false.
	 */
	private boolean isService;
	/**
	 * Written only by the service branch of validate and read by action; it stays false until that
	 * branch finds the code in getList.
	 */
	private boolean listValue;
	
	public FldCommodityCode(MboValue mbv) throws RemoteException, MXException
	{
			super(mbv);
		try 
		{
			isService = comm.isServiceCommodity();
		} catch (RemoteException
		 e) {
			e.printStackTrace();
		} catch (MXException
		 e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Enforces uniqueness of the commodity. This checks against itself, ie compares one item to
	 * the list of items and all existing items
	 */
	
	public void validate() throws MXException, RemoteException
	{
		MboRemote thisMbo = getMboValue().getMbo();
		// The relationship takes commodity and itemsetid from this record, so any stored commodity
		// with the same code in the same item set is a duplicate.
		MboSetRemote mboexistingSet = thisMbo.getMboSet("$ExistingCommodity", "COMMODITIES","commodity=:commodity and itemsetid = :itemsetid");
			if (!mboexistingSet.isEmpty())
			{
				Object[] params = { thisMbo.getString("commodity") };
				throw new MXApplicationException("commodity", "duplicatecommodity", params);
			}
		// Records in this set are compared by commoditiesid, so this record does not count as its
		// own duplicate.
		MboSetRemote commoditySet = thisMbo.getThisMboSet();
		for (int j = 0; j < commoditySet.count(); j++)
		{
			MboRemote commodityMbo = commoditySet.getMbo(j);
				//throw exception if if external commodity equals internal commodity but external
				//objectid is NOT same as internal objectid
			if(commodityMbo.getString("commodity").equals(thisMbo.getString("commodity")) && 
				commodityMbo.getInt("commoditiesid") != thisMbo.getInt("commoditiesid"))
			{
				Object[] params = { thisMbo.getString("commodity") };
				throw new MXApplicationException("commodity", "duplicatecommodity", params);
			}
			
			// Each record's COMM_PARENT children are checked too; children marked for deletion are
			// skipped so that a removed code can be entered again.
			MboSetRemote childSet = commodityMbo.getMboSet("COMM_PARENT");
			for (int k = 0; k < childSet.count(); k++)
			{
				MboRemote childMbo = childSet.getMbo(k);
				if(childMbo == null || childMbo.toBeDeleted())
					continue;
				if(childMbo.getString("commodity").equals(thisMbo.getString("commodity")))
				{
					Object[] params = { thisMbo.getString("commodity") };
					throw new MXApplicationException("commodity", "duplicatecommodity", params);
				}
			}
		}
		
		//check against commodity group
		MboRemote owner = thisMbo.getOwner();
		if(owner != null &&
			owner instanceof CommodityRemote)
		{
			// Every record in the owner's set is compared, so the code may not match any group
			// beside the owner.
			MboSetRemote ownerRemote = owner.getThisMboSet();
			for (int j = 0; j < ownerRemote.count(); j++)
			{
				MboRemote ownerMbo = ownerRemote.getMbo(j);
				if(ownerMbo.getString("commodity").equals(thisMbo.getString("commodity")))
				{
					Object[] params = { thisMbo.getString("commodity") };
					throw new MXApplicationException("commodity", "duplicatecommodity", params);
				}
			}
		}
		
		if (isService)
		{
			// A service commodity without an owner returns here, after the shared checks above.
			if (getMboValue().getMbo().getOwner() != null)
			{
				String commodity = getMboValue().getString();
				// A child may not repeat its own group's code.
				if (getMboValue().getMbo().getOwner().getString("commodity").equals(commodity))
				{
					Object params[] = { commodity };
					throw new MXApplicationException("commodity", "duplicatecommodity", params);
				}
				MboSetRemote mboSet = getList();
				int numDuplicates = 0;
				int i;
				for (i = 0; i < mboSet.count(); i++)
				{
					Mbo mbo = (Mbo) mboSet.getMbo(i);
					if (getMboValue().getString().equals(mbo.getString("commodity")))
					{
						numDuplicates++;
					}
					// This check sits inside the loop, so the first match in getList sets
					// listValue and ends validate before getExistingList is searched.
					if (numDuplicates > 0)
					{
						listValue = true;
						return;
					}
				}
				// The code was not found in getList, so any match among all service commodities in
				// the item set is a duplicate.
				mboSet = getExistingList();
				numDuplicates = 0;
				for (i = 0; i < mboSet.count(); i++)
				{
					Mbo mbo = (Mbo) mboSet.getMbo(i);
					if (getMboValue().getString().equals(mbo.getString("commodity")))
					{
						numDuplicates++;
					}
					if (numDuplicates > 0)
					{
						Object params[] = { getMboValue().getString() };
						throw new MXApplicationException("commodity", "duplicatecommodity", params);
					}
				}				
				listValue = false;
			} else {
				return;
			}
		} else {
			int mbocount = 0;
			if (getMboValue().getMbo().getOwner() != null)
			{
				Mbo mbo = getMboValue().getMbo();
				// For non-service commodities, the COMM_GROUP set is given the same app name as
				// this record's set.
				MboSetRemote msr = mbo.getMboSet("COMM_GROUP");
				msr.setApp(mbo.getThisMboSet().getApp());
			}
		}
	}

	/**
	 * only acts when the value was picked from the list
	 */
	public void action() throws MXException, RemoteException
	{
		// listValue is true only after validate matched the code in getList, so only that case
		// runs FldMboKey's action.
		if (listValue)
		{
			super.action();
		}
	}
	
	/**
	 * Always reports a list, so the field always offers a lookup.
	 */
	public boolean hasList() 
	{
		return true;
	}
	 
	/**
	 * returns the service commodity groups that can be chosen
	 */
	 public MboSetRemote getList() throws MXException, RemoteException
	  {
	    MboRemote mbo = getMboValue().getMbo();
		CommodityRemote commodity = (CommodityRemote)getMboValue().getMbo();
		// Offers top-level service commodities in this item set that are not the parent of any
		// other commodity, that is, groups with no children yet.
		String where = "parent is null and isservice=:YES and (commodity not in (select c.commodity from commodities c, commodities p where c.commodity = p.parent)) and itemsetid = :itemsetid";

		//when creating a commodity under commodity group X, the list
		//should not offer the selected parent itself
		if (commodity.getOwner() != null)
		{
			// When the record has an owner, the owner's own code is left out of the list. For
			// example, under group PUMPS the condition becomes commodity != 'PUMPS' and the base
			// where clause.
			SqlFormat sqf = new SqlFormat(mbo, "commodity != :1");
			// Only applies when the commodity has an owner.
			sqf.setObject(1, "COMMODITIES", "commodity", commodity.getOwner().getString("commodity"));
			where =  sqf.format() + " and " + where;
		}
		
	    return ((Mbo)mbo).getMboSet("$children", "COMMODITIES", where);
	  }
	 
	 private MboSetRemote getExistingList() throws MXException, RemoteException
	  {
	    MboRemote mbo = getMboValue().getMbo();
		CommodityRemote commodity = (CommodityRemote)getMboValue().getMbo();
		// Every service commodity in this item set, whatever its parent, used by validate as the
		// existing codes to compare against.
		String where = "isservice=:YES and itemsetid = :itemsetid";
		return ((Mbo)mbo).getMboSet("$children", "COMMODITIES", where);	    
	  }

}
