package com.ibm.tivoli.maximo.skd.service;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXConstraint;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.model.SKDPropertyValue;
import com.ibm.tivoli.maximo.skd.util.SKDActivityAdjust;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModelUtil;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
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
	 * Writes every non-dummy activity's changed persistent values with one update each, then marks
	 * all of the project's activities initialized and commits once. On any failure, everything is
	 * rolled back and the error is rethrown as SchedulerException "failedtosaveinitactivities"
	 * with the project name.
	 */
	protected void saveInitializedActivityChanges(UserInfo userInfo, 
			MboRemote project, ArrayList<MXActivity> modifiedActivities) throws MXException, RemoteException{
		
		SKDDD skdDD = SKDDD.getSKDDD();
		MXServer mxServer = getMXServer();
		MaximoDD maximoDD = getMaximoDD();
		Connection connection=null;
		
        DBManager dbManager = mxServer.getDBManager();
        connection = dbManager.getConnection(userInfo.getConnectionKey());		
        PreparedStatement pStmt = null;
        PreparedStatement pStmt1 = null;
		
		try{
			
			Iterator modifiedActivityIterator = modifiedActivities.iterator();
			
			while(modifiedActivityIterator.hasNext()){
				MXActivity activity = (MXActivity)modifiedActivityIterator.next();
				// Activities flagged _DUMMY are never written.
				if( activity.getProperty("_DUMMY") != null){
					continue;
				}
				
				ArrayList<String> modifiedPersistentAttributes = new ArrayList<String> ();
						
				String objectName = (String)activity.getProperty("_OBJECTNAME");
				Iterator modifiedPropIterator = activity.getModifiedProperties();
				while(modifiedPropIterator.hasNext()){
					String propertyName =(String) modifiedPropIterator.next();
					
					// Start and end times are taken by name without an SKDDD lookup, and later
					// bound from the activity's own times.
					if(propertyName.equalsIgnoreCase("STARTTIME") || 
							propertyName.equalsIgnoreCase("ENDTIME")){
						modifiedPersistentAttributes.add(propertyName);
						continue;
					}
					SKDPropertyInfo propertyInfo = skdDD.getPropertyInfo(
							"SKDACTIVITY", objectName, propertyName);
					
					// Properties unknown to SKDDD or not persistent are never written.
					if (propertyInfo == null ||
							!propertyInfo.isPersistent()) {
						continue;
					}
					
					String skdAttributeName = propertyInfo.getSKDAttrName();
					if (skdAttributeName != null && 
							!skdAttributeName.equals("")) {

	                    // Only attributes that exist on SKDACTIVITY in the Maximo dictionary are
	                    // listed, so every column in the built SQL is a defined attribute.
	                    MboSetInfo mboSetInfo = maximoDD.getMboSetInfo("SKDACTIVITY");
	                    MboValueInfo mboValueInfo = mboSetInfo.getMboValueInfo(skdAttributeName);
	                    if (mboValueInfo == null) {
	                        continue;
	                    }
	                    modifiedPersistentAttributes.add(skdAttributeName);
					}
				}
				
				// With nothing persistent changed, no row update is issued. The project-wide
				// update below still sets initialized for this activity.
				if(modifiedPersistentAttributes.size()>0){

					StringBuffer updateSqlBuf = new StringBuffer();
					// With two attributes the SQL reads "... initialized = 1, starttime = ? ,
					// endtime = ? where skdprojectid = ? and objectname = ? and objectid = ?". The
					// values bind at 1 and 2, and the keys at 3, 4 and 5.
					updateSqlBuf.append("update skdactivity set modified = 1, initialized = 1, ");
					
					for (int i = 0; i < modifiedPersistentAttributes.size(); i ++) {
						if (i > 0) {
							updateSqlBuf.append(", ");
						}
						String attrName = (String)modifiedPersistentAttributes.get(i);
						updateSqlBuf.append(attrName.toLowerCase());
						updateSqlBuf.append(" = ? ");
					}
					updateSqlBuf.append(" where skdprojectid = ? and objectname = ? and objectid = ? ");

					MXLogger sqlLogger = getSqlLogger();
					if (sqlLogger.isInfoEnabled()) {
						sqlLogger.info(updateSqlBuf.toString());
					}
					
					pStmt = connection.prepareStatement(updateSqlBuf.toString());
					int pStmtIndex = 1;
					// Binding must follow the same list order used to build the SQL, or values
					// land in the wrong columns.
					for (int i = 0; i < modifiedPersistentAttributes.size(); i ++) {
						String attrName = (String)modifiedPersistentAttributes.get(i);
						Object propValue = activity.getProperty(attrName);
						
						// The start time is bound as a java.sql.Timestamp so the driver receives a
						// standard JDBC time type.
						if (attrName.equalsIgnoreCase("STARTTIME")){
							propValue = activity.getStartTime();
		                    propValue = new Timestamp(activity.getStartTime().getTime());
						}

						if (attrName.equalsIgnoreCase("ENDTIME")){
							propValue = activity.getEndTime();
		                    propValue = new Timestamp(activity.getEndTime().getTime());
						}
						
						if (sqlLogger.isInfoEnabled()) {
							sqlLogger.info("Bind value for " + attrName + ": " + propValue);
						}
						pStmt.setObject(pStmtIndex, propValue);
						
						pStmtIndex ++;
					}
					
					if (sqlLogger.isInfoEnabled()) {
						sqlLogger.info("Bind value for skdprojectid:" + 
							project.getUniqueIDValue());
					}
					pStmt.setLong(pStmtIndex ++, project.getUniqueIDValue());
					
					if (sqlLogger.isInfoEnabled()) {
						sqlLogger.info("Bind value for objectname:" + 
							activity.getProperty("_OBJECTNAME") );
					}
					pStmt.setString(pStmtIndex ++, (String)activity.getProperty("_OBJECTNAME"));
					
					if (sqlLogger.isInfoEnabled()) {
						sqlLogger.info("Bind value for objectid:" + 
							activity.getProperty("_OBJECTID"));
					}
					// _OBJECTID must be a non-null Long. A null value fails on unboxing and rolls
					// the whole save back.
					pStmt.setLong(pStmtIndex ++, (Long)activity.getProperty("_OBJECTID"));
					
					pStmt.executeUpdate();
					// Each statement is closed and nulled as soon as it runs, so the catch block
					// closes at most the one still open.
					pStmt.close();
					pStmt = null;
				}
				
			}
			
			

			// This marks every activity of the project initialized, including unmodified ones, in
			// the same transaction.
			StringBuffer updateSqlBuf = new StringBuffer();
			updateSqlBuf.append("update skdactivity set initialized = 1 ");
			
			updateSqlBuf.append(" where skdprojectid = ? ");
			
			pStmt1 = connection.prepareStatement(updateSqlBuf.toString());
			int pStmtIndex = 1;
			MXLogger sqlLogger = getSqlLogger();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info("Bind value for skdprojectid:" + 
					project.getUniqueIDValue());
			}
			pStmt1.setLong(pStmtIndex ++, project.getUniqueIDValue());
			
			pStmt1.executeUpdate();
			pStmt1.close();
			pStmt1 = null;
			// This single commit covers all updates. A failure anywhere leaves no partial save.
			connection.commit();			
			
		} catch(Exception ex){
			// Close and rollback errors are swallowed so the original exception is the one
			// reported.
			try{
				if (pStmt != null) {
                    pStmt.close();
                }
			}catch(Exception ex1){
				;// do nothing
			}
			
			try{
				if (pStmt1 != null) {
                    pStmt1.close();
                }
			}catch(Exception ex1){
				;// do nothing
			}
			
			try{
				if (connection != null) {
                    connection.rollback();
                }
			}catch(Exception ex1){
				;// do nothing
			}
			
			Object[] params = new Object[] {
					project.getString("name")
			};
			
            if (BidiUtils.isBidiEnabled()) {
                    params[0] = BidiUtils.buildAndPush(project.getThisMboSet().getMboSetInfo(), "name", (String) params[0], project.getUserInfo().getLangCode());
            }

	        if (getServiceLogger().isErrorEnabled()) {
	                getServiceLogger().error(ex);
	        }
			
			throw new SchedulerException("failedtosaveinitactivities", 
					params, ex);						
		}finally{
			// The connection is released by the user's connection key, on success and on failure
			// alike.
			if(connection != null){
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
		
	}
	
	
	/**
	 * For each referenced record, this marks its activity _AUTHORIZED and copies non-persistent
	 * values. It lets data managers load the activity, fits it to the merged work periods and
	 * records its original times. It then removes unauthorized activities, runs the managers again
	 * over the model, sorts children, drops childless dummies and saves the initialized changes.
	 */
	protected void scanActivities(UserInfo userInfo, MXGanttModel model, 
			MboRemote project, ActivityData activityData, HashMap<String, String> appDescMap) 
		throws MXException, RemoteException{

		HashMap<String, TreeSet<String>> objectNames = activityData.getObjectNames();
		MXServer mxServer = getMXServer();
		MaximoDD dd = getMaximoDD();
		SKDDD skdDD = SKDDD.getSKDDD();
		
		HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName("SKDACTIVITY");
		HashMap<String, LinkedHashMap<String, SKDPropertyInfo>> propInfoMapByObjectName = skdDD.getPropertyInfoMapBySKDObjectName("SKDACTIVITY");
		
		
		Iterator objNameIterator = objectNames.keySet().iterator();
		while( objNameIterator.hasNext()){
			
			String objectName = (String)objNameIterator.next();
			TreeSet<String> refObjectNameSet = objectNames.get(objectName);
			Iterator<String> refObjIterator = refObjectNameSet.iterator();
			while( refObjIterator.hasNext()){
				String refObjName = refObjIterator.next();
				// Only activities whose record is returned by this set get _AUTHORIZED before
				// removeUnauthorizedActivities runs.
				MboSetRemote objectSet = mxServer.getMboSet(refObjName, project.getUserInfo());
				String uniqueIdName = dd.getMboSetInfo(refObjName).getUniqueIDName();
				StringBuffer whereBuf = new StringBuffer();
				whereBuf.append(uniqueIdName);
				// The project id is appended as a number, and refObjName is placed inside quotes
				// as it stands.
				whereBuf.append(" in (select objectid from skdactivity where skdprojectid = ");
				whereBuf.append(project.getUniqueIDValue());
				whereBuf.append(" and refobjname = '");
				whereBuf.append(refObjName);
				whereBuf.append("')");	
				
		        objectSet.setWhere(whereBuf.toString());
		        objectSet.setFlag(39L, true);
				
				// Every object name must have an entry in objInfoMap. A missing one fails when its
				// managers are iterated.
				SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
				
				HashMap<String, SKDPropertyInfo> propInfoMap = null;
				if( propInfoMapByObjectName != null){
					propInfoMap = propInfoMapByObjectName.get(refObjName);
				}
				
				HashMap<Long, MXActivity> activitiesByObjectId = 
					(HashMap<Long, MXActivity>)activityData.getActivities(refObjName);

				SKDActivityAdjust actAdjust = new SKDActivityAdjust(
						userInfo.getLocale(), userInfo.getTimeZone() );

				
				// The set is read until getMbo returns null. Records with no matching activity are
				// skipped.
				for( int i=0;;i++){
					MboRemote object = objectSet.getMbo(i);
					if( object == null){
						break;
					}
					
					Long objectId = new Long(object.getUniqueIDValue());
					MXActivity activity = (MXActivity)activitiesByObjectId.get(objectId);
					if(activity == null){
						continue;
					}
					
		    		// set the authorized flag to true
		    		activity.setProperty("_AUTHORIZED", Boolean.TRUE);
					
					setProjectPropertiesToActivity(activity, project);
					
					if( propInfoMap != null){
						Iterator propInfoIterator = propInfoMap.values().iterator();
						while( propInfoIterator.hasNext()){
							SKDPropertyInfo propertyInfo = 
								(SKDPropertyInfo)propInfoIterator.next();
							
							// populate all properties not persistent
							if(  !propertyInfo.isPersistent()){
								String propValue = object.getString(propertyInfo.getAttrName());

								MboValueInfo mvi = object.getThisMboSet().getMboSetInfo().
									getMboValueInfo(propertyInfo.getAttrName()); 
								
								// When the attribute has no value info, the type stays 0 and still
								// takes the bidi path below.
								int type = 0;
								if( mvi != null){
									type = mvi.getTypeAsInt();
								}
								
								if(BidiUtils.isBidiEnabled()){
									switch(type){
										case 0:
										case 1:
										case 2:
										case 3:
										case 4:
										case 5:
										case 13:
										case 14:
		                                    propValue = BidiUtils.applyBidiAttributes(object.getName(), propertyInfo.getAttrName(), propValue, project.getUserInfo().getLangCode());
											break;
										default:
											break;
									}	
				                }
			                
								activity.setProperty(propertyInfo.getPropertyName(), propValue);

								//populate gantt attribute 
				    			SKDPropertyValue skdPropValue = (SKDPropertyValue)activity.getValueHash().
				    				get(propertyInfo.getPropertyName());
				    			// An existing SKDPropertyValue is reused, so values set earlier
				    			// for this property are updated rather than replaced.
				    			if( skdPropValue == null){
				    				skdPropValue = new SKDPropertyValue();
				    			}
				    			populateSKDPropValue(skdPropValue, propertyInfo.getPropertyName(), 
				    					type, object, propertyInfo.getAttrName());
				    			activity.getValueHash().put(propertyInfo.getPropertyName(), skdPropValue);								
							}
						}
					}
					
					//
					// Let the object's data managers load the activity
					//
			    	Iterator<SKDObjectManagerInfo> objMgrInfoIterator = 
			    		skdObjectInfo.getObjectManagerInfoIterator();
			    	while(objMgrInfoIterator.hasNext()){

			    		SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();

			    		Object dmgr = getDataManagerInstance (objectManagerInfo);
						// A configured manager that is not an ActivityDataManager aborts the scan
						// with "invalidclass". A null manager is skipped.
						if (dmgr != null && 
								!(dmgr instanceof ActivityDataManager)) {
							Object[] params = new Object[] {
									dmgr.getClass().getName()
							};
		                    if (BidiUtils.isBidiEnabled()) {
		                            params[0] = BidiUtils.buildAndPush("", "", (String) params[0], userInfo.getLangCode());
		                    }

							throw new SchedulerException("invalidclass", params);						
						}

						ActivityDataManager admgr = (ActivityDataManager) dmgr;
						if (admgr != null) {
							DataManagerContext context = createDataManagerContext(
									userInfo, project, refObjName);
							admgr.setDataManagerContext(context);
							admgr.loadActivity(activity, refObjName, object);
							
					    }					      		
					    	
			    	}
			    	
					// Any failure while fitting to work periods is reported as "failedtogetmodel"
					// for the project.
					try{
						actAdjust.adjustActivityForMergedShiftList(activity, model.getMergedWorkPeriod());
								
					}catch(Exception e){
						Object[] params = new Object[] {
								project.getString("name")
						};
		                if (BidiUtils.isBidiEnabled()) {
		                        params[0] = BidiUtils.buildAndPush(project.getThisMboSet().getMboSetInfo(), "name", (String) params[0], project.getUserInfo().getLangCode());
		                }

				        if (getServiceLogger().isErrorEnabled()) {
				                getServiceLogger().error(e);
				        }

						throw new SchedulerException("failedtogetmodel", 
								params, e);						
					}

					// Original times are recorded after the work-period adjustment, so they hold
					// the adjusted values.
					activity.setProperty("_ORIGINALSTARTTIME", activity.getStartTime());
					activity.setProperty("_ORIGINALENDTIME", activity.getEndTime());
					
				}
			}
		}

		//
		// Remove unauthorized activities from the model.
		//
		removeUnauthorizedActivities(model, (MXActivity)model.getRootActivity());

		// This is shared by all activities, so an application authorized once is not looked up
		// again.
		HashMap<String, String> authAppList = new HashMap<String, String> ();
		
		// The second pass visits the remaining activities in preorder and gives managers the whole
		// model rather than a record.
		Iterator<IlvActivity> iterator = IlvGanttModelUtil.activityPreorderIterator(model);
		while(iterator.hasNext()){
			MXActivity activity = (MXActivity) iterator.next();
			if( activity.getProperty("_DUMMY") != null){
				continue;
			}
			String objectName = (String)activity.getProperty("_OBJECTNAME");
			if( objectName == null){
				continue;
			}
			
			String refObjName = (String)activity.getProperty("_REFOBJECTNAME");
			SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
			while(objMgrInfoIterator.hasNext()){

				SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();
				Object dmgr = getDataManagerInstance (objectManagerInfo);
				if (dmgr != null) {
					if (!(dmgr instanceof ActivityDataManager)) {
						Object[] params = new Object[] {
								dmgr.getClass().getName() };

						if (BidiUtils.isBidiEnabled()) {
							params[0] = BidiUtils.buildAndPush("", "",
									(String) params[0], userInfo.getLangCode());
						}

						throw new SchedulerException("invalidclass", params);
					}

					ActivityDataManager admgr = (ActivityDataManager) dmgr;
					if (admgr != null) {
						DataManagerContext context = createDataManagerContext(userInfo, project, refObjName);
						admgr.setDataManagerContext(context);
						admgr.loadActivity(activity, refObjName, model);
					}
				}
			}
			
			setAuthourizeApplinkAppList(activity, userInfo, appDescMap, authAppList);
		}
		
		// This stays null when no manager returns a sorted list, and null is then set on the
		// model.
		Map<IlvActivity, List<IlvActivity>> sortedActivityChildrenCache = null;
		iterator = IlvGanttModelUtil.breadthFirstIterator(model, model.getRootActivity());
		while(iterator.hasNext()){
			MXActivity activity = (MXActivity) iterator.next();
			if (model.getRootActivity() == activity) {
				continue;
			}
			
			int childActivityCount = model.getChildActivityCount(activity);
			
			// Sorting is only asked for when an activity has at least two children.
			if (childActivityCount <= 1) {
				continue;
			}
			
			String objectName = (String)activity.getProperty("_OBJECTNAME");
			// An activity without its own object name borrows it from its first child. If that
			// child is a dummy, the activity is not sorted.
			if (objectName == null) {
				MXActivity childActivity = (MXActivity) model.getChildActivity(activity, 0);
				if (childActivity.getProperty("_DUMMY") != null) {
					continue;
				}
				objectName = (String) childActivity.getProperty("_OBJECTNAME");
			}
			
			String refObjName = (String)activity.getProperty("_REFOBJECTNAME");
			SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
			while(objMgrInfoIterator.hasNext()){
				SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();
				Object dmgr = getDataManagerInstance (objectManagerInfo);
				
				if (dmgr != null) {
					if (!(dmgr instanceof ActivityDataManager)) {
						Object[] params = new Object[] {
								dmgr.getClass().getName() };

						if (BidiUtils.isBidiEnabled()) {
							params[0] = BidiUtils.buildAndPush("", "",
									(String) params[0], userInfo.getLangCode());
						}

						throw new SchedulerException("invalidclass", params);
					}

					ActivityDataManager admgr = (ActivityDataManager) dmgr;
					if (admgr != null) {
						DataManagerContext context = createDataManagerContext(userInfo, project, refObjName);
						admgr.setDataManagerContext(context);
						List<IlvActivity> sortedActivityChildren = admgr.sortActivityChildren(activity, refObjName, model); 
						if (sortedActivityChildren != null) {
							if (sortedActivityChildrenCache == null) {
								sortedActivityChildrenCache = new HashMap<IlvActivity, List<IlvActivity>> ();
							}
							sortedActivityChildrenCache.put(activity, sortedActivityChildren);
						}
				    }
				}
			}
		}
		removeDummyActivitiesIfNoChild(model, (MXActivity)model.getRootActivity());
		model.setSortedActivityChildren(sortedActivityChildrenCache);
		
		
		// Modified activities are gathered only after all manager loading and sorting, so their
		// changes are included in the save.
		ArrayList<MXActivity> modifiedActivities = new ArrayList<MXActivity>();
		identifyAdditionalModifiedActivities(model, (MXActivity)model.getRootActivity(), modifiedActivities);
		
		//
		// bulk process the update of skdactivity
		//
		saveInitializedActivityChanges(userInfo, project, modifiedActivities);
	}
	
	private void setProjectPropertiesToActivity(MXActivity activity, 
			MboRemote project) throws RemoteException, MXException{
		
		// The flag is always set, to TRUE or FALSE, and never left absent.
		boolean preserve = project.getBoolean("PRESERVESTARTDATE");
		if ( preserve ){
    		activity.setProperty("_PRESERVESTARTDATE", Boolean.TRUE);
		}else{
    		activity.setProperty("_PRESERVESTARTDATE", Boolean.FALSE);
		}
	}
	
	/**
	 * Sets up authorization information about the AppLink.
	 */
	private void setAuthourizeApplinkAppList(Object obj, UserInfo userInfo, HashMap<String, String> appDescMap, HashMap<String, String> authAppList) throws MXException {
		try {
			HashMap<String, HashMap<String, String>> applinkInfoMap = null;
			// Objects of any other type leave the map null, and nothing is set on them.
			if (obj instanceof MXActivity) {
				applinkInfoMap = (HashMap<String, HashMap<String, String>>) ((MXActivity)obj).getProperty("_APPLINKINFO");
			} else if (obj instanceof MXResource) {
				applinkInfoMap = (HashMap<String, HashMap<String, String>>) ((MXResource)obj).getProperty("_APPLINKINFO");
			} else if (obj instanceof MXReservation) {
				applinkInfoMap = (HashMap<String, HashMap<String, String>>) ((MXReservation)obj).getProperty("_APPLINKINFO");
			} else if (obj instanceof MXConstraint) {
				applinkInfoMap = (HashMap<String, HashMap<String, String>>) ((MXConstraint)obj).getProperty("_APPLINKINFO");
			}
			
			if (applinkInfoMap!=null && !applinkInfoMap.isEmpty()) {
				HashMap<String, String> objMap = new HashMap<String, String>();
				HashMap<String, HashMap<String, String>> appMap = new HashMap<String, HashMap<String, String>>();
				Iterator<String> propertyIterator = applinkInfoMap.keySet().iterator();			
				while (propertyIterator.hasNext()) {
					String propertyName = propertyIterator.next();
					HashMap<String, String> appInfo = applinkInfoMap.get(propertyName);
					// SKDAPPLINKAPP is a comma-separated list. For "A,B", A is reused if it is
					// already in authAppList, and B goes to getAuthAppDescMap with any other
					// uncached names.
					String appStr = appInfo.get("SKDAPPLINKAPP");
					if (appStr != null && appStr.trim().length() > 0) {
						StringTokenizer stk = new StringTokenizer(appStr, ",");
						List<String> appList = new ArrayList<String>();
						boolean appAuth = true;
						HashMap<String, String> authList = new HashMap<String, String>();
						while (stk.hasMoreTokens()) {
							String app = stk.nextToken();
							if (authAppList.containsKey(app)) {
								authList.put(app, authAppList.get(app));
							} else {
								appAuth = false;
								appList.add(app);
							}
						}
						if (!appAuth) {
							HashMap<String, String> newAuthList = getAuthAppDescMap(userInfo, appList, appDescMap);
							authList.putAll(newAuthList);
						}
						// A property is kept only if at least one of its applications is
						// authorized. Its SKDAPPLINKOBJ is kept with it.
						if (!authList.isEmpty()) {
							appMap.put(propertyName, authList);
							objMap.put(propertyName, appInfo.get("SKDAPPLINKOBJ"));
							
							// Only authorized applications are cached, so names that failed are
							// looked up again for later objects.
							authAppList.putAll(authList);
						}
					}
				}
				
				// Both properties are set even when every link was dropped, leaving empty maps.
				if (obj instanceof MXActivity) {
					((MXActivity)obj).setProperty("_APPLINKOBJ", objMap);
					((MXActivity)obj).setProperty("_APPLINKAPP", appMap);
				} else if (obj instanceof MXResource) {
					((MXResource)obj).setProperty("_APPLINKOBJ", objMap);
					((MXResource)obj).setProperty("_APPLINKAPP", appMap);
				} else if (obj instanceof MXReservation) {
					((MXReservation)obj).setProperty("_APPLINKOBJ", objMap);
					((MXReservation)obj).setProperty("_APPLINKAPP", appMap);
				} else if (obj instanceof MXConstraint) {
					((MXConstraint)obj).setProperty("_APPLINKOBJ", objMap);
					((MXConstraint)obj).setProperty("_APPLINKAPP", appMap);
				}
			}
		} catch (Exception e) {
	        if (getServiceLogger().isErrorEnabled()) {
	                getServiceLogger().error(e);
	        }
			// Any failure, including a bad cast of _APPLINKINFO, is rethrown as
			// "failedtosetauthapplinkapps".
			throw new SchedulerException("failedtosetauthapplinkapps", e);
		}
	}

	
}
