package psdi.webclient.beans.invusage;

import java.rmi.RemoteException;

import psdi.app.inventory.InvUseRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * An instance of the InvUseLineSelectReservedItems class is the application bean 
 * for inserting records from inventory reservation to invuseline table.
 */
@SuppressWarnings("serial")
public class InvUseLineSelectReservedItems extends DataBean
{

	/**
	 * Within this class it is only ever set to false, never back to true.
	 */
	boolean showReservation = true; // By default show all reservation is always on unless user unchecks it
	/**
	 * Stays false only while the checkbox is written back, so setValue does not call
	 * getMboSetRemote again.
	 */
	boolean noFetch = true;
	/*
	 * Filters the reservations by the usage type and, when show all reservation
	 * is unchecked, to the ones with quantity still left to use.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected MboSetRemote getMboSetRemote() throws MXException,
			RemoteException
	{
		MboSetRemote invReserveSet = super.getMboSetRemote();
		// The where clause is cleared and the set fetched again, so the first row and its owner
		// come from the unfiltered set.
		invReserveSet.setWhere("");
		invReserveSet = super.getMboSetRemote();
		MboRemote invReserve = invReserveSet.getMbo(0);
		boolean prevValue = false;
		StringBuilder where = new StringBuilder();
		InvUseRemote owner = invReserve != null ? (InvUseRemote)invReserve.getOwner() : null;
		if(owner != null)
		{
			// Issues match reservations with no PO line and no destination storeroom, transfers
			// match those with all three. Other usage types get no type filter.
			if (owner.isIssue())
			{
				where.append("ponum is null and polinenum is null and tostoreloc is null");
			}
			else if (owner.isTransfer())
			{
				where.append("ponum is not null and polinenum is not null and tostoreloc is not null");
			}
		}
		if (invReserve != null)
		{			
			prevValue = invReserve.getBoolean("showallreservation");
			// The type filter is applied either way; with show-all unchecked the quantity test
			// also drops fully used rows: reserved 10, pending 2, staged 3, shipped 5 leaves 0 and
			// is excluded.
			if (!invReserve.getBoolean("showallreservation"))// Show all reservation is unchecked
			{
				showReservation = false;
				if(where.length() > 0)
					where.append(" and ");
				where.append(" reservedqty - pendingqty - stagedqty - shippedqty > 0 ");
			}			
			invReserveSet.setWhere(where.toString());	
		}						
		// The reset fetches with the new clause, and the new first row loses the checkbox value,
		// so the earlier value is written back.
		invReserveSet.reset();
		invReserve = invReserveSet.getMbo(0);
		if (invReserve != null)
        {	
			// Restore the checkbox without fetching the set again
			noFetch = false;
			invReserve.setValue("showallreservation", prevValue);
			noFetch = true;
        }	
		app.getDataBean("selectreserveditems").refreshTable();
		
		return invReserveSet;
	}
	
	public synchronized int execute() throws MXException, RemoteException
	{
		// The whole set, under its current clause, is copied into the usage. The parent is then
		// told its structure changed so the line table redraws.
		MboSetRemote invReserveSet = super.getMboSetRemote();
		MboRemote owner = invReserveSet.getOwner();
		((InvUseRemote) owner).copyInvReserveSetForInvUse(invReserveSet);
		parent.fireStructureChangedEvent();
		return 1;

	}
	
	public synchronized void setValue(int nRow, String attribute, String value, long accessModifier) throws MXException
	{
		super.setValue(nRow, attribute, value, accessModifier);
		
		if(attribute != null)
		{
			// Only a showallreservation change refetches, and not while the checkbox value is
			// being restored.
			if (attribute.equalsIgnoreCase("showallreservation") && noFetch)
			{
				try 
				{
					getMboSetRemote();
				} catch (RemoteException e) 
				{
					handleRemoteException(e);
				} 
			}
		}
	}
}
