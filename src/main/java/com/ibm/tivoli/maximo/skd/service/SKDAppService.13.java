package com.ibm.tivoli.maximo.skd.service;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.SKDActionInfo;
import com.ibm.tivoli.maximo.skd.skdaction.SKDActionInterface;
import com.ibm.tivoli.maximo.skd.skdaction.SKDDefaultActionContext;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

public class SKDAppService extends AppService implements SKDAppServiceRemote{

	class SKDObjectInfoComparator implements Comparator<SKDObjectInfo> {

		public int compare(SKDObjectInfo info1, SKDObjectInfo info2) {

			if (info1.getObjectSequence() < info2.getObjectSequence()) {
				return -1;
			}

			if (info1.getObjectSequence() > info2.getObjectSequence()) {
				return 1;
			}
			return 0;
		}
	}

	class SKDDataGroupInfoComparator implements Comparator<SKDDataGroupInfo> {

		public int compare(SKDDataGroupInfo info1, SKDDataGroupInfo info2) {

			if (info1.getGroupSequence() < info2.getGroupSequence()) {
				return -1;
			}

			if (info1.getGroupSequence() > info2.getGroupSequence()) {
				return 1;
			}
			return 0;
		}
	}

	class GroupAndObjectSeqComparator implements Comparator<String> {

		HashMap<String, SKDObjectInfo> objInfoMap = null;

		HashMap<String, SKDDataGroupInfo> groupInfoMap = null;

		public GroupAndObjectSeqComparator(HashMap<String, SKDDataGroupInfo> groupInfoMap,
				HashMap<String, SKDObjectInfo> objInfoMap) {
			this.objInfoMap = objInfoMap;
			this.groupInfoMap = groupInfoMap;
		}

		public int compare(String objectName1, String objectName2) {
			SKDObjectInfo objInfo1 = objInfoMap.get(objectName1);
			SKDObjectInfo objInfo2 = objInfoMap.get(objectName2);
			// Every compared name must have an entry in objInfoMap, and its data group must have
			// one in groupInfoMap; a missing entry throws NullPointerException.
			String act1DataGroupName = objInfo1.getDataGroupName();
			String act2DataGroupName = objInfo2.getDataGroupName();

			SKDDataGroupInfo act1GroupInfo = groupInfoMap.get(act1DataGroupName);
			SKDDataGroupInfo act2GroupInfo = groupInfoMap.get(act2DataGroupName);

			// First Compare the group sequence of objects .If the sequence of the group is less the the object is less
			if (act1GroupInfo.getGroupSequence() < act2GroupInfo.getGroupSequence()) {

				return -1;
			}
			if (act1GroupInfo.getGroupSequence() > act2GroupInfo.getGroupSequence()) {

				return 1;
			}
			// If the sequence of both the group is same then compare objects in group
			if (objInfo1.getObjectSequence() < objInfo2.getObjectSequence()) {

				return -1;
			}
			if (objInfo1.getObjectSequence() > objInfo2.getObjectSequence()) {

				return 1;
			}
			return 0;

		}
	}

	class ObjectSeqComparator implements Comparator<MXActivity> {

		HashMap<String, SKDObjectInfo> objInfoMap = null;

		public ObjectSeqComparator(HashMap<String, SKDObjectInfo> objInfoMap) {
			this.objInfoMap = objInfoMap;
		}

		public int compare(MXActivity act1, MXActivity act2) {

			String act1RefObjectName = (String) act1.getProperty("_REFOBJECTNAME");
			String act2RefObjectName = (String) act2.getProperty("_REFOBJECTNAME");

			// Both activities must carry a _REFOBJECTNAME that is a key in objInfoMap; otherwise
			// the sequence read throws NullPointerException.
			SKDObjectInfo act1ObjectInfo = objInfoMap.get(act1RefObjectName);
			SKDObjectInfo act2ObjectInfo = objInfoMap.get(act2RefObjectName);

			if (act1ObjectInfo.getObjectSequence() < act2ObjectInfo.getObjectSequence()) {
				return -1;
			}

			if (act1ObjectInfo.getObjectSequence() > act2ObjectInfo.getObjectSequence()) {
				return 1;
			}
			return 0;
		}

	}

	public static void logDebugStatementForTime(MXLogger sqlLogger, UserInfo userInfo, Connection connection,
			String projectId, long timeTaken, String query) {

		// Logs only when time-limit logging is on and the elapsed time is strictly above the
		// limit; a query equal to the limit is not logged.
		if (DBManager.needToLogSQLOnTimeLimit() && timeTaken > DBManager.getSQLTimeLimit()) {
			Object[] params = { userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, timeTaken, query };
			String msg = "";
			try {
				msg = MXServer.getMXServer().getMaxMessageCache().getTaggedMessage("scheduler", "exceedtimelimit").getMessage(params);
			} catch (Throwable e) {
				// Any failure in the message lookup, including an Error, falls back to this fixed
				// English text, so slow-query logging never throws.
				msg = "BMXAT0165I - User:" + userInfo.getLoginUserName() + " SPID: " + DBManager.getSPID(connection) + "  Scheduler project with unique identifier "
						+ projectId + " takes " + timeTaken + " milliseconds and exceeds the time limit , the query is " + query;
			}
			sqlLogger.warn(msg);
		}

	}

	public static void logDebugStatementForInfo(MXLogger sqlLogger, String msgId, Object[] params) {

		String msg = "";
		try {
			msg = MXServer.getMXServer().getMaxMessageCache().getTaggedMessage("scheduler", msgId).getMessage(params);
		} catch (Throwable e) {
			// If the tagged message cannot be found, the logged text is just the message key after
			// "scheduler".
			msg = "scheduler" + msgId;
		}
		sqlLogger.info(msg);

	}

	
	/**
	 * Execute SKD Action
	 * 
	 * @return - null if no action matches the id, otherwise the value returned by the action
	 */
	@Override
	public Object performSkdAction(String projectId, UserInfo ui, String actionId, Object actionObject,
			boolean saveBeforeAction,SKDAppServiceBeanRemote serviceBean) throws MXException,
			RemoteException {

		Object returnObj = null;
		String actionName = "";
		try {

			if (saveBeforeAction) {

				// Push the pending model changes before the action runs
				if (serviceBean != null)
					((SKDAppServiceBean)serviceBean).saveModelChangesFromAction(true);
			}

			HashMap<Integer, SKDActionInfo> uidInfo = SKDDD.getSKDDD().getUidActionInfo();
			if (uidInfo != null) {

				// A non-numeric actionId throws NumberFormatException here, which the catch below
				// wraps as a SchedulerException.
				SKDActionInfo skdInfo = uidInfo.get(new Integer(actionId).intValue());

				if (skdInfo != null) {
					actionName = skdInfo.getActionName();
					Class skdClass = skdInfo.getSKDActionClass();
					// A new action instance is built for every call, so the action class needs an
					// accessible no-argument constructor; no state carries over between calls.
					SKDActionInterface skdAction = (SKDActionInterface) skdClass.newInstance();
					SKDDefaultActionContext context = createSKDActionContext(ui, projectId, skdInfo.getObjectName(),
							skdInfo.getSKDObjectName(), skdInfo.getActionName());
					skdAction.setSKDActionContext(context);
					returnObj = skdAction.executeAction(actionObject);

				}
			}
			return returnObj;
		} catch (Throwable t) {
			// actionName is still empty when the failure happens before the action is found, so
			// the message then has an empty parameter.
			Object params[] = { actionName };
			if (getServiceLogger().isErrorEnabled()) {
				getServiceLogger().error(t);
			}
			throw new SchedulerException("performskdactionfail", params, t);
		}

	}

	protected SKDDefaultActionContext createSKDActionContext(UserInfo userInfo, String projectId, String objectName,
			String skdObjectName, String actionName) throws MXException, RemoteException {
		// Every field is set from the arguments, and the logger is the service logger, so action
		// log output goes to the same place as the service's own.
		SKDDefaultActionContext context = new SKDDefaultActionContext();
		context.setUserInfo(userInfo);
		context.setObjectName(objectName);
		context.setSKDObjectName(skdObjectName);
		context.setActionName(actionName);
		context.setProjectId(projectId);
		context.setLogger(getServiceLogger());
		return context;
	}

	/**
	 * Delete all Project Data
	 */
	@Override
	public void deleteProjectData(UserInfo userInfo, MboRemote projectMbo) throws MXException, RemoteException {
		// Object data goes first because deleteObjectData finds its reference object names from
		// the project's SKDACTIVITY rows, which deleteSKDData removes.
		deleteObjectData(userInfo, projectMbo);
		deleteSKDData(userInfo, projectMbo);

	}

	/**
	 * delete SKD data in the project
	 */
	public void deleteSKDData(UserInfo userInfo, MboRemote projectMbo) throws MXException, RemoteException {
		Connection connection = null;
		MXServer mxServer = MXServer.getMXServer();
		DBManager dbManager = mxServer.getDBManager();
		connection = dbManager.getConnection(userInfo.getConnectionKey());
		// The unique ID is a long, so it can go straight into the SQL text; the project name below
		// is quoted through SqlFormat instead.
		String projectId = new Long(projectMbo.getUniqueIDValue()).toString();
		String name = projectMbo.getString("name");

		Statement stmt1 = null;
		Statement stmt2 = null;
		Statement stmt3 = null;
		Statement stmt4 = null;
		Statement stmt5 = null;

		try {
			// Delete activities belonging to the project
			stmt1 = connection.createStatement();
			stmt1.executeUpdate("delete from skdactivity where skdprojectid = " + projectId);
			stmt1.close();
			// Nulling each statement after a good close keeps the finally block from closing it a
			// second time.
			stmt1 = null;

			// Delete resources belonging to the project
			stmt2 = connection.createStatement();
			stmt2.executeUpdate("delete from skdresource where skdprojectid = " + projectId);
			stmt2.close();
			stmt2 = null;

			// Delete constraints belonging to the project
			stmt3 = connection.createStatement();
			stmt3.executeUpdate("delete from skdconstraint where skdprojectid = " + projectId);
			stmt3.close();
			stmt3 = null;

			stmt4 = connection.createStatement();
			stmt4.executeUpdate("delete from skdreservation where skdprojectid = " + projectId);
			stmt4.close();
			stmt4 = null;

			stmt5 = connection.createStatement();
			name = "'" + SqlFormat.getSQLString(name) + "'";
			// Preferences are keyed by project name, not by project ID like the other tables.
			stmt5.executeUpdate("delete from skdgvpref where projectname = " + name);
			stmt5.close();
			stmt5 = null;

		} catch (Exception ex) {
			try {
				if (connection != null)
					connection.rollback();
			} catch (Exception ex1) {
			}
			Object params[] = { projectId };
			if (BidiUtils.isBidiEnabled())
				params[0] = BidiUtils.buildAndPush("", "", (String) params[0], userInfo.getLangCode());
			if (getServiceLogger().isErrorEnabled()) {
				getServiceLogger().error(ex);
			}
			throw new SchedulerException("failedtodeleteprojectdata", params, ex);
		} finally {
			try {
				if (stmt1 != null)
					stmt1.close();
			} catch (Exception ex) {
			}
			try {
				if (stmt2 != null)
					stmt2.close();
			} catch (Exception ex) {
			}
			try {
				if (stmt3 != null)
					stmt3.close();
			} catch (Exception ex) {
			}

			try {
				if (stmt4 != null)
					stmt4.close();
			} catch (Exception ex) {
			}
			try {
				if (stmt5 != null)
					stmt5.close();
			} catch (Exception ex) {
			}
			// The connection is freed on both success and failure.
			dbManager.freeConnection(userInfo.getConnectionKey());
		}

	}

	/**
	 * Delete object data in the project
	 */
	public void deleteObjectData(UserInfo userInfo, MboRemote projectMbo) throws MXException, RemoteException {
		// Get all unique objects in the project
		MboSetRemote activitySet = projectMbo.getMboSet("SKDACTIVITY");
		activitySet.setFlag(39, true);
		activitySet.reset();

		ArrayList<String> refList = new ArrayList<String>();
		int index = 0;
		// getMbo returns null past the last row, which ends the scan; names are kept once each, in
		// first-seen order.
		while (true) {
			MboRemote activity = activitySet.getMbo(index);

			if (activity == null) {
				break;
			}
			String objectName = activity.getString("REFOBJNAME");
			if (!refList.contains(objectName)) {
				refList.add(objectName);
			}
			index++;
		}

		SKDDD skdDD = SKDDD.getSKDDD();
		HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName("SKDACTIVITY");
		for (int i = 0; i < refList.size(); i++) {
			String objectName = refList.get(i);
			SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
			if (skdObjectInfo == null) {
				return;
			}

			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();

			while (objMgrInfoIterator.hasNext()) {
				SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();
				Object dmgr = getDataManagerInstance(objectManagerInfo);
				// Managers that cannot be instantiated are skipped, but any manager that is not an
				// ActivityDataManager aborts the whole delete.
				if (dmgr == null) {
					continue;
				}
				if (!(dmgr instanceof ActivityDataManager)) {

					Object params[] = { dmgr.getClass().getName() };
					if (BidiUtils.isBidiEnabled())
						params[0] = BidiUtils.buildAndPush("", "", (String) params[0], userInfo.getLangCode());
					throw new SchedulerException("invalidclass", params);
				}

				ActivityDataManager actDataMgr = (ActivityDataManager) dmgr;

				// Each manager gets a fresh context for the current object name before deleting.
				DataManagerContext context = createDataManagerContext(userInfo, projectMbo, objectName);
				actDataMgr.setDataManagerContext(context);
				actDataMgr.deleteProjectData();
			}

		}
	}

	
	@Override
	public Date getServerDate() throws MXException, RemoteException {
		return getMXServer().getDate();
	}

	
	public int getAsyncCount(MboRemote projectMbo, MboSetRemote activitySet) throws MXException, RemoteException {
		int count = 0;

		Connection connection = null;
		try {
			ArrayList<String> refList = new ArrayList<String>();
			int index = 0;
			while (true) {
				MboRemote activity = activitySet.getMbo(index);

				if (activity == null) {
					break;
				}
				String objectName = activity.getString("REFOBJNAME");
				if (!refList.contains(objectName)) {
					refList.add(objectName);
				}
				index++;
			}

			MXServer mxServer = getMXServer();
			DBManager dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(projectMbo.getUserInfo().getConnectionKey());

			SKDDD skdDD = SKDDD.getSKDDD();
			HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName("SKDACTIVITY");
			for (int i = 0; i < refList.size(); i++) {
				String objectName = refList.get(i);
				SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
				if (skdObjectInfo == null) {
					return count;
				}

				Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();

				while (objMgrInfoIterator.hasNext()) {
					SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();
					Object dmgr = getDataManagerInstance(objectManagerInfo);
					if (dmgr == null) {
						continue;
					}
					if (!(dmgr instanceof ActivityDataManager)) {

						Object params[] = { dmgr.getClass().getName() };
						if (BidiUtils.isBidiEnabled())
							params[0] = BidiUtils.buildAndPush("", "", (String) params[0], projectMbo.getUserInfo().getLangCode());
						throw new SchedulerException("invalidclass", params);
					}

					ActivityDataManager actDataMgr = (ActivityDataManager) dmgr;

					DataManagerContext context = createDataManagerContext(projectMbo.getUserInfo(), projectMbo,
							objectName);
					actDataMgr.setDataManagerContext(context);
					count = count + actDataMgr.getAsyncCount();
				}

			}
		} catch (Exception ex) {
			try {
				if (connection != null)
					connection.rollback();
			} catch (Exception ex1) {
			}
			throw new SchedulerException("commitModifiedModelChanges", ex);
		} finally {
			if (connection != null)
				this.dbManager.freeConnection(projectMbo.getUserInfo().getConnectionKey());
		}

		return count;
	}

	/**
	 * Check whether the EAM scheduler license key is present
	 */
	private boolean isEAMSchedulerLicensePresent() throws MXException, RemoteException {
		// Only the presence of the key is checked; nothing about its content is examined.
		HashSet<String> licenseKeys = MXServer.getMXServer().getLicenseKeys();
		if (licenseKeys.contains("EAMVISSCHED")) {
			return true;
		}
		return false;
	}
}
