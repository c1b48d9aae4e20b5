/*
 * Keeps a workflow assignment's role field: its lookup lists roles whose object name matches the
 * record's or is blank, and choosing a role clears RELATIONSHIP and sets flag 128 on this field.
 */
package psdi.workflow;

import java.rmi.RemoteException;

import psdi.common.role.FldRoleID;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldAssignmentRoleID extends FldRoleID
{

	public FldAssignmentRoleID(MboValue mbv)
	{
		super(mbv);
		setListCriteria("(objectname = :objectname or objectname is null)");
	}
	
	public void action() throws MXException, RemoteException
	{
		// Only a non-null role does this; clearing the role leaves RELATIONSHIP and the flag as
		// they were.
		if (!getMboValue().isNull())
		{
			getMboValue("RELATIONSHIP").setValueNull(2L);
			getMboValue().setFlag(128L, true);
		}
	}

	public void init() throws MXException, RemoteException
	{
		MboValue mv = getMboValue();
		// Flag 128 is set only when the owner is based on SHOWWFTASK and RELATIONSHIP is empty,
		// and cleared in every other case.
		boolean showOwner = mv.getMbo().getOwner().isBasedOn("SHOWWFTASK");
		getMboValue().setFlag(128L, showOwner && getMboValue("RELATIONSHIP").isNull());
	}

	
}
