/*
 * A status-history row for an MR, which can be added only under an MR owner and never deleted. add
 * generates a unique sequence, copies the owner's mrnum, status and status date, stamps the
 * current person and clears the memo. It then writes the sequence back to the owner.
 * getMRStatusRecord returns seven values in a fixed order: change date, memo, status, changer, the
 * resolved deskReqRef message, mrnum and an empty string.
 */
package psdi.app.mr;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.Resolver;

public class MRStatus extends Mbo
		implements MRStatusRemote
{

	
	public MRStatus(MboSet ms)
			throws MXException, RemoteException
	{
		super(ms);
	}

	public void init()
			throws MXException
	{
		setFlag(7L, true);
	}

	public void add()
			throws MXException, RemoteException
	{
		MboRemote owner = getOwner();
		if (owner != null && owner.isBasedOn("MR"))
		{
			// The sequence field is unlocked only long enough to generate its id, then locked
			// again.
			setFieldFlag("MRSTATUSSEQ", READONLY, false);
			getMboValue("MRSTATUSSEQ").generateUniqueID();
			setFieldFlag("MRSTATUSSEQ", READONLY, true);
			setValue("mrnum", owner.getString("mrnum"), NOACCESSCHECK);
			setValue("status", owner.getString("status"), NOACCESSCHECK);
			setValue("changedate", owner.getDate("statusdate"), NOACCESSCHECK);
			setValue("changeby", getUserInfo().getPersonId(), NOACCESSCHECK);
			setValueNull("memo", NOACCESSCHECK);
			// Points the owner MR at this newest status row.
			owner.setValue("MRSTATUSSEQ", getString("MRSTATUSSEQ"), 11L);
		} 
		else
		{
			throw new MXApplicationException("mr", "addstatus");
		}
	}

	public void canDelete()
			throws MXException, RemoteException
	{
		throw new MXApplicationException("mr", "deletestatus");
	}

	public Vector getMRStatusRecord()
			throws MXException, RemoteException
	{
		Vector v = new Vector();
		v.addElement(getMboValueData("changedate").getData());
		v.addElement(getMboValueData("memo").getData());
		v.addElement(getMboValueData("status").getData());
		v.addElement(getMboValueData("changeby").getData());
		v.addElement(Resolver.getResolver().getMessage("mr", "deskReqRef").getMessage());
		v.addElement(getMboValueData("mrnum").getData());
		v.addElement("");
		return v;
	}
}
