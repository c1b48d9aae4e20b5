/*
 * A cost-distribution row under an MR line. init locks its key fields. add requires an MR line
 * owner and copies that line's account, financial control id, keys, line cost and quantity into
 * the row. canDelete allows removal only while the parent MR's internal status is WAPPR or DRAFT.
 * save zeroes line cost and quantity when percentage is zero. skipCopyField keeps the id, line, MR
 * and site keys out of copies.
 */
package psdi.app.mr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class MRCost extends Mbo
		implements MRCostRemote
{
	public MRCost(MboSet ms)
			throws MXException, RemoteException
	{
		super(ms);
	}

	public void init()
			throws MXException
	{
		super.init();
		String[] alwaysReadOnly = {"mrcostid", "mrnum", "mrlineid"};
		setFieldFlag(alwaysReadOnly, READONLY, true);
	}

	public void add()
			throws MXException, RemoteException
	{
		super.add();
		MboRemote mrLine = getOwner();
		if (!(mrLine instanceof MRLineRemote))
			throw new MXApplicationException("mr", "OwnerMustBeMRLine");
		getMboValue("mrcostid").generateUniqueID();
		setValue("gldebitacct", mrLine.getString("gldebitacct"), 11L);
		setValue("fincntrlid", mrLine.getString("fincntrlid"), 11L);
		setValue("mrnum", mrLine.getString("mrnum"), 11L);
		setValue("mrlineid", mrLine.getString("mrlineid"), 11L);
		setValue("linecost", mrLine.getDouble("linecost"), 11L);
		// Numbers the row one past the highest costlinenum already in its set; for example, rows 1
		// and 2 make the new row 3.
		setValue("costlinenum", (int) getThisMboSet().max("costlinenum") + 1, 11L);
		setValue("quantity", mrLine.getString("qty"), 11L);		
	}
	
	public void canDelete()
			throws MXException, RemoteException
	{
		getThisMboSet();
		MboRemote mrLineRemote = getOwner();
		
		// With no owner in memory, the line is taken as the first row of the MRLINE relationship,
		// and the MR is reached through the line the same way.
		if(mrLineRemote == null) 
		{
			getMboSet("MR");
			MboSetRemote mrLineSet = getMboSet("MRLINE");
			mrLineRemote = mrLineSet.getMbo(0);
		}
		
		MboRemote mrRemote = mrLineRemote.getOwner();
		
		if(mrRemote == null) 
			mrRemote = mrLineRemote.getMboSet("MR").getMbo(0);
		
		if(!(((MRRemote) mrRemote).getInternalStatus().equalsIgnoreCase("WAPPR")) && !(((MRRemote) mrRemote).getInternalStatus().equalsIgnoreCase("DRAFT")))
			throw new MXApplicationException("mr", "cannotDeleteMRCost");
		
	}
	
	
	protected boolean skipCopyField(MboValueInfo mvi)
			throws RemoteException, MXException
	{
		if (mvi.getName().equalsIgnoreCase("MRCOSTID"))
			return true;
		if (mvi.getName().equalsIgnoreCase("MRLINEID"))
			return true;
		if (mvi.getName().equalsIgnoreCase("MRNUM"))
			return true;
		if (mvi.getName().equalsIgnoreCase("SITEID"))
			return true;
		else return false;
	}

	public void save()
			throws MXException, RemoteException
	{
		// A zero percentage means no share of the line, so its cost and quantity are forced to
		// zero before saving.
		if (getDouble("percentage") == 0.0D)
		{
			setValue("linecost", 0D, 11L);
			setValue("quantity", 0D, 11L);
		}
	}


}
