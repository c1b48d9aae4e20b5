/*
 * Custom action that removes every message-status record linked to one bulletin board. It reads
 * the board's uid from the given record, opens BBOARDMSGSTATUS as the system user, filters it to
 * that id, deletes all matching rows and saves.
 */
package psdi.util;

import java.rmi.RemoteException;

import psdi.common.action.ActionCustomClass;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;

public class PmDeleteBulletinExpMsg implements ActionCustomClass,
		MboConstants {

	public void applyCustomAction(MboRemote mbo, Object[] parameters)
			throws MXException, RemoteException {
		MXServer mxserver = MXServer.getMXServer();
		UserInfo userinfo = mxserver.getSystemUserInfo();
		java.lang.String bbUid = mbo.getString("bulletinboarduid");
		mbo.getString("expiredate");

		// Opening the set with the system user's info means the deletion does not depend on the
		// invoking user's rights.
		MboSetRemote BBMsgStatusSet = mxserver.getMboSet("BBOARDMSGSTATUS",
				userinfo);

		SqlFormat sqlformatci = new SqlFormat("BULLETINBOARDID = :1");
		// The value is bound as a parameter and formatted with the BULLETINBOARDID attribute's
		// type, rather than joined into the SQL text.
		sqlformatci.setObject(1, "BBOARDMSGSTATUS", "BULLETINBOARDID", bbUid);

		BBMsgStatusSet.setWhere(sqlformatci.format());
		// reset applies the new where clause, so deleteAll works on the filtered rows only.
		BBMsgStatusSet.reset();

		BBMsgStatusSet.deleteAll();

		BBMsgStatusSet.save();

	}
}
