package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class FldSKDQueryWhereClause extends MboValueAdapter {

	public FldSKDQueryWhereClause(MboValue mbv) {
		super(mbv);
	
				
	}// end constructor

	/**
	 * A null where clause is accepted without a check.
	 */
	public void validate() throws MXException, RemoteException {
		if (getMboValue().isNull())
			return;
		MboValue thisValue = getMboValue();
		MboRemote mbo = thisValue.getMbo();
		
		//Extract the objectname & whereclause and check it against query result
		String objectname = "";
		objectname = mbo.getString("OBJECTNAME");
		String where = "";
		//gives the where condition which you entered
		where = mbo.getString("WHERECLAUSE");
		
		//Now check if the where condition is valid or not
		try{
			//query the object which is given as objectname(ex: WO, ASSET etc) and use 'where' as the where condition/clause 
			MboSetRemote msr = MXServer.getMXServer().getMboSet(objectname,mbo.getUserInfo());
			msr.setWhere(where);
			msr.getMbo(0);			
		}
		catch(Exception ex){
			
			Object[] params = {where};
			if (BidiUtils.isBidiEnabled()) {
				params[0] = BidiUtils.buildAndPush(mbo.getName(),
						"WHERECLAUSE", (String) params[0],
						mbo.getUserInfo().getLangCode());
			}
			throw new MXApplicationException("scheduler", "NotValidExpression", params);			
		}
		
	}// end validate for where clause

}
