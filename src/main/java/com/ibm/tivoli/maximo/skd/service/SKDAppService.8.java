package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXConstraint;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import psdi.mbo.MaximoDD;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class SKDAppService extends AppService implements
		SKDAppServiceRemote {

	/**
	 * Holds the constraints loaded for one project. objectNames maps each constraint object name
	 * to the names of the objects it references.
	 */
	class ConstraintData {
		HashMap<String, TreeSet<String>> objectNames = new HashMap<String, TreeSet<String>>();
		ArrayList<MXConstraint> constraintList = new ArrayList<MXConstraint>();
		boolean initializationNeeded = false;
		HashMap<String, HashMap<Long, MXConstraint>> dataByObjectName = null;
		HashMap<String, ArrayList<MXConstraint>> newConstraints = null;

		public HashMap<String, TreeSet<String>> getObjectNames() {
			return objectNames;
		}

		/**
		 * Returns, sorted and without duplicates, the union of the top-level object names and all
		 * the names they reference.
		 */
		public Set<String> getAllObjectNames() {
			TreeSet<String> allObjectNames = new TreeSet<String>();
			Iterator<String> objNameIterator = objectNames.keySet().iterator();
			while (objNameIterator.hasNext()) {
				String objectName = objNameIterator.next();
				allObjectNames.add(objectName);
				TreeSet<String> refObjectNameSet = objectNames.get(objectName);
				Iterator<String> refObjNameIterator = refObjectNameSet
						.iterator();
				while (refObjNameIterator.hasNext()) {
					String refObjectName = refObjNameIterator.next();
					allObjectNames.add(refObjectName);
				}
			}
			return allObjectNames;
		}

		public void setObjectNames(HashMap<String, TreeSet<String>> objectNames) {
			this.objectNames = objectNames;
		}

		public ArrayList<MXConstraint> getConstraintList() {
			return constraintList;
		}

		public void setConstraintList(ArrayList<MXConstraint> constraintList) {
			this.constraintList = constraintList;
		}

		public boolean isInitializationNeeded() {
			return initializationNeeded;
		}

		public void setInitializationNeeded(boolean initializationNeeded) {
			this.initializationNeeded = initializationNeeded;
		}

		/**
		 * Get a list of constraints indexed by ID for a specific object name.
		 */
		public HashMap<Long, MXConstraint> getConstraints(
				String constraintObjectName) {
			// The index is built once, on the first call. A list passed to setConstraintList after
			// that is not reflected. Returns null when no constraint refers to the given object
			// name.
			if (dataByObjectName == null) {
				dataByObjectName = new HashMap<String, HashMap<Long, MXConstraint>>();
				Iterator<MXConstraint> valueIterator = constraintList
						.iterator();
				while (valueIterator.hasNext()) {
					MXConstraint object = valueIterator.next();
					String objectName = (String) object
							.getProperty("_REFOBJECTNAME");
					Long objectId = (Long) object.getProperty("_OBJECTID");
					if (objectId == null) {
						if (newConstraints == null) {
							newConstraints = new HashMap<String, ArrayList<MXConstraint>>();
						}
						// This also fills newConstraints while indexing, grouping constraints that
						// have no object ID by their referenced object name.
						ArrayList<MXConstraint> cList = newConstraints
								.get(objectName);
						if (cList == null) {
							cList = new ArrayList<MXConstraint>();
							newConstraints.put(objectName, cList);
						}
						cList.add(object);
					}
					HashMap<Long, MXConstraint> objConstraints = dataByObjectName
							.get(objectName);
					if (objConstraints == null) {
						objConstraints = new HashMap<Long, MXConstraint>();
						// A null _OBJECTID is stored under the null key, so constraints not yet
						// saved are indexed too. Only the first constraint seen for an ID is kept;
						// later duplicates are dropped.
						objConstraints.put(objectId, object);
						dataByObjectName.put(objectName, objConstraints);
					} else {
						MXConstraint constraint = objConstraints.get(objectId);
						if (constraint == null) {
							objConstraints.put(objectId, object);
						}
					}
				}
			}

			HashMap<Long, MXConstraint> objConstraints = dataByObjectName
					.get(constraintObjectName);
			return objConstraints;
		}

		public ArrayList<MXConstraint> getNewConstraints(
				String constraintObjectName) {
			if (newConstraints == null) {
				newConstraints = new HashMap<String, ArrayList<MXConstraint>>();
				Iterator<MXConstraint> valueIterator = constraintList
						.iterator();
				while (valueIterator.hasNext()) {
					MXConstraint object = valueIterator.next();
					String objectName = (String) object
							.getProperty("_REFOBJECTNAME");
					Long objectId = (Long) object.getProperty("_OBJECTID");
					if (objectId == null) {
						ArrayList<MXConstraint> cList = newConstraints
								.get(objectName);
						if (cList == null) {
							cList = new ArrayList<MXConstraint>();
							newConstraints.put(objectName, cList);
						}
						cList.add(object);
					}
				}
			}
			ArrayList<MXConstraint> cList = newConstraints
					.get(constraintObjectName);
			return cList;
		}
	}

	protected ArrayList<MXConstraint> initializeConstraints(
			UserInfo userInfo, MboRemote project, ConstraintData constraintData)
			throws MXException, RemoteException {
		HashMap<String, TreeSet<String>> objectNames = constraintData
				.getObjectNames();
		MXServer mxServer = getMXServer();
		MaximoDD dd = getMaximoDD();
		SKDDD skdDD = SKDDD.getSKDDD();
		HashMap<String, SKDObjectInfo> objInfoMap = skdDD
				.getObjectInfoMapBySKDObjectName("SKDCONSTRAINT");
		ArrayList<MXConstraint> modifiedConstraints = new ArrayList<MXConstraint>();
		Iterator objNameIterator = objectNames.keySet().iterator();
		while (objNameIterator.hasNext()) {
			String objectName = (String) objNameIterator.next();
			SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
			TreeSet<String> refObjectNameSet = objectNames.get(objectName);
			Iterator<String> refObjIterator = refObjectNameSet.iterator();
			while (refObjIterator.hasNext()) {
				String refObjName = refObjIterator.next();
				MboSetRemote objectSet = mxServer.getMboSet(refObjName, project
						.getUserInfo());
				String uniqueIdName = dd.getMboSetInfo(refObjName)
						.getUniqueIDName();
				StringBuffer whereBuf = new StringBuffer();
				whereBuf.append(uniqueIdName);
				// This selects only records of refObjName that this project's SKDCONSTRAINT rows
				// point at, matched by the object's unique ID column.
				whereBuf
						.append(" in (select objectid from skdconstraint where skdprojectid = ");
				whereBuf.append(project.getUniqueIDValue());
				whereBuf.append(" and refobjname = '");
				whereBuf.append(refObjName);
				whereBuf.append("')");
				objectSet.setWhere(whereBuf.toString());
				objectSet.setFlag(39L, true);
				HashMap<Long, MXConstraint> constraintsByObjectId = constraintData
						.getConstraints(refObjName);
				int i = 0;
				// getMbo returns null past the last record, which ends the loop.
				while (true) {
					MboRemote object = objectSet.getMbo(i);
					if (object == null) {
						break;
					}
					i++;
					Long objectId = new Long(object.getUniqueIDValue());
					MXConstraint constraint = constraintsByObjectId
							.get(objectId);
					if (constraint != null) {
						Boolean constraintInitialized = (Boolean) constraint
								.getProperty("_INITIALIZED");
						// Only constraints not yet initialized are passed to the data managers.
						// _INITIALIZED must be a non-null Boolean, because unboxing a null throws.
						if (!constraintInitialized) {
							Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo
									.getObjectManagerInfoIterator();
							// Every data manager configured for the object runs in turn on the
							// same constraint. A manager that is not a ConstraintDataManager
							// aborts the whole pass.
							while (objMgrInfoIterator.hasNext()) {
								SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator
										.next();
								Object dmgr = getDataManagerInstance(objectManagerInfo);
								if (dmgr == null) {
									continue;
								}
								if (!(dmgr instanceof ConstraintDataManager)) {
									Object[] params = { dmgr.getClass()
											.getName() };
									// When bidi support is on, the class name is passed through
									// BidiUtils for the user's language before it goes into the
									// message.
									if (BidiUtils.isBidiEnabled()) {
										params[0] = BidiUtils.buildAndPush("",
												"", (String) params[0],
												userInfo.getLangCode());
									}
									throw new SchedulerException(
											"invalidclass", params);
								}
								ConstraintDataManager cdmgr = (ConstraintDataManager) dmgr;
								DataManagerContext context = createDataManagerContext(
										userInfo, project, objectName);
								cdmgr.setDataManagerContext(context);
								cdmgr.initializeConstraint(constraint,
										refObjName, object);
							}
							// Only constraints that a manager actually changed are returned for
							// saving.
							if (constraint.isModified()) {
								modifiedConstraints.add(constraint);
							}
						}
					}
				}
			}
		}

		return modifiedConstraints;
	}

	protected void saveInitializedConstraintChanges(UserInfo userInfo,
			MboRemote project, ArrayList<MXConstraint> modifiedConstraints)
			throws MXException, RemoteException {
		// With an empty list, the project-wide "initialized = 1" update below is skipped as well.
		if (modifiedConstraints.size() <= 0) {
			return;
		}

		SKDDD skdDD = SKDDD.getSKDDD();

		MXServer mxServer = getMXServer();
		MaximoDD maximoDD = getMaximoDD();
		Connection connection = null;
		DBManager dbManager = mxServer.getDBManager();
		connection = dbManager.getConnection(userInfo.getConnectionKey());
		PreparedStatement pStmt = null;
		PreparedStatement pStmt1 = null;
		try {
			Iterator modifiedConstraintIterator = modifiedConstraints
					.iterator();
			while (modifiedConstraintIterator.hasNext()) {
				MXConstraint constraint = (MXConstraint) modifiedConstraintIterator
						.next();
				ArrayList<String> modifiedPersistentAttributes = new ArrayList<String>();
				String objectName = (String) constraint
						.getProperty("_OBJECTNAME");
				Iterator modifiedPropIterator = constraint
						.getModifiedProperties();
				while (modifiedPropIterator.hasNext()) {
					String propertyName = (String) modifiedPropIterator.next();
					SKDPropertyInfo propertyInfo = skdDD.getPropertyInfo(
							"SKDCONSTRAINT", objectName, propertyName);
					// Only properties that are persistent, map to a non-empty SKD attribute, and
					// exist as a SKDCONSTRAINT attribute become columns. If none remain, the row
					// is not updated at all.
					if (propertyInfo == null || !propertyInfo.isPersistent()) {
						continue;
					}
					String skdAttributeName = propertyInfo.getSKDAttrName();
					if (skdAttributeName == null
							|| skdAttributeName.equals("")) {
						continue;
					}
					MboSetInfo mboSetInfo = maximoDD
							.getMboSetInfo("SKDCONSTRAINT");
					MboValueInfo mboValueInfo = mboSetInfo
							.getMboValueInfo(skdAttributeName);
					if (mboValueInfo == null) {
						continue;
					}
					modifiedPersistentAttributes.add(skdAttributeName);
				}
				if (modifiedPersistentAttributes.size() <= 0) {
					continue;
				}

				// Binding order must match the SQL: the attribute values first, then skdprojectid,
				// objectname and objectid. With two attributes, placeholders 1 and 2 take the
				// values, 3 the project ID, 4 the object name and 5 the object ID.
				StringBuffer updateSqlBuf = new StringBuffer();
				updateSqlBuf
						.append("update skdconstraint set modified = 1, initialized = 1, ");
				for (int i = 0; i < modifiedPersistentAttributes.size(); i++) {
					if (i > 0) {
						updateSqlBuf.append(", ");
					}
					String attrName = (String) modifiedPersistentAttributes
							.get(i);
					updateSqlBuf.append(attrName);
					updateSqlBuf.append(" = ? ");
				}
				updateSqlBuf
						.append(" where skdprojectid = ? and objectname = ? and objectid = ? ");

				MXLogger sqlLogger = getSqlLogger();

				if (sqlLogger.isInfoEnabled())
					sqlLogger.info(updateSqlBuf.toString());
				pStmt = connection.prepareStatement(updateSqlBuf.toString());
				int pStmtIndex = 1;
				for (int i = 0; i < modifiedPersistentAttributes.size(); i++) {
					String attrName = (String) modifiedPersistentAttributes
							.get(i);
					Object propValue = constraint.getProperty(attrName);
					if (sqlLogger.isInfoEnabled())
						sqlLogger
								.info("Bind value for " + attrName + ": " + propValue);
					pStmt.setObject(pStmtIndex, propValue);
					pStmtIndex++;
				}
				if (sqlLogger.isInfoEnabled())
					sqlLogger.info("Bind value for skdprojectid:"
							+ project.getUniqueIDValue());
				pStmt.setLong(pStmtIndex++, project.getUniqueIDValue());
				if (sqlLogger.isInfoEnabled())
					sqlLogger.info("Bind value for objectname:"
							+ constraint.getProperty("_OBJECTNAME"));
				pStmt
						.setString(pStmtIndex++, (String) constraint
								.getProperty("_OBJECTNAME"));
				if (sqlLogger.isInfoEnabled())
					sqlLogger.info("Bind value for objectid:"
							+ constraint.getProperty("_OBJECTID"));
				pStmt.setLong(pStmtIndex++, (Long) constraint
						.getProperty("_OBJECTID"));
				pStmt.executeUpdate();
				pStmt.close();
				// Statements are nulled after closing, so the catch block only closes one that is
				// still open.
				pStmt = null;
			}

			// This marks every constraint row of the project as initialized, including rows that
			// had no persisted changes.
			StringBuffer updateSqlBuf = new StringBuffer();
			updateSqlBuf.append("update skdconstraint set initialized = 1 ");
			updateSqlBuf.append(" where skdprojectid = ? ");
			pStmt1 = connection.prepareStatement(updateSqlBuf.toString());
			int pStmtIndex = 1;
			MXLogger sqlLogger = getSqlLogger();
			if (sqlLogger.isInfoEnabled())
				sqlLogger.info("Bind value for skdprojectid:"
						+ project.getUniqueIDValue());
			pStmt1.setLong(pStmtIndex++, project.getUniqueIDValue());
			pStmt1.executeUpdate();
			pStmt1.close();
			pStmt1 = null;
		} catch (Exception ex) {
			try {
				if (pStmt != null) {
					pStmt.close();
				}
			} catch (Exception ex1) {
				// Ignore exceptions here
			}

			try {
				if (pStmt1 != null) {
					pStmt1.close();
				}
			} catch (Exception ex1) {
				// Ignore exceptions at this point
			}

			Object[] params = { project.getString("name") };
			if (BidiUtils.isBidiEnabled()) {
				params[0] = BidiUtils.buildAndPush(
						project.getThisMboSet().getMboSetInfo(), "name",
						(String) params[0], project.getUserInfo().getLangCode());
			}

			if (getServiceLogger().isErrorEnabled()) {
				getServiceLogger().error(ex);
			}
			// Any failure, SQL or otherwise, is logged and rethrown as one SchedulerException
			// naming the project.
			throw new SchedulerException("failedtosaveinitconstraints", params,
					ex);
		} finally {
			// The connection is always handed back by the user's connection key, on success or
			// failure.
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}

	protected ConstraintData loadConstraints(UserInfo userInfo,
			MXGanttModel model, MboRemote project, ActivityData activityData)
			throws MXException, RemoteException {
		HashMap<String, MXActivity> activityMap = activityData.getActivityMap();
		ConstraintData constraintData = createConstraintDataFromDB(userInfo,
				model, project, activityMap);
		boolean initializationNeeded = constraintData.isInitializationNeeded();
		if (initializationNeeded) {
			// Saving happens only after every constraint has been initialized. A data manager that
			// throws therefore leaves the database unchanged.
			ArrayList<MXConstraint> modifiedConstraints = initializeConstraints(
					userInfo, project, constraintData);
			saveInitializedConstraintChanges(userInfo, project,
					modifiedConstraints);
		}
		return constraintData;
	}

	/**
	 * Groups where clauses by their objectname, keeping the order in which the set returns them.
	 */
	protected HashMap<String, ArrayList<String>> getAllQueryList(
			MboSetRemote querySet) throws MXException, RemoteException {
		HashMap<String, ArrayList<String>> queryListMap = new HashMap<String, ArrayList<String>>();
		int j = 0;
		while (true) {
			MboRemote actQuery = querySet.getMbo(j);
			if (actQuery == null) {
				break;
			}
			String objectName = actQuery.getString("objectname");
			String whereClause = actQuery.getString("whereclause");
			ArrayList<String> queryList = queryListMap.get(objectName);
			if (queryList == null) {
				queryList = new ArrayList<String>();
				queryListMap.put(objectName, queryList);
			}
			queryList.add(whereClause);
			j++;
		}

		return queryListMap;
	}

	/**
	 * Collects the where clause of every record in the set, in set order.
	 */
	protected ArrayList<String> getQueryList(MboSetRemote querySet)
			throws MXException, RemoteException {
		ArrayList<String> queryList = new ArrayList<String>();

		int j = 0;
		while (true) {
			MboRemote actQuery = querySet.getMbo(j);
			if (actQuery == null) {
				break;
			}
			String whereClause = actQuery.getString("whereclause");
			queryList.add(whereClause);
			j++;
		}

		return queryList;
	}

	protected Object getDataManagerInstance(SKDObjectManagerInfo skdObject)
			throws MXException {
		try {
			// The configured class needs a public no-argument constructor. Any Throwable,
			// including errors, is logged and turned into a SchedulerException.
			Class dataManagerClass = skdObject.getSKDObjectClass();
			Object dmgr = dataManagerClass.newInstance();
			return dmgr;
		} catch (Throwable t) {
			if (getServiceLogger().isErrorEnabled()) {
				getServiceLogger().error(t);
			}
			throw new SchedulerException("failedtoinstantiateclass", t);
		}
	}

	protected DataManagerContext createDataManagerContext(UserInfo userInfo,
			MboRemote project, String objectName) throws MXException,
			RemoteException {
		DefaultDataManagerContext context = new DefaultDataManagerContext();
		context.setUserInfo(userInfo);
		context.setLogger(getServiceLogger());
		context.setSqlLogger(getSqlLogger());
		context.setProjectMbo(project);
		context.setObjectName(objectName);
		return context;
	}

	/**
	 * The logger is looked up by name on every call.
	 */
	public MXLogger getSqlLogger() {
		MXLogger SqlLogger = MXLoggerFactory
				.getLogger("maximo.scheduler.sql");
		return SqlLogger;
	}

	protected void populateActivities(UserInfo userInfo, MboRemote projectMbo,
			int populateInt) throws MXException, RemoteException {
		SKDDD skdDD = SKDDD.getSKDDD();
		ArrayList<SKDObjectInfo> objInfoList = skdDD
				.getObjectInfoListBySKDObjectName("SKDACTIVITY");
		Iterator objIterator = objInfoList.iterator();
		while (objIterator.hasNext()) {
			SKDObjectInfo objInfo = (SKDObjectInfo) objIterator.next();
			// Objects set up as "same as" another are skipped. Their queries are picked up under
			// the object they mirror, through the IN list below.
			if (objInfo.getSameAsObjectName() != null
					&& !objInfo.getSameAsObjectName().equals("")) {
				continue; // don't fetch records for objects set up to be same as some other object
			}
			String objName = objInfo.getObjectName();
			Set<String> sameAsObjectNames = skdDD.getAllSameAsObjectNames(
					"SKDACTIVITY", objName);
			// This builds a quoted IN list. For names A and B the result is objectname in
			// ('A','B').
			StringBuffer buf = new StringBuffer();
			Iterator<String> sameAsObjNameIterator = sameAsObjectNames
					.iterator();
			while (sameAsObjNameIterator.hasNext()) {
				String sameAsObjectName = sameAsObjNameIterator.next();
				if (buf.length() > 0) {
					buf.append(",");
				}
				buf.append("'");
				buf.append(sameAsObjectName);
				buf.append("'");
			}
			MboSetRemote actQuerySet = projectMbo.getMboSet("SKDACTQUERY");
			actQuerySet.setWhere("objectname in (" + buf.toString() + ")");
			// reset makes the set query again with the new where clause.
			actQuerySet.reset();
			HashMap<String, ArrayList<String>> actQueries = getAllQueryList(actQuerySet);

			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = objInfo
					.getObjectManagerInfoIterator();
			while (objMgrInfoIterator.hasNext()) {
				SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator
						.next();
				Object dmgr = getDataManagerInstance(objectManagerInfo);
				if (dmgr == null) {
					continue;
				}
				if (!(dmgr instanceof ActivityDataManager)) {
					Object[] params = { dmgr.getClass().getName() };
					if (BidiUtils.isBidiEnabled()) {
						params[0] = BidiUtils.buildAndPush("", "",
								(String) params[0], userInfo.getLangCode());
					}
					throw new SchedulerException("invalidclass", params);
				}
				ActivityDataManager actDataMgr = (ActivityDataManager) dmgr;
				// Each manager gets its own new context for this project and object.
				DataManagerContext context = createDataManagerContext(userInfo,
						projectMbo, objName);
				actDataMgr.setDataManagerContext(context);
				int count = actDataMgr.activityRecordCount(actQueries);
				// A count above populateInt aborts; a count equal to it is allowed. Managers are
				// checked one at a time, so earlier managers may already have populated before a
				// later one throws.
				if (count > populateInt) {
					Object[] params = { projectMbo.getString("name") };
					if (BidiUtils.isBidiEnabled()) {
						params[0] = BidiUtils.buildAndPush(projectMbo
								.getThisMboSet().getMboSetInfo(), "name",
								(String) params[0], projectMbo.getUserInfo()
										.getLangCode());
					}
					throw new SchedulerException("populateactcount", params);
				}
				actDataMgr.populateActivities(actQueries);
			}
		}
	}

	protected void populateActivityPropertyDetails(UserInfo userInfo,
			MboRemote projectMbo) throws MXException, RemoteException {
		SKDDD skdDD = SKDDD.getSKDDD();
		ArrayList<SKDObjectInfo> objInfoList = skdDD
				.getObjectInfoListBySKDObjectName("SKDACTIVITY");
		Iterator objIterator = objInfoList.iterator();
		while (objIterator.hasNext()) {
			// Unlike populateActivities, "same as" objects are not skipped here.
			SKDObjectInfo objInfo = (SKDObjectInfo) objIterator.next();
			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = objInfo
					.getObjectManagerInfoIterator();
			while (objMgrInfoIterator.hasNext()) {
				SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator
						.next();
				String objName = objInfo.getObjectName();
				Object dmgr = getDataManagerInstance(objectManagerInfo);
				if (dmgr == null) {
					continue;
				}
				if (!(dmgr instanceof ActivityDataManager)) {
					Object[] params = { dmgr.getClass().getName() };
					if (BidiUtils.isBidiEnabled()) {
						params[0] = BidiUtils.buildAndPush("", "",
								(String) params[0], userInfo.getLangCode());
					}
					throw new SchedulerException("invalidclass", params);
				}
				ActivityDataManager actDataMgr = (ActivityDataManager) dmgr;
				DataManagerContext context = createDataManagerContext(userInfo,
						projectMbo, objName);
				actDataMgr.setDataManagerContext(context);
				actDataMgr.populateActivityPropertyDetails();
			}
		}
	}
}
