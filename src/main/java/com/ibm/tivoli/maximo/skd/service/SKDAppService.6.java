package com.ibm.tivoli.maximo.skd.service;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXConstraint;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXReservationFactory;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.model.SKDPropertyValue;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeSet;
import psdi.mbo.MaximoDD;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXException;

// This class defines those methods used to interact with the scheduler.
@SuppressWarnings("serial")
public class SKDAppService extends AppService implements SKDAppServiceRemote  {
	/** 
	 * This method scans all of the reservations for the specified project,
	 * loads the non-persistent properties from the referenced objects and
	 * calls the data managers registered to load those reservations. The
	 * authorized application links are registered for each reservation
	 * through appDescMap. Reservations that weren't authorized during the
	 * scan are removed from the model afterwards.
	 * 
	 * @param userInfo - the connected Maximo user.
	 * @param model - the application model required by the scheduler.
	 * @param project - MBO representing the project to access.
	 * @param reservationData - the reservation data stored so far.
	 * @param appDescMap - mapping between application descriptions and authorized
	 * 		application links.
	 *  @throws MXException
	 *  @throws RemoteException
	 */	
	protected void scanReservations(UserInfo userInfo, MXGanttModel model, MboRemote project,
		                            ReservationData reservationData, 
		                            HashMap<String, String> appDescMap) throws MXException, RemoteException {
		// Get the list of objects to process, as well as their reference objects.
		HashMap<String, TreeSet<String>> objectNames = reservationData.getObjectNames();
		// Obtain the MXServer object for use by the application.
		MXServer mxServer = getMXServer();
		// Get a reference to the MaximoDD manager for use in checking the 
		// existence of attributes, etc.
		MaximoDD dd = getMaximoDD();
		// Get a reference to the SKDDD manager for use in determining the mapping
		// for the attributes.
		SKDDD skdDD = SKDDD.getSKDDD();		
		// Obtain the SKDObjectInfo for each of the reservation objects defined.
		HashMap<String, SKDObjectInfo> objInfoMap = 
				         skdDD.getObjectInfoMapBySKDObjectName("SKDRESERVATION");
		// Obtain the property map for the defined object.
		HashMap<String, LinkedHashMap<String, SKDPropertyInfo>> propInfoMapByObjectName = 
			                skdDD.getPropertyInfoMapBySKDObjectName("SKDRESERVATION");
		// Iterate through each of the objects to see if there are any objects for 
		// the object that are reserved.
		Iterator objNameIterator = objectNames.keySet().iterator();
		// Map used to keep track of the authorized application links registered
		// for the reservations.
		HashMap<String, String> authAppList = new HashMap<String, String>();
		
		while (objNameIterator.hasNext()) {
			// Get a set of all of the objects for this particular object type (e.g., workorder).
			String objectName = (String) objNameIterator.next();
			// Get all of the reference objects associated with this base object.
			TreeSet<String> refObjectNameSet = objectNames.get(objectName);
			// Now iterate through each of the subclasses of this object.
			Iterator<String> refObjIterator = refObjectNameSet.iterator();
			
			while (refObjIterator.hasNext()) {
				// Obtain the Maximo object that serves as a key.
				String refObjName = refObjIterator.next();
				// Get the MboSetRemote for the specific object type (e.g., WORKORDER)
				MboSetRemote objectSet = mxServer.getMboSet(refObjName, project.getUserInfo());
				// Obtain the MboSetInfo definition for this object from the DD information.
				// Extract the name of the unique identifier and build a where clause
				// that grabs all reserved objects for this schedule.
				String uniqueIdName = dd.getMboSetInfo(refObjName).getUniqueIDName();
				// The clause selects only rows of this object type whose unique id appears as an
				// objectid in skdreservation for this project and reference object name. For
				// example, with unique id WORKORDERID, project id 42 and WORKORDER it reads
				// "WORKORDERID in (select objectid from skdreservation where skdprojectid = 42 and
				// refobjname = 'WORKORDER')". The set is opened with the project's user info, so
				// an object this user may not see does not come back. Its reservations never get
				// _AUTHORIZED and are dropped at the end of the scan.
				StringBuffer whereBuf = new StringBuffer();
				whereBuf.append(uniqueIdName);
				whereBuf.append(" in (select objectid from ");
				whereBuf.append("skdreservation");
				whereBuf.append(" where skdprojectid = ");
				whereBuf.append(project.getUniqueIDValue());
				whereBuf.append(" and refobjname = '");
				whereBuf.append(refObjName);
				whereBuf.append("')");
				// Now that we have the where clause, set it up to retrieve
				// the objects.
				objectSet.setWhere(whereBuf.toString());
				objectSet.setFlag(39, true);
				// Obtain the object information holding the data managers for this object.
				SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
				// Obtain the map of properties defined for this object.
				LinkedHashMap<String, SKDPropertyInfo> propInfoMap = null;
				// Obtain the set of property information object related to this
				// reservation object.
				if (propInfoMapByObjectName != null) {
					// Get the set of properties that have been defined.
					propInfoMap = propInfoMapByObjectName.get(refObjName);
				}
				// Grab the set of reservations for this particular reference
				// object type.
				HashMap<Long, ArrayList<MXReservation>> reservationsByObjectId =
					                                 reservationData.getReservations(refObjName);
				// Now that we have the objects we're interested in, iterate through
				// each of these and build the actual reservation data itself.				
				int i = 0;
				MboRemote object;
				
				while ((object = objectSet.getMbo(i++)) != null) {
					// Obtain the object KEY value for this object.
					Long objectId = new Long(object.getUniqueIDValue());
					// See if a list of reservations already exists for this object.
					ArrayList<MXReservation> resList = 
							      reservationsByObjectId.get(objectId);

					// If there are reservations for this object, then process them.
					if (resList != null) {
						// Iterate through each reservation to update it.
						for (int k = 0; k < resList.size(); k++) {
							// Get the reservation for this object.
							MXReservation reservation = resList.get(k);
							// Go process the reservation.
							if (reservation != null) {
								// The object was returned for this user, so mark the
								// reservation as authorized.
								reservation.setProperty("_AUTHORIZED", Boolean.TRUE);
								// If there are any additional properties that have been defined,
								// then load the properties from the object.
								if (propInfoMap != null) {
									// Obtain the iterator for all of the defined properties.
									Iterator propInfoIterator = propInfoMap.values().iterator();
									// Get each of the properties and populate the reservation with its data
									while (propInfoIterator.hasNext()) {
										// Get the property information for the attribute.
										SKDPropertyInfo propertyInfo =
											(SKDPropertyInfo) propInfoIterator.next();
										// Only process non-persistent properties at this point.
										if (propertyInfo.isPersistent() == false) {											
											// Retrieve the value of this property from the object.
											String propValue = object.getString(propertyInfo.getAttrName());
											// See if there is an MboValueInfo reference for this attribute.
											MboValueInfo mvi = object.getThisMboSet().getMboSetInfo().getMboValueInfo(propertyInfo.getAttrName());
											// Determine the attribute type; it stays 0 if there is no definition.
											int type = 0;
											
											// When the attribute has no definition, type stays 0.
											// Type 0 is among the codes that get BiDi processing,
											// so such values are still transformed when BiDi is
											// on. The same type is passed to populateSKDPropValue.
											if (mvi != null)	
												type = mvi.getTypeAsInt();
											
											// Only the listed type codes are BiDi-processed; all
											// other types keep the raw string. The transform uses
											// the object's name and the project user's language
											// code.
											if (BidiUtils.isBidiEnabled()) {
												// If the information returned needs to be processed as BiDi, then do the appropriate step.
												switch (type) {
													case 0:
													case 1:
													case 2:
													case 3:
													case 4:
													case 5:
													case 13:
													case 14:
														// Get the value associated with this property, taking into account BiDi processing.
														propValue = BidiUtils.applyBidiAttributes(object.getName(), 
																								  propertyInfo.getAttrName(),
																								  propValue, 
																								  project.getUserInfo().getLangCode());
														break;
												}
											}
					
											// Now assign the attribute to this reservation.
											reservation.setProperty(propertyInfo.getPropertyName(), propValue);
											// Grab the value of the attribute and add it to the value map.
											SKDPropertyValue skdPropValue = (SKDPropertyValue) reservation.getValueHash().get(propertyInfo.getPropertyName());
											// If no prop value was present, create one.
											if (skdPropValue == null) {
												// An existing value object is updated in place so a
												// repeated scan refreshes it. A new one only becomes
												// visible once it is put back into the value hash
												// below.
												skdPropValue = new SKDPropertyValue();
											}
					
											// Now populate this property with the appropriate data.
											populateSKDPropValue(skdPropValue, 
																 propertyInfo.getPropertyName(),
																 type,
																 object, 
																 propertyInfo.getAttrName());
											// Associate this property object with the
											// reservation.
											reservation.getValueHash().put(propertyInfo.getPropertyName(), 
																		   skdPropValue);
										}
									}
								}
								// Obtain the iterator for the object managers associated with this
								// object and process each of them in the order they were defined.
								Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
					
								// Managers run in the order they were defined. Each one sees the
								// reservation after the non-persistent properties were set and
								// after the managers before it have run.
								while (objMgrInfoIterator.hasNext()) {
									// Get the MXObjectManager for this object.
									SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();
									// Obtain the data manager instance for this manager.
									Object dmgr = getDataManagerInstance(objectManagerInfo);
					
									// A configured manager of the wrong type aborts the whole scan
									// with "invalidclass", and reservations marked so far are not
									// cleaned up. A null instance is not an error: the cast below
									// yields null and the manager is skipped.
									if ((dmgr != null) && (dmgr instanceof ReservationDataManager == false)) {
										Object [] params = { dmgr.getClass().getName()};
					
										if (BidiUtils.isBidiEnabled()) {
											// Apply BiDi formatting to the class name.
											params[0] = BidiUtils.buildAndPush("", "", (String) params[0], userInfo.getLangCode());
										}
					
										throw new SchedulerException("invalidclass", params);
									}
					
									// Now that we have the data manager, run the processing for this object.
									ReservationDataManager rdmgr = (ReservationDataManager) dmgr;
					
									if (rdmgr != null) {
										// Create the datamanager context object in order to pass it to 
										// the object reference.
										DataManagerContext context = createDataManagerContext(userInfo, project, refObjName);
										// Set the attributes for the data context and have the object load what's needed.
										rdmgr.setDataManagerContext(context);
										// Now process the reservation.
										rdmgr.loadReservation(reservation, refObjName, object);	
									}
								}
								// Register the authorized application links for this reservation.
								setAuthourizeApplinkAppList(reservation, userInfo, appDescMap, authAppList);
							}
						}
					}
				}
			}
		}
		
		// Now remove any reservation that wasn't authorized during the scan.
		removeUnauthorizedReservations(model);		
	}
	
	/**
	 * This method scans the reservations associated with the schedule and 
	 * removes those that weren't marked as authorized.
	 * 
	 * @param model - application model required by the scheduler.
	 */
	protected void removeUnauthorizedReservations(MXGanttModel model) {
		// List to hold those reservations that are not to be
		// used.
		ArrayList<MXReservation> unauthorizedReservations = new ArrayList<MXReservation>();
		// Obtain the reservation iterator for this object.
		Iterator reservationIterator = model.reservationIterator();
		// Now iterate through all of the reservations in the model.
		while (reservationIterator.hasNext()) {
			// Get the reservation reference for this reservation.
			MXReservation reservation = (MXReservation) reservationIterator.next();
			// Obtain the authorized property flag to determine if this reservation
			// should be cleared or not
			Object propertyValue = reservation.getProperty("_AUTHORIZED");
			// If there's no property value defined, the reservation wasn't
			// authorized, so fail it.
			if (propertyValue == null) {
				// A missing flag means the scan never reached this reservation: its object was not
				// returned for this user, or it was not in the reservation data.
				unauthorizedReservations.add(reservation); 
			}
			else {
				// The flag is only ever set to Boolean.TRUE by the scan. A value of another type
				// would fail this cast.
				Boolean allowed = (Boolean) propertyValue;
				// The AUTHORIZED flag wasn't set, which means that the reservation should be removed.
				if (allowed.booleanValue() == false) {
					unauthorizedReservations.add(reservation);
				}
			}
		}
		// Now remove the reservations that were collected.
		
		Iterator<MXReservation> unauthReservationIterator = unauthorizedReservations.iterator();
		// Removal is done in a second pass so the model is not changed while its reservation
		// iterator is open.
		while (unauthReservationIterator.hasNext()) {
			// Get the reservation to be unregistered.
			MXReservation reservation = unauthReservationIterator.next();
			// Now remove all information related to the reservation from the model.
			model.removeReservation(reservation);				
		}	
	}
	
	/**
	 * This method scans all of the constraints for the specified project,
	 * loads the non-persistent properties from the referenced objects and
	 * calls the data managers registered to load those constraints, including
	 * the new constraints that have no object yet. The authorized application
	 * links are registered for each constraint through appDescMap. Constraints
	 * that weren't authorized during the scan are removed from the model
	 * afterwards.
	 * 
	 * @param userInfo - the connected Maximo user.
	 * @param model - the application model required by the scheduler.
	 * @param project - MBO representing the project to access.
	 * @param constraintData - the constraint data stored so far.
	 * @param appDescMap - mapping between application descriptions and authorized
	 * 		application links.
	 * @throws MXException
	 * @throws RemoteException
	 */
	protected void scanConstraints(UserInfo userInfo, MXGanttModel model, MboRemote project,
                                   ConstraintData constraintData,
                                   HashMap<String, String> appDescMap) throws MXException, RemoteException {
		// Get the list of objects to process, as well as their reference objects.
		HashMap<String, TreeSet<String>> objectNames = constraintData.getObjectNames();
		// Obtain the MXServer object for use by the application.
		MXServer mxServer = getMXServer();
		// Get a reference to the MaximoDD manager for use in checking the 
		// existence of attributes, etc.
		MaximoDD dd = getMaximoDD();
		// Get a reference to the SKDDD manager for use in determining the mapping
		// for the attributes.
		SKDDD skdDD = SKDDD.getSKDDD();		
		// Obtain the SKDObjectInfo for each of the constraint objects defined.
		HashMap<String, SKDObjectInfo> objInfoMap = 
			skdDD.getObjectInfoMapBySKDObjectName("SKDCONSTRAINT");
		// Obtain the property map for the defined object.
		HashMap<String, LinkedHashMap<String, SKDPropertyInfo>> propInfoMapByObjectName = 
			                            skdDD.getPropertyInfoMapBySKDObjectName("SKDCONSTRAINT");
		// Iterate through each of the objects to see if there are any objects for 
		// the object that are constrained.
		Iterator objNameIterator = objectNames.keySet().iterator();
		// Map used to keep track of the authorized application links registered
		// for the constraints.
		HashMap<String, String> authAppList = new HashMap<String, String>();
		
		while (objNameIterator.hasNext()) {
			// Get a set of all of the objects for this particular object type (e.g., workorder).
			String objectName = (String) objNameIterator.next();
			// Get all of the reference objects associated with this base object.
			TreeSet<String> refObjectNameSet = objectNames.get(objectName);
			// Now iterate through each of the subclasses of this object.
			Iterator<String> refObjIterator = refObjectNameSet.iterator();
			
			while (refObjIterator.hasNext()) {
				// Obtain the Maximo object that serves as a key.
				String refObjName = refObjIterator.next();
				// Get the MboSetRemote for the specific object type (e.g., WORKORDER)
				MboSetRemote objectSet = mxServer.getMboSet(refObjName, project.getUserInfo());
				// Obtain the MboSetInfo definition for this object from the DD information.
				// Extract the name of the unique identifier and build a where clause
				// that grabs all constraint objects for this schedule.
				String uniqueIdName = dd.getMboSetInfo(refObjName).getUniqueIDName();
				// Same shape of clause as for reservations, but against skdconstraint. Objects the
				// project's user cannot see are not returned, so their constraints stay unmarked
				// and are removed by removeUnauthorizedConstraints.
				StringBuffer whereBuf = new StringBuffer();
				whereBuf.append(uniqueIdName);
				whereBuf.append(" in (select objectid from ");
				whereBuf.append("skdconstraint");
				whereBuf.append(" where skdprojectid = ");
				whereBuf.append(project.getUniqueIDValue());
				whereBuf.append(" and refobjname = '");
				whereBuf.append(refObjName);
				whereBuf.append("')");
				// Now that we have the where clause, set it up to retrieve
				// the objects.
				objectSet.setWhere(whereBuf.toString());
				objectSet.setFlag(39, true);
				// Obtain the object information holding the data managers for this object.
				SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
				// Obtain the map of properties defined for this object.
				LinkedHashMap<String, SKDPropertyInfo> propInfoMap = null;
				// Obtain the set of property information object related to this
				// constraint object.
				if (propInfoMapByObjectName != null) {
					// Get the set of properties that have been defined.
					propInfoMap = propInfoMapByObjectName.get(refObjName);
				}
				// Grab the set of constraints for this particular reference
				// object type.
				HashMap<Long, MXConstraint> constraintsByObjectId =
					                                 constraintData.getConstraints(refObjName);
				// Now iterate through each of the objects and process the constraints.				
				int i = 0;
				MboRemote object;
				
				while ((object = objectSet.getMbo(i++)) != null) {
					// Obtain the object KEY value for this object.
					Long objectId = new Long(object.getUniqueIDValue());
					// See if a constraint already exists for this object.
					MXConstraint constraint = 
							      constraintsByObjectId.get(objectId);

					// If there is a constraint for this object, then process it.
					if (constraint != null) {
						// The object was returned for this user, so mark the
						// constraint as authorized.
						constraint.setProperty("_AUTHORIZED", Boolean.TRUE);
						// If there are any additional properties that have been defined,
						// then load the properties from the object.
						if (propInfoMap != null) {
							// Obtain the iterator for all of the defined properties.
							Iterator propInfoIterator = propInfoMap.values().iterator();
							// Get each of the properties and populate the constraint with its data
							while (propInfoIterator.hasNext()) {
								// Get the property information for the attribute.
								SKDPropertyInfo propertyInfo =
									        (SKDPropertyInfo) propInfoIterator.next();
								// Only process non-persistent properties at this point.
								if (propertyInfo.isPersistent() == false) {							
									
									// Retrieve the value of this property from the object.
									String propValue = object.getString(propertyInfo.getAttrName());
									// See if there is an MboValueInfo reference for this attribute.
									MboValueInfo mvi = object.getThisMboSet().getMboSetInfo().getMboValueInfo(propertyInfo.getAttrName());
									// Determine the attribute type; it stays 0 if there is no definition.
									int type = 0;
										
									// Type defaults to 0 with no definition, and 0 falls within
									// the BiDi-processed codes below.
									if (mvi != null)
										type = mvi.getTypeAsInt();
									
									if (BidiUtils.isBidiEnabled()) {
										// If the information returned needs to be processed as BiDi, then do the appropriate step.
										switch (type) {
											case 0:
											case 1:
											case 2:
											case 3:
											case 4:
											case 5:
											case 13:
											case 14:
												// Get the value associated with this property, taking into account BiDi processing.
												propValue = BidiUtils.applyBidiAttributes(object.getName(), 
																						  propertyInfo.getAttrName(),
																						  propValue, 
																						  project.getUserInfo().getLangCode());
												break;
										}
									}
		
									// Now assign the attribute to this constraint.
									constraint.setProperty(propertyInfo.getPropertyName(), propValue);
									// Grab the value of the attribute and add it to the value map.
									SKDPropertyValue skdPropValue = (SKDPropertyValue) constraint.getValueHash().get(propertyInfo.getPropertyName());
									// If no prop value was present, create one.
									if (skdPropValue == null) {
										// A new value object is not in the hash until the put
										// below. The put is harmless when the object already
										// existed.
										skdPropValue = new SKDPropertyValue();
									}
		
									// Now populate this property with the appropriate data.
									populateSKDPropValue(skdPropValue, 
																 propertyInfo.getPropertyName(),
																 type,
																 object, 
																 propertyInfo.getAttrName());
									// Associate this property object with the
									// constraint.
									constraint.getValueHash().put(propertyInfo.getPropertyName(), 
																		   skdPropValue);
								}
							}
						}
						// Obtain the iterator for the object managers associated with this
						// object and process each of them in the order they were defined.
						Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
		
						while (objMgrInfoIterator.hasNext()) {
							// Get the MXObjectManager for this object.
							SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();
							// Obtain the data manager instance for this manager.
							Object dmgr = getDataManagerInstance(objectManagerInfo);
			
							// A manager that is not a ConstraintDataManager aborts the whole scan.
							// A null instance passes through and is skipped by the null check
							// further down.
							if ((dmgr != null) && (dmgr instanceof ConstraintDataManager == false)) {
								Object [] params = { dmgr.getClass().getName()};
			
								if (BidiUtils.isBidiEnabled()) {
									// Apply BiDi formatting to the class name.
									params[0] = BidiUtils.buildAndPush("", "", (String) params[0], userInfo.getLangCode());
								}
			
								throw new SchedulerException("invalidclass", params);
							}
			
							// Now that we have the data manager, run the processing for this object.
							ConstraintDataManager cdmgr = (ConstraintDataManager) dmgr;
			
							if (cdmgr != null) {
								// Create the datamanager context object in order to pass it to 
								// the object reference.
								DataManagerContext context = createDataManagerContext(userInfo, project, refObjName);
								// Set the attributes for the data context and have the object load what's needed.
								cdmgr.setDataManagerContext(context);
								// Now process the constraint.
								cdmgr.loadConstraint(constraint, refObjName, object);	
							}
						}
						// Register the authorized application links for this constraint.
						setAuthourizeApplinkAppList(constraint, userInfo, appDescMap, authAppList);
					}	
				}
				
				// Now obtain all of the new constraints that were registered for this object type
				// and process those for initial load.
				ArrayList<MXConstraint> newConstraintList = constraintData.getNewConstraints(refObjName);
								
				// If there are no new constraints for this, then there is nothing to do.
				if (newConstraintList == null) {
					// This continue only skips the new-constraint step for this reference type.
					// The existing constraints above have already been processed.
					continue;
				}
				
				// There are new constraints to process. They are passed a null object
				// reference since there is no object for them.
				
				// Obtain the iterator for the object managers associated with this
				// object and process each of them in the order they were defined.
				Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
				
				// New constraints are loaded once per data manager, after all existing constraints
				// of this reference type are done. A manager must accept a null object in
				// loadConstraint. A single context per manager is shared by all new constraints,
				// unlike existing ones, which get a fresh context each.
				while (objMgrInfoIterator.hasNext()) {
					// Get the MXObjectManager for this object.
					SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();
					// Obtain the data manager instance for this manager.
					Object dmgr = getDataManagerInstance(objectManagerInfo);
		
					// Same type check as for existing constraints. It runs again here because the
					// new-constraint step fetches the manager instances a second time.
					if ((dmgr != null) && (dmgr instanceof ConstraintDataManager == false)) {
						Object [] params = { dmgr.getClass().getName()};
		
						if (BidiUtils.isBidiEnabled()) {
							// Apply BiDi formatting to the class name.
							params[0] = BidiUtils.buildAndPush("", "", (String) params[0], userInfo.getLangCode());
						}
		
						throw new SchedulerException("invalidclass", params);
					}
					
					// Now that we have the data manager, run the processing for this object.
					ConstraintDataManager cdmgr = (ConstraintDataManager) dmgr;
		
					if (cdmgr != null) {
						// Create the data context object in order to pass it to the object reference.
						DataManagerContext context = createDataManagerContext(userInfo, project, refObjName);
						// Set the attributes for the data context and have the object load what's needed.
						cdmgr.setDataManagerContext(context);
						// Loop through all of the new constraints and load them.
						Iterator<MXConstraint> newCIterator = newConstraintList.iterator();
						
						while (newCIterator.hasNext()) {
							// Get the next entry in the list for processing.
							MXConstraint newConstraint = newCIterator.next(); 
							// Load it without an object reference.
							cdmgr.loadConstraint(newConstraint, refObjName, null);
						}
					}
				}				
			}
		}
		// Now remove any constraint that wasn't authorized during the scan.
		removeUnauthorizedConstraints(model);
	}
	
	/**
	 * This method scans the constraints associated with the schedule and 
	 * removes those that have an object id but weren't marked as authorized.
	 * 
	 * @param model - application model required by the scheduler.
	 */
	protected void removeUnauthorizedConstraints(MXGanttModel model) {
		// List to hold those constraints that are not to be
		// used.
		ArrayList<MXConstraint> unauthorizedConstraints = new ArrayList<MXConstraint>();
		// Obtain the constraint iterator for this object.
		Iterator constraintIterator = model.constraintIterator();
		// Now iterate through all of the constraints in the model.
		while (constraintIterator.hasNext()) {
			// Get the constraint reference for this constraint.
			MXConstraint constraint = (MXConstraint) constraintIterator.next();
			// Obtain the object id property to determine if this object id is 
			// null. If it is, then don't process it.
			if (constraint.getProperty("_OBJECTID") == null) {
				// Constraints without an object id are the new ones. The scan only loads them and
				// never sets _AUTHORIZED on them, so they must be skipped here or every new
				// constraint would be removed.
				continue;
			}
			// Obtain the authorized property flag to determine if this constraint
			// should be cleared or not
			Object propertyValue = constraint.getProperty("_AUTHORIZED");
			// If there's no property value defined, the constraint wasn't
			// authorized, so fail it.
			if (propertyValue == null) {
				unauthorizedConstraints.add(constraint); 
			}
			else {
				Boolean allowed = (Boolean) propertyValue;
				// The AUTHORIZED flag wasn't set, which means that the constraint should 
				// be removed.
				if (allowed.booleanValue() == false) {
					unauthorizedConstraints.add(constraint);
				}
			}
		}
		// Now remove the constraints that were collected.
		
		Iterator<MXConstraint> unauthReservationIterator = unauthorizedConstraints.iterator();
		// Removal happens after the iteration ends so the model's constraint iterator is not
		// invalidated.
		while (unauthReservationIterator.hasNext()) {
			// Get the constraint to be unregistered.
			MXConstraint constraint = unauthReservationIterator.next();
			// Now remove all information related to the constraint from the model.
			model.removeConstraint(constraint);				
		}	
	}
	
	/**
	 * This method takes the unjoined node tree, removes the nodes that are not
	 * needed, then adds the remaining nodes to the resource hierarchy associated
	 * with the model under the resource of their data group.
	 * 
	 * @param unjoinedNodes - map of unjoined nodes by their ID.
	 * @param rootObject - the root object of the tree.
	 * @param dataGroupResourceMap - resources by data group name.
	 * @param model - application model required by the scheduler.
	 */
	protected void populateResourceNode(HashMap<String, MXHierarchyNode> unjoinedNodes, 
			                            Object rootObject, 
			                            HashMap<String, MXResource> dataGroupResourceMap, MXGanttModel model) {
		// Remove the nodes that don't need to be processed.
		removeUnnecessaryNodes(unjoinedNodes);
		
		// Create an iterator of the hash map so that we can process the nodes.
		Iterator keyIterator = unjoinedNodes.keySet().iterator();
		
		// Each node left after removeUnnecessaryNodes is treated as a subtree root and is attached
		// under its data group's resource.
		while (keyIterator.hasNext()) {
			// Grab the id attribute so we can grab the tree node.
			String id = (String) keyIterator.next();
			// Get the hierarchy node associated with the resource.
			MXHierarchyNode node = unjoinedNodes.get(id);
			// Grab the resource object from this node.
			Object object = node.getNodeElement().getElement();
						
			// Cast the object to a resource so we can grab its data group.
			MXResource generalResource = (MXResource) object;
			// Obtain the data group for this node and from this get the parent resource for
			// the tree.
			String dataGroupName = (String) generalResource.getProperty("_DATAGROUPNAME");
			// When the data group name is not in the map, the parent is null and is passed on as
			// is.
			MXResource dataGroupActivity = dataGroupResourceMap.get(dataGroupName);
			// Now go process the resource node. We have to do this recursively since
			// the children of this could also be nodes in the system.
			populateResourceNode(node, dataGroupActivity, model);
		}				
	}
	
	/**
	 * This helper method adds the resource of the node to the parent resource
	 * specified, then does the same recursively for the children of the node.
	 * 
	 * @param node - Hierarchy node containing the resource to be added.
	 * @param parentObject - The parent resource.
	 * @param model - Gantt model used to update the resource hierarchy.
	 */
	protected void populateResourceNode(MXHierarchyNode node, Object parentObject, MXGanttModel model) {
		// This is a resource node, so extract the object and call the method to
		// add it.
		Object object = node.getNodeElement().getElement();
		// Cast the object so we can add it to the model.
		MXResource generalResource = (MXResource) object;
		MXResource parentResource = (MXResource) parentObject;
		// The parent is added before its children, so each child's parent is already in the model
		// when it is added.
		model.addResource(generalResource, parentResource);
		// Now go process each of the children from this parent node.
		node.reverseChildOrder();
		int childCount = node.getChildCount();
		
		for (int i = 0; i < childCount; i++) {
			MXHierarchyNode childNode = node.getChild(i);
			// The recursion depth equals the depth of the hierarchy below this node.
			populateResourceNode(childNode, object, model);
		}
	}
	
	/**
	 * This method obtains all of the reservation information for this project from
	 * the database, adds the reservations to the model and builds the reservation
	 * data for use by later processes. Persistent properties are loaded from the
	 * reservation records.
	 *
	 * @param userInfo - the connected Maximo user.
	 * @param model - the application model required by the scheduler.
	 * @param project - MBO representing the project to access.
	 * @param activityMap - map of activities loaded for hierarchy building.
	 * @param resourceMap - map of resources loaded for hierarchy building.
	 * @return reservationData - the reservation data loaded so far.
	 */
	@SuppressWarnings({ "unchecked", "null" })
	protected ReservationData createReservationDataFromDB(UserInfo userInfo, MXGanttModel model, MboRemote project,
                                                          HashMap<String, MXActivity> activityMap,
                                                          HashMap<String, MXResource> resourceMap) throws MXException, RemoteException {
		// Hash map for all of the reservations that grouped by object name for the object type.
		HashMap<String, TreeSet<String>> objectNames = new HashMap<String, TreeSet<String>>();
		// List to hold all of the reservations after their creation
		ArrayList<MXReservation> reservationList = new ArrayList<MXReservation>();
		// Get a new instance of the reservation factory to create reservations.
		MXReservationFactory reservationFactory = getNewMXReservationFactoryInstance();
		// Get the MboSetRemote for the SKDRESERVATION object.	
		MboSetRemote reservationSet = project.getMboSet("SKDRESERVATION");
		// Retrieve all of the fields for the reservation set so we can grab the 
		// specific data properties we're interested in.
		reservationSet.setFlag(39, true);
		int i = 0;
		MboRemote reservation;
		// This is set if any reservation row is not yet initialized, and it never resets to false
		// within the loop.
		boolean initializationNeeded = false;
		MXReservation generalReservation = null;
		
		// getMbo returns null past the last row, which ends the loop. The index advances after
		// each fetch.
		while ((reservation = reservationSet.getMbo(i++)) != null) {
			// Grab the activity and resource for this reservation.
			String activityId = reservation.getString("SKDACTIVITYID");
			String resourceId = reservation.getString("SKDRESOURCEID");
			String objectName = reservation.getString("OBJECTNAME");		
			String refObjectName = reservation.getString("REFOBJNAME");	
	
			// OBJECTID is stored as a Long so it matches the keys used when the reservations are
			// scanned against their objects.
			Long objectId = new Long(reservation.getLong("OBJECTID"));
			boolean reservationInitialized = reservation.getBoolean("INITIALIZED");
	
			// Record the reference object name under the object name so we know
			// which reservations to load with which type.
			TreeSet<String> refObjectNames = objectNames.get(objectName);
			
			// A TreeSet keeps each object name's reference names unique and sorted, which fixes
			// the order in which the scan visits them.
			if (refObjectNames == null) {
				refObjectNames = new TreeSet<String>();
				objectNames.put(objectName, refObjectNames);
			}
			
			refObjectNames.add(refObjectName);
			
			if (reservationInitialized == false) {
				initializationNeeded = true;
			}
			
			// Grab the activity object referenced by this reservation.
			MXActivity activity = activityMap.get(activityId);				
			// Grab the resource object referenced by this reservation.
			MXResource resource = resourceMap.get(resourceId);
			// Create the reservation for this resource and activity.
			generalReservation = reservationFactory.createReservation(resource, activity);
			// Save the object name for later processing.
			generalReservation.setProperty("_OBJECTNAME", objectName);
			// Save the reference object name to use when storing the reservation information
			// back in the DB.
			generalReservation.setProperty("_REFOBJECTNAME", refObjectName);
			// Save the unique key ID value for the data and initialized flag for later
			// processing.
			generalReservation.setProperty("_OBJECTID", objectId); 
			generalReservation.setProperty("_INITIALIZED", new Boolean(reservationInitialized));
			// Obtain the list of additional properties and map them accordingly.
			SKDDD skdDD = SKDDD.getSKDDD();
			// Now grab a reference to MaximoDD in order to grab the metadata type for
			// the attribute in use.
			MaximoDD maximoDD = getMaximoDD();			
			// Now we can retrieve the property information.
			HashMap<String, SKDPropertyInfo> propertyInfoMap = skdDD.getPropertyInfoMap("SKDRESERVATION", objectName);
			// Iterate through the map and add all of the persistent properties to the object.
			Iterator<String> propertyIterator = propertyInfoMap.keySet().iterator();
				
			while (propertyIterator.hasNext()) {
				// Obtain the property name for this object.
				String propertyName = propertyIterator.next();
				// Now retrieve the property information for this property.
				SKDPropertyInfo propertyInfo = propertyInfoMap.get(propertyName);
				// If this is a persistent property, then we'll grab the information
				// for it from the reservation record.
				if (propertyInfo.isPersistent() == true) {
					// Persistent properties are read from the SKDRESERVATION row through the skd
					// attribute name, not from the referenced object.
					String skdAttributeName = propertyInfo.getSKDAttrName();
					// Skip the property if no skd attribute is defined for it.
					if ((skdAttributeName == null) || (skdAttributeName.equals(""))) {
						continue;
					}	
					
					// Verify that the skd attribute exists in the DD. If not, then
					// don't add it.
					MboSetInfo mboSetInfo = maximoDD.getMboSetInfo("SKDRESERVATION");
				
					// An attribute missing from the SKDRESERVATION definition is skipped silently
					// rather than failing the load.
					MboValueInfo mboValueInfo = mboSetInfo.getMboValueInfo(skdAttributeName);
				
					// If the attribute isn't in the DD, skip it and move on. 
					if (mboValueInfo == null) {
						continue;
					}
					
					// Grab the attributes from this MBO that the property name maps to.
					String propVal = reservation.getString(propertyInfo.getSKDAttrName());
					
					if (BidiUtils.isBidiEnabled()) {
						// If the information returned needs to be processed as BiDi, then do the appropriate step.
						switch (mboValueInfo.getTypeAsInt()) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 13:
							case 14:
								// Get the value associated with this property, taking into account BiDi processing.
								propVal = BidiUtils.applyBidiAttributes("SKDRESERVATION", 
																		propertyInfo.getSKDAttrName(),
																		propVal, 
																		project.getUserInfo().getLangCode());
								break;	
						}
					}
							
					generalReservation.setProperty(propertyName, propVal);
					// Grab the value of the attribute and add it to the value map.
					SKDPropertyValue skdPropValue = (SKDPropertyValue) generalReservation.getValueHash().get(propertyName);
					// If no prop value was present, create one.
					if (skdPropValue == null) {
						skdPropValue = new SKDPropertyValue();
					}
					
					// Now populate this property with the appropriate data.
					populateSKDPropValue(skdPropValue, 
										 propertyName,
										 mboValueInfo.getTypeAsInt(),
										 reservation, 
										 propertyInfo.getSKDAttrName());
					// Associate this property object with the
					// reservation.
					generalReservation.getValueHash().put(propertyName, 
							skdPropValue);
				}
			}
			// Now add the reservation to the model.
			model.addReservation(generalReservation);						
			// Add the reservation to the list of new reservations.
			reservationList.add(generalReservation);
		}	
						
		// Now create the reservation data.
		ReservationData reservationData = new ReservationData();		
		// Set the object names onto the object.
		reservationData.setObjectNames(objectNames);
		// Set the reservation list onto the object.
		reservationData.setReservationList(reservationList);
		// Set the flag indicating whether or not initialization is required.
		reservationData.setInitializationNeeded(initializationNeeded);
		
		// The returned data holds the object names, the reservation list and the initialization
		// flag.
		return reservationData;
	}
	
	// Helper method to obtain an instance of the reservation factory for object
	// creation.
	@SuppressWarnings("null")
	protected MXReservationFactory getNewMXReservationFactoryInstance() {
		// A new factory is created on every call, so factories are never shared between loads.
		return new MXReservation.Factory();
	}
}
