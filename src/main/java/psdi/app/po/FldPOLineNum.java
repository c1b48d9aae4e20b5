package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * A purchase order line number: the line must stand on the record's PO, at the PO's site
 * (positeid).
 */
public class FldPOLineNum extends MAXTableDomain
{
	public FldPOLineNum(MboValue mbv) throws MXException, RemoteException
	{
		super(mbv);
		// The line is looked up at positeid, so the record's own siteid plays no part in it.
		setRelationship("POLINE", "ponum = :ponum and polinenum = :polinenum and siteid = :positeid");
		setErrorMessage("po", "invalidpoline");
	}
}
