package com.ibm.tivoli.maximo.skd.service;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXConstraint;
import com.ibm.tivoli.maximo.skd.model.MXConstraintFactory;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.model.SKDPropertyValue;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;
import ilog.views.gantt.IlvConstraintType;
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

public class SKDAppService extends AppService implements SKDAppServiceRemote {
	
	
	/**
	 * This class provides a representation of Reservation data that is
	 * extracted from the skdreservation table into objects that can be manipulated
	 * within the application.
	 */
	class ReservationData {
		/**
		 * Maps each reserved object name to the sorted set of reference object names used with it.
		 */
		HashMap<String, TreeSet<String>> objectNames = new HashMap<String, TreeSet<String>>();
		ArrayList<MXReservation> reservationList = new ArrayList<MXReservation>();
		boolean initializationNeeded = false;
		HashMap<String, HashMap<Long, ArrayList<MXReservation>>> dataByObjectName = null;
		
		/**
		 * @return Returns the objectNames.
		 */
		public HashMap<String, TreeSet<String>> getObjectNames() {
			return objectNames;
		}
		
		/**
		 * Returns all reserved object names, including reference object names.
		 * 
		 * @return the object names and reference object names
		 */
		public Set<String> getAllObjectNames() {
			// A TreeSet gives a sorted result, and a name used both as object name and reference
			// name appears once.
			TreeSet<String> allObjectNames = new TreeSet<String>();
			
			Iterator<String> objNameIterator = objectNames.keySet().iterator();
			while (objNameIterator.hasNext()) {
				String objectName = objNameIterator.next();
				allObjectNames.add(objectName);
				
				TreeSet<String> refObjectNameSet = objectNames.get(objectName);
				Iterator<String> refObjNameIterator = refObjectNameSet.iterator();
				while (refObjNameIterator.hasNext()) {
					String refObjectName = refObjNameIterator.next();
					
					allObjectNames.add(refObjectName);
				}
			}
			
			return allObjectNames;
		}
		
		/**
		 * @param objectNames The objectNames to set.
		 */
		public void setObjectNames(HashMap<String, TreeSet<String>> objectNames) {
			this.objectNames = objectNames;
		}
		
		/**
		 * @return Returns the reservationList.
		 */
		public ArrayList<MXReservation> getReservationList() {
			return reservationList;
		}
		
		/**
		 * @param reservationList The reservationList to set.
		 */
		public void setReservationList(ArrayList<MXReservation> reservationList) {
			this.reservationList = reservationList;
		}
		
		/**
		 * @return Returns the initializationNeeded.
		 */
		public boolean isInitializationNeeded() {
			return initializationNeeded;
		}
		
		/**
		 * @param initializationNeeded The initializationNeeded to set.
		 */
		public void setInitializationNeeded(boolean initializationNeeded) {
			this.initializationNeeded = initializationNeeded;
		}
		
		public HashMap<Long, ArrayList<MXReservation>> getReservations(String reservationObjectName) {
			
			// The index is built once, on first call, from reservationList as it is at that
			// moment. Reservations added or a list set later are not seen by further calls.
			if (dataByObjectName == null) {
				dataByObjectName = new HashMap<String, HashMap<Long, ArrayList<MXReservation>>>();
				Iterator<MXReservation> valueIterator = reservationList.iterator();
				while (valueIterator.hasNext()) {
					MXReservation object = valueIterator.next();
					
					// Reservations are grouped by reference object name and then by object id,
					// matching how initializeReservations looks them up per reference object name.
					String objectName = (String)object.getProperty("_REFOBJECTNAME");
					Long objectId = (Long)object.getProperty("_OBJECTID");
				
					HashMap<Long, ArrayList<MXReservation>> objReservations = dataByObjectName.get(objectName);
					if (objReservations == null) {
						objReservations = new HashMap<Long, ArrayList<MXReservation>>();
						ArrayList<MXReservation> resList = new ArrayList<MXReservation>();
						resList.add(object);
						objReservations.put(objectId, resList);
						dataByObjectName.put(objectName, objReservations);
					} else {
						ArrayList<MXReservation> resList = objReservations.get(objectId);
						if (resList == null) {
							resList = new ArrayList<MXReservation>();
							resList.add(object);
							objReservations.put(objectId, resList);
						} else {
							resList.add(object);
							objReservations.put(objectId, resList);
						}
					}
				}
			}
			
			// Null when no reservation carries this reference object name.
			HashMap<Long, ArrayList<MXReservation>> objReservations = dataByObjectName.get(reservationObjectName);
			
			return objReservations;
		}
	}
	/**
	 * For each reference object name, loads only the records that have a reservation row in this
	 * project. Each reservation not yet initialized on such a record is passed to every manager
	 * registered for its object name. Returns the reservations left modified, each at most once.
	 */
	protected ArrayList<MXReservation> initializeReservations(UserInfo userInfo, MboRemote project, ReservationData reservationData) 
	      throws MXException, RemoteException {
		HashMap<String, TreeSet<String>> objectNames = reservationData.getObjectNames();
		MXServer mxServer = getMXServer();
		MaximoDD dd = getMaximoDD();
		SKDDD skdDD = SKDDD.getSKDDD();
		HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName("SKDRESERVATION");
		ArrayList<MXReservation> modifiedReservations = new ArrayList<MXReservation>();
		
		Iterator objNameIterator = objectNames.keySet().iterator();
		while (objNameIterator.hasNext()) {
			String objectName = (String)objNameIterator.next();
			
			// Managers are registered under the object name, not the reference object name.
			SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
			
			TreeSet<String> refObjectNameSet = (TreeSet<String>)objectNames.get(objectName);
			
			Iterator<String> refObjIterator = refObjectNameSet.iterator();
			while (refObjIterator.hasNext()) {
				String refObjName = (String)refObjIterator.next();

				MboSetRemote objectSet = mxServer.getMboSet(refObjName, project.getUserInfo());
				String uniqueIdName = dd.getMboSetInfo(refObjName).getUniqueIDName();
				StringBuffer whereBuf = new StringBuffer();
				whereBuf.append(uniqueIdName);
				// Restricts the set to records whose unique id appears as objectid in a
				// reservation row of this project for the same reference object name.
				whereBuf.append(" in (select objectid from skdreservation where skdprojectid = ");
				whereBuf.append(project.getUniqueIDValue());
				whereBuf.append(" and refobjname = '");
				whereBuf.append(refObjName);
				whereBuf.append("')");
				objectSet.setWhere(whereBuf.toString());
				objectSet.setFlag(39L, true);
				
				HashMap<Long, ArrayList<MXReservation>> reservationsByObjectId = 
					reservationData.getReservations(refObjName);
				
				// getMbo returns null past the last record, which is the only exit from this loop.
				for (int i = 0;true; i++) {
					MboRemote object = objectSet.getMbo(i);
					
					if (object != null) {
						// Boxed to Long so the lookup matches the Long keys taken from _OBJECTID.
						Long objectId = new Long(object.getUniqueIDValue());
						ArrayList<MXReservation> resList = reservationsByObjectId.get(objectId);
						if (resList != null) {
							for (int k = 0; k < resList.size(); k++) {
								MXReservation reservation = (MXReservation)resList.get(k);
								if (reservation != null) {
									
									// _INITIALIZED must be present on every reservation; unboxing
									// a missing value throws.
									Boolean reservationInitialized = 
											(Boolean)reservation.getProperty("_INITIALIZED");
									
									//if the reservation is not already initialized, we want to 
									//initialize it.
									if (! reservationInitialized.booleanValue()) {
										Iterator<SKDObjectManagerInfo> objMgrInfoIterator = 
											skdObjectInfo.getObjectManagerInfoIterator();
										
										//iterate through and process the reservation with each 
										//of the business logic classes that are registered 
										//with the object type.
										while (objMgrInfoIterator.hasNext()) {
											SKDObjectManagerInfo objectManagerInfo = 
												objMgrInfoIterator.next();
											
											Object dmgr = getDataManagerInstance(objectManagerInfo);
											// Managers for which no instance can be obtained are
											// skipped.
											if (dmgr == null) continue;
											
											if (!(dmgr instanceof ReservationDataManager)) {
												Object[] params = {dmgr.getClass().getName()};
												if (BidiUtils.isBidiEnabled())
													params[0] = BidiUtils.buildAndPush("", "", (String)params[0], userInfo.getLangCode());
												throw new SchedulerException("invalidclass", params);
											}

		  									ReservationDataManager rdmgr = (ReservationDataManager)dmgr;
		  									// Each manager gets a new context for each
		  									// reservation.
		  									DataManagerContext context = createDataManagerContext(userInfo, 
		  											project, objectName);
		  									rdmgr.setDataManagerContext(context);
		  									
		  									rdmgr.initializeReservation(reservation, refObjName, 
		  											object);
		  								}
										
										if (reservation.isModified()) {
		  									modifiedReservations.add(reservation);
										}
		  							}
			 					}
		  					}
						}
					} else break;
				}

			}
		}
		
		return modifiedReservations;
	}

	public void saveInitializedReservationChanges(UserInfo userInfo, MboRemote project, 
			ArrayList<MXReservation> modifiedReservations) throws MXException, RemoteException {
		
		// An empty list returns before the project-wide update below, so the project's rows keep
		// initialized = 0 and initialization runs again on the next load.
		if (modifiedReservations.size() <= 0) return;
		
		SKDDD skdDD = SKDDD.getSKDDD();
		MXServer mxServer = getMXServer();
		MaximoDD maximoDD = getMaximoDD();
		Connection connection = null;
		DBManager dbManager = mxServer.getDBManager();
		connection = dbManager.getConnection(userInfo.getConnectionKey());
		PreparedStatement pStmt = null;
      	PreparedStatement pStmt1 = null;
		
		try {
			Iterator modifiedReservationIterator = modifiedReservations.iterator();
			while (modifiedReservationIterator.hasNext()) {
				MXReservation reservation = (MXReservation)modifiedReservationIterator.next();
								
				ArrayList<String> modifiedPersistentAttributes = new ArrayList<String>();
				String objectName = (String)reservation.getProperty("_OBJECTNAME");
				
				Iterator modifiedPropIterator = reservation.getModifiedProperties();
				while (modifiedPropIterator.hasNext()) {
					String propertyName = (String)modifiedPropIterator.next();
					
					// If property is persisted, add attribute to update
					
					SKDPropertyInfo propertyInfo = 
						skdDD.getPropertyInfo("SKDRESERVATION", objectName, 
								propertyName);
					// Properties not known to the dictionary, not persistent, lacking an SKD
					// attribute name, or naming a column absent from SKDRESERVATION are not
					// written.
					if (propertyInfo == null) {
						continue;
					}

					if (propertyInfo.isPersistent()) {
						
						String skdAttributeName = propertyInfo.getSKDAttrName();
						if (skdAttributeName == null || skdAttributeName.equals("")){
							continue;
						}
						
						MboSetInfo mboSetInfo = maximoDD.getMboSetInfo("SKDRESERVATION");
						MboValueInfo mboValueInfo = mboSetInfo.getMboValueInfo(skdAttributeName);
						if (mboValueInfo == null) {
							continue;
						}
					
						modifiedPersistentAttributes.add(skdAttributeName);
					}
					
				}
				
				// A reservation with no persisted change gets no row update of its own; only the
				// project-wide update below marks it initialized.
				if (modifiedPersistentAttributes.size() <= 0) {
					continue;
				}
				
				// construct update statement for the modified persistent attributes
				StringBuffer updateSqlBuf = new StringBuffer();
				// Bind order must follow this text: attribute values in list order, then project
				// id, object name and object id. With attributes A and B, A and B bind at 1 and 2,
				// the project id at 3, the object name at 4 and the object id at 5.
				updateSqlBuf.append("update skdreservation set modified = 1, initialized = 1, ");
				for (int i=0; i< modifiedPersistentAttributes.size(); i++) {
					
					if (i > 0) {
						updateSqlBuf.append(", ");
					}
					
					String attrName = (String)modifiedPersistentAttributes.get(i);
					updateSqlBuf.append(attrName);
					updateSqlBuf.append(" = ? ");
				}
				
				// Rows are matched on project, _OBJECTNAME and _OBJECTID.
				updateSqlBuf.append(" where skdprojectid = ? and objectname = ? and objectid = ? ");
				
				MXLogger sqlLogger = getSqlLogger();
		      	if (sqlLogger.isInfoEnabled()) {
		      		sqlLogger.info(updateSqlBuf.toString());
		      	}
		      	pStmt = connection.prepareStatement(updateSqlBuf.toString());
		      	
		      	int pStmtIndex = 1;
		      	for (int i=0; i< modifiedPersistentAttributes.size(); i++) {
					String attrName = (String)modifiedPersistentAttributes.get(i);
					Object propValue = reservation.getProperty(attrName);
					if (sqlLogger.isInfoEnabled()) {
						sqlLogger.info("Bind value for " + attrName + ": " + propValue);
	      			}
					pStmt.setObject(pStmtIndex, propValue);
					pStmtIndex ++;
				}
		      	
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info("Bind value for skdprojectid:" + project.getUniqueIDValue());
      			}
				pStmt.setLong(pStmtIndex++, project.getUniqueIDValue());
				
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info("Bind value for objectname:" + reservation.getProperty("_OBJECTNAME"));
      			}
				pStmt.setString(pStmtIndex++, (String)reservation.getProperty("_OBJECTNAME"));
				
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info("Bind value for objectid:" + reservation.getProperty("_OBJECTID"));
      			}
				pStmt.setLong(pStmtIndex++, (Long)reservation.getProperty("_OBJECTID"));
				
				pStmt.executeUpdate();
				pStmt.close();
				// Nulled after closing so the error path does not close it a second time.
				pStmt = null;
			}
			
			// Runs after the per-row updates and marks every reservation of the project as
			// initialized, including those that had no persisted change or were skipped above.
			StringBuffer updateSqlBuf = new StringBuffer();
			updateSqlBuf.append("update skdreservation set initialized = 1 ");
			updateSqlBuf.append(" where skdprojectid = ? ");

			pStmt1 = connection.prepareStatement(updateSqlBuf.toString());

			int pStmtIndex = 1;
			MXLogger sqlLogger = getSqlLogger();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info("Bind value for skdprojectid:" + project.getUniqueIDValue());
			}
			pStmt1.setLong(pStmtIndex++, project.getUniqueIDValue());

			pStmt1.executeUpdate();
			pStmt1.close();
			pStmt1 = null;
		} catch (Exception ex) {
      		// free statement
      		try {
      			if (pStmt != null) pStmt.close();
      		} catch (Exception ex1) {}
      		
      	  	try {
      			if (pStmt1 != null) pStmt1.close();
      	  	} catch (Exception ex1) {}

      
			// Any failure is logged and rethrown as "failedtosaveinitreservations" carrying the
			// project name.
			Object[] params = {project.getString("name")};
			if (BidiUtils.isBidiEnabled())
				params[0] = BidiUtils.buildAndPush(project.getThisMboSet().getMboSetInfo(), "name",(String)params[0],project.getUserInfo().getLangCode());
			if (getServiceLogger().isErrorEnabled()) {
				getServiceLogger().error(ex);
			}
			throw new SchedulerException("failedtosaveinitreservations", params, ex);
		} finally {
			
			// The connection is released by key on success and on failure.
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}
	
	/**
	 * Creates a ReservationData object, which contains MXReservation objects for all of
	 * the activities defined on the project.
	 * 
	 * @param userInfo
	 * @param model
	 * @param project
	 * @param activityData
	 * @param resourceData
	 * @return
	 * @throws MXException
	 * @throws RemoteException
	 */
	protected ReservationData loadReservations(UserInfo userInfo, MXGanttModel model, 
			MboRemote project,ActivityData activityData, ResourceData resourceData) 
			throws MXException, RemoteException {
		
		HashMap<String, MXActivity> activityMap = activityData.getActivityMap();
		HashMap<String, MXResource> resourceMap = resourceData.getResourceMap();
		
		ReservationData reservationData = createReservationDataFromDB(userInfo, model, project, 
				activityMap, resourceMap);
		
		// Reservations are initialized first, then saved, and only when some reservation is not
		// yet initialized.
		boolean initializationNeeded = reservationData.isInitializationNeeded();
		
		//initialize uninitialized reservations and save the changes
		if (initializationNeeded) {
			
			ArrayList<MXReservation> modifiedReservations = initializeReservations(userInfo, 
					project, reservationData);
			
			saveInitializedReservationChanges(userInfo, project, 
					modifiedReservations);

		}
		
		return reservationData;
	}	
	
	/**
	 * Creates a ConstraintData object, which contains MXConstraint objects for all
	 * of the constraints defined on the project.
	 * 
	 * @param userInfo
	 * @param model
	 * @param project
	 * @return
	 * @throws MXException
	 * @throws RemoteException
	 */
	protected ConstraintData createConstraintDataFromDB(UserInfo userInfo, MXGanttModel model, 
			MboRemote project, HashMap<String, MXActivity> activityMap) 
			throws MXException, RemoteException {
	
		// Reads the project's constraints not flagged as deleted, adds each to the model and to
		// the returned list in the same order, and flags initialization as needed if any row is
		// uninitialized.
		HashMap<String, TreeSet<String>> objectNames = new HashMap<String, TreeSet<String>>();
		ArrayList<MXConstraint> constraintList = new ArrayList<MXConstraint>();
		MXConstraintFactory constraintFactory = getNewMXConstraintFactoryInstance();
		
		MboSetRemote constraintSet = project.getMboSet("SKDCONSTRAINT");
		constraintSet.setWhere("(deleted is null or deleted = 0)");
		constraintSet.setFlag(39L, true);
	
		boolean initializationNeeded = false;
		MXConstraint generalConstraint = null;
		for (int j = 0;true; j++) {
			MboRemote constraint = constraintSet.getMbo(j);
			if (constraint != null) {
				String fromActivityId = constraint.getString("FROMACTIVITYID");
				String toActivityId = constraint.getString("TOACTIVITYID");
				String type = constraint.getString("TYPE");
				String objectName = constraint.getString("OBJECTNAME");
				String refObjectName = constraint.getString("REFOBJNAME");
				Long objectId = constraint.getLong("OBJECTID");
				boolean constraintInitialized = constraint.getBoolean("INITIALIZED");
				
				TreeSet<String> refObjectNames = objectNames.get(objectName);
				if (refObjectNames == null) {
					refObjectNames = new TreeSet<String>();
					objectNames.put(objectName, refObjectNames);
				}
				
				refObjectNames.add(refObjectName);
				
				// A single uninitialized constraint is enough to request initialization.
				if (!constraintInitialized) {
					initializationNeeded = true;
				}
				
	      		// An id with no matching activity yields null here.
	      		MXActivity fromActivity = activityMap.get(fromActivityId);
	      		MXActivity toActivity = activityMap.get(toActivityId);
	      		IlvConstraintType cType = null;
	      		// Type names match case-insensitively. Any other text leaves cType null, and the
	      		// stored text is still kept as _SAVEDCONSTRAINTTYPE.
	      		if (type.equalsIgnoreCase("END_END")) {
	      			cType = IlvConstraintType.END_END;
	      		} else if (type.equalsIgnoreCase("END_START")) {
	      			cType = IlvConstraintType.END_START;
	      		} else if (type.equalsIgnoreCase("START_END")) {
	      			cType = IlvConstraintType.START_END;
	      		} else if (type.equalsIgnoreCase("START_START")) {
	      			cType = IlvConstraintType.START_START;
	      		}
	      		generalConstraint = constraintFactory.createConstraint(fromActivity, toActivity, cType);
	      		generalConstraint.setProperty("_OBJECTNAME", objectName);
	      		generalConstraint.setProperty("_REFOBJECTNAME", refObjectName);
	      		generalConstraint.setProperty("_SAVEDCONSTRAINTTYPE", type);
	      		// _OBJECTID is set only when the column has a value, so later readers must allow
	      		// it to be absent.
	      		if (!constraint.isNull("OBJECTID")) {
	      			generalConstraint.setProperty("_OBJECTID", objectId);
	      		}
	      		// _INITIALIZED is always set, so readers can unbox it.
	      		generalConstraint.setProperty("_INITIALIZED", new Boolean(constraintInitialized));
	      		
	      		SKDDD skdDD = SKDDD.getSKDDD();
	      		MaximoDD maximoDD = getMaximoDD();
	      		// copy persistent property values from the constraint record
	      		HashMap<String, SKDPropertyInfo> propertyInfoMap = 
	      			skdDD.getPropertyInfoMap("SKDCONSTRAINT", objectName);
	      		Iterator<String> propertyIterator = propertyInfoMap.keySet().iterator();
	      		while (propertyIterator.hasNext()) {
	      			String propertyName = propertyIterator.next();
	      			
	      			SKDPropertyInfo propertyInfo = (SKDPropertyInfo)propertyInfoMap.get(propertyName);
	      			// Uses the same skip rules as the reservation save: no SKD attribute name, or
	      			// no such column on SKDCONSTRAINT.
	      			if (propertyInfo.isPersistent()) {
	      				String skdAttributeName = propertyInfo.getSKDAttrName();
	      				if (skdAttributeName == null || skdAttributeName.equals("")) {
	      					continue;
	      				}
						
						MboSetInfo mboSetInfo = maximoDD.getMboSetInfo("SKDCONSTRAINT");
						MboValueInfo mboValueInfo = mboSetInfo.getMboValueInfo(skdAttributeName);
						if (mboValueInfo == null) {
							continue;
						}
						
	      				String propVal = constraint.getString(propertyInfo.getSKDAttrName());
	      				if (BidiUtils.isBidiEnabled()) {
	   						int type1 = mboValueInfo.getTypeAsInt();
	   						// apply bidi attributes to character typed values
	   						switch (type1) {
	   							case 0:
	   							case 1:
	   							case 2:
	   							case 3:
	   							case 4:
	   							case 5:
	   							case 13:
	   							case 14:
	   								propVal = BidiUtils.applyBidiAttributes("SKDCONSTRAINT",propertyInfo.getSKDAttrName(),propVal,project.getUserInfo().getLangCode());
	   								break;
	   							default:
	   								break;
	   						}
	   					}
	      				generalConstraint.setProperty(propertyName, propVal);
		      			// Reuses the value holder that setProperty may have created; otherwise a
		      			// new one is made. Either way it is filled from the record and stored
		      			// again.
		      			SKDPropertyValue skdPropValue = (SKDPropertyValue)generalConstraint.getValueHash().get(propertyName);
		      			
		      			if (skdPropValue == null) {
		      				skdPropValue = new SKDPropertyValue();
		      			}
	      				populateSKDPropValue(skdPropValue, propertyName, mboValueInfo.getTypeAsInt(), constraint, propertyInfo.getSKDAttrName());
	  	   				generalConstraint.getValueHash().put(propertyName, skdPropValue);
	      			}
	      		}
	      		
				model.addConstraint(generalConstraint);
				constraintList.add(generalConstraint);
			} else break;
		}
		
		ConstraintData constraintData = new ConstraintData();
		constraintData.setObjectNames(objectNames);
		constraintData.setConstraintList(constraintList);
		constraintData.setInitializationNeeded(initializationNeeded);
		
		return constraintData;
	}	
	
	/**
	 * Kept separate so a subclass can supply its own constraint factory.
	 */
	protected MXConstraintFactory getNewMXConstraintFactoryInstance() {
		return new MXConstraint.Factory();
	}
}
