package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

/*******************************************************************************
 * Domain for an attribute name field: lists the MAXATTRIBUTE entries of the
 * object named in the mbo's objectname field.
 ******************************************************************************/
public class FldSKDPropertyMapAttributeName extends MAXTableDomain {

	/**
	 * The relationship binds attributename to whatever field this domain is attached to, so it
	 * matches on that field's name.
	 */
	public FldSKDPropertyMapAttributeName(MboValue mbv) throws RemoteException,
			MXException {

		super(mbv);
		// pick list according to attributename in MAXATTRIBUTE table.
		String thisAttr = getMboValue().getAttributeName();
		// get the attribute for relationship
		this.setRelationship("MAXATTRIBUTE", "attributename = :" + thisAttr);
	}

	// get where clause here
	public MboSetRemote getList() throws MXException, RemoteException {

		MboValue Mbv = getMboValue();
		MboRemote thisMbo = Mbv.getMbo();

		// limit the list to the attributes of the selected object
		SqlFormat sqf = new SqlFormat(thisMbo.getUserInfo(), "objectname=:1");
		// set the bind variables
		sqf.setObject(1, "MAXOBJECT", "OBJECTNAME", thisMbo
				.getString("objectname"));

		// Criteria are reset on every call, so the list always follows the objectname currently on
		// the mbo.
		setListCriteria(sqf.format());
		return super.getList();

	} // end getList

}
