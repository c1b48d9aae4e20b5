package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.GanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivityPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXConstraintPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXGanttPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXReservationPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXResourcePropertyInfo;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import psdi.common.asyncjob.AsyncJobHandler;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.BidiUtils;
import psdi.util.MXException;

public class SKDAppService extends AppService implements SKDAppServiceRemote
{
	protected void applyActivityChanges(UserInfo userInfo, Connection con, MboRemote project, MboSetRemote activitySet,
			MXTransaction transaction) throws MXException, RemoteException {
		SKDDD skdDD = SKDDD.getSKDDD();
		HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName("SKDACTIVITY");
		int i = 0;
		MboRemote activity;
		int totalRec = activitySet.count();
		int commitInPrg = project.getInt("COMMITINPRG")  ;
		while (true) {
			activity = activitySet.getMbo(i);

			if (activity == null) {
				//this is the last one
				break;
			}
			String objectName = activity.getString("REFOBJNAME");
			SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
			if (skdObjectInfo == null) {
				i++;
				continue;
			}

			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
			while(objMgrInfoIterator.hasNext()) {
				SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();
				Object dmgr = this.getDataManagerInstance(objectManagerInfo);
				if (dmgr == null) continue;
				if( ! (dmgr instanceof ActivityDataManager)) {
					Object msginfo[] = new Object[1];
					msginfo[0] = dmgr.getClass().getName();
					if (BidiUtils.isBidiEnabled()) msginfo[0] = BidiUtils.buildAndPush("", "", (String)msginfo[0], userInfo.getLangCode());
					SchedulerException se = new SchedulerException("invalidclass",msginfo);
					throw se;
				}
				ActivityDataManager actDataMgr = (ActivityDataManager) dmgr ;
				DataManagerContext context = createDataManagerContext(userInfo, project, objectName);
				actDataMgr.setDataManagerContext(context);
				actDataMgr.applyActivityChange(activity, transaction);

			}
			i ++;
			if (commitInPrg == 1 && i % 50 == 0) {
				String jobNum = project.getString("JOBNUM");
				Object msginfo[] = new Object[2];
				msginfo[0] = i;
				msginfo[1] = totalRec;
				AsyncJobHandler.writeAsyncJobMsg(MXServer.getMXServer(), false, null, userInfo, "SKDCOMMITJOB", jobNum, "INFO", "scheduler", "asynccommit3", msginfo);
			}

		}
	}

	protected void applyConstraintChanges(UserInfo userInfo, Connection con, MboRemote project, MboSetRemote constraintSett,
			MXTransaction transaction) throws MXException, RemoteException {
		SKDDD skdDD = SKDDD.getSKDDD();
		HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName("SKDCONSTRAINT");
		int i = 0;
		MboRemote constraintMbo;
		int totalRec = constraintSett.count();
		int commitInPrg = project.getInt("COMMITINPRG");
		while (true) {
			constraintMbo = constraintSett.getMbo(i);

			if (constraintMbo == null) {
				//this is the last one
				break;
			}
			String objectName = constraintMbo.getString("REFOBJNAME");
			SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
			if (skdObjectInfo == null) {
				i++;
				continue;
			}

			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
			while(objMgrInfoIterator.hasNext()) {
				SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();
				Object dmgr = this.getDataManagerInstance(objectManagerInfo);
				if (dmgr == null) continue;
				if( ! (dmgr instanceof ConstraintDataManager)) {
					Object msginfo[] = new Object[1];
					msginfo[0] = dmgr.getClass().getName();
					if (BidiUtils.isBidiEnabled()) msginfo[0] = BidiUtils.buildAndPush("", "", (String)msginfo[0], userInfo.getLangCode());
					SchedulerException se = new SchedulerException("invalidclass",msginfo);
					throw se;
				}
				ConstraintDataManager constraintDataMgr = (ConstraintDataManager) dmgr ;
				DataManagerContext context = createDataManagerContext(userInfo, project, objectName);
				constraintDataMgr.setDataManagerContext(context);
				constraintDataMgr.applyConstraintChange(constraintMbo, transaction);

			}
			i ++;
			if (commitInPrg == 1 && i % 50 == 0) {
				String jobNum = project.getString("JOBNUM");
				Object msginfo[] = new Object[2];
				msginfo[0] = i;
				msginfo[1] = totalRec;
				AsyncJobHandler.writeAsyncJobMsg(MXServer.getMXServer(), false, null, userInfo, "SKDCOMMITJOB", jobNum, "INFO", "scheduler", "asynccommit4", msginfo);
			}

		}
	}

	@Override
	public GanttConfigInfo getGanttConfigInfo(UserInfo userInfo, String projectId) throws MXException, RemoteException {
		MboSetRemote projectSet = this.getMXServer().getMboSet("SKDPROJECT", userInfo);
		projectSet.setQbeExactMatch(true);
		projectSet.setQbe("SKDPROJECTID", projectId);
		MboRemote project = projectSet.getMbo(0);
		return getGanttConfigInfo(userInfo, project);
	}

	@Override
	public GanttConfigInfo getGanttConfigInfo(UserInfo userInfo, MboRemote project)
			throws MXException, RemoteException {
		return getGanttConfigInfo(userInfo, project,
				null, null,null, null, null);
	}

	protected GanttConfigInfo getGanttConfigInfo(UserInfo userInfo, MboRemote project,
			ActivityData activityData, ResourceData resourceData, ReservationData reservationData, ConstraintData constraintData,
			HashMap<String, String> appDescMap)
			throws MXException, RemoteException {
		if (project == null)
			return null;
		GanttConfigInfo ganttConfigInfo = new GanttConfigInfo();
		//get user property settings for this project
		MboSetRemote projectUerPropSet = project.getMboSet("SKDUSERPROP");
		projectUerPropSet.setFlag(39L, true);
		String where = "userid=:1";
		SqlFormat sqlFormat = new SqlFormat(where);
		sqlFormat.setObject(1, "SKDUSERPROP","USERID", userInfo.getUserName());
		where = sqlFormat.format();
		projectUerPropSet.setWhere(where);

		projectUerPropSet.setOrderBy("SKDOBJECTNAME");
		projectUerPropSet.reset();
		int i = 0;
		MboRemote userProp = null;
		HashMap<String, HashMap<String,Object>> userPropMap = new HashMap<String, HashMap<String,Object>>();
		while (true) {
			userProp = projectUerPropSet.getMbo(i);

			if (userProp == null) {
				break;
			}
			i ++;
			String skdObjectName = userProp.getString("SKDOBJECTNAME");
			String propName = userProp.getString("PROPERTYNAME");
			HashMap<String,Object> obj = userPropMap.get(skdObjectName);
			if (obj == null) {
				HashMap<String, Object> userPropNames  = new HashMap<String, Object>();
				userPropNames.put(propName, userProp);
				userPropMap.put(skdObjectName, userPropNames);
			} else {
				obj.put(propName, userProp);
				userPropMap.put(skdObjectName, obj);
			}

		}

		//handle the activity object firstly
		Set<String> objectNames = new TreeSet<String>();
		if (activityData == null)
			objectNames = getObjectsNameFromSKDObject(project, "SKDACTIVITY");
		else
			objectNames = activityData.getAllObjectNames();

		if (appDescMap == null)
			appDescMap = new HashMap<String, String>();

		this.createGanttPropertyInfoForSKDObject(userInfo,"SKDACTIVITY",objectNames, userPropMap, ganttConfigInfo,appDescMap);

		objectNames.clear();
		if (resourceData == null)
			objectNames = getObjectsNameFromSKDObject(project, "SKDRESOURCE");
		else
			objectNames = resourceData.getAllObjectNames();

		this.createGanttPropertyInfoForSKDObject(userInfo,"SKDRESOURCE",objectNames, userPropMap, ganttConfigInfo,appDescMap);

		objectNames.clear();
		if (reservationData == null)
			objectNames = getObjectsNameFromSKDObject(project, "SKDRESERVATION");
		else
			objectNames = reservationData.getAllObjectNames();

		this.createGanttPropertyInfoForSKDObject(userInfo,"SKDRESERVATION",objectNames, userPropMap, ganttConfigInfo,appDescMap);

		objectNames.clear();
		if (constraintData == null)
			objectNames = getObjectsNameFromSKDObject(project, "SKDCONSTRAINT");
		else
			objectNames = constraintData.getAllObjectNames();

		this.createGanttPropertyInfoForSKDObject(userInfo,"SKDCONSTRAINT", objectNames, userPropMap, ganttConfigInfo,appDescMap);



		MboSetRemote gvPrefSet = project.getMboSet("SKDGVPREF");
		gvPrefSet.setFlag(39L, true);
		where = "userid=:1";
		sqlFormat = new SqlFormat(where);
		sqlFormat.setObject(1, "SKDUSERPROP","USERID", userInfo.getUserName());
		where = sqlFormat.format();
		gvPrefSet.setWhere(where);

		MboRemote gvPref = gvPrefSet.getMbo(0);
		if (gvPref != null) {
			int hSplitDivLocation = gvPref.getInt("HSPLITDIVLOC");
			int vSplitDivLocation = gvPref.getInt("VSPLITDIVLOC");
			Date visibleStartTime = gvPref.getDate("VISIBLESTART");
			long visibleInterval = gvPref.getLong("VISIBLEINTERVAL");
			String selectedActivities = gvPref.getString("SELACTIVITIES");
			String selectedResources = gvPref.getString("SELRESOURCES");
			ganttConfigInfo.setHSplitPaneDividerLocation(hSplitDivLocation);
			ganttConfigInfo.setVSplitPaneDividerLocation(vSplitDivLocation);
			ganttConfigInfo.setVisibleStartTime(visibleStartTime.getTime());
			ganttConfigInfo.setVisibleInterval(visibleInterval);
			ArrayList<String> selectedActivityList = new ArrayList<String>();
			StringTokenizer tokenizer = new StringTokenizer(selectedActivities,",");
			while (tokenizer.hasMoreTokens()) {
				String selIndex = tokenizer.nextToken();
				selectedActivityList.add(selIndex);
			}
			ganttConfigInfo.setSelectedActivities(selectedActivityList);

			ArrayList<String> selectedResourceList = new ArrayList<String>();
			tokenizer = new StringTokenizer(selectedResources,",");
			while (tokenizer.hasMoreTokens()) {
				String selIndex = tokenizer.nextToken();
				selectedResourceList.add(selIndex);
			}
			ganttConfigInfo.setSelectedResources(selectedResourceList);

			//optionally we have the property settings saved in the database,
			//then we also read it and transfer it to the gantt config
			try {
				if (!gvPref.isNull("PROPERTYDATA")) {
					HashMap<String, Object>  propertyData = null;
					byte[] pDataBytes = gvPref.getBytes("PROPERTYDATA");
					if (pDataBytes.length > 0) {
						ByteArrayInputStream bis = new ByteArrayInputStream(pDataBytes);
						ObjectInputStream ois = new ObjectInputStream(bis);
						propertyData  = (HashMap<String, Object>)ois.readObject();
						ganttConfigInfo.setPropertyData(propertyData);
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}

		}
		return ganttConfigInfo;

	}

	private void createGanttPropertyInfoForSKDObject(UserInfo userInfo,String skdObjectName,Set<String> objectNames,
			HashMap<String, HashMap<String, Object>> userPropMap, GanttConfigInfo ganttConfigInfo,
			HashMap<String,String> appDescMap)
			throws MXException, RemoteException {
		SKDDD skdDD = SKDDD.getSKDDD();
		HashMap<String,MXGanttPropertyInfo> ganttPropInfoMap =  new HashMap<String,MXGanttPropertyInfo>();
		LinkedHashMap<String,SKDPropertyInfo> pInfoMap = skdDD.getPropertyInfoMap(skdObjectName);
		HashMap<String,Object> userProps = null;
		if (!userPropMap.isEmpty())
			userProps = userPropMap.get(skdObjectName);

		HashMap<String,String> propTitleMap = null;
		String baseLang = this.getMaxVar().getString("BASELANGUAGE", "");
		String userLang = userInfo.getLangCode();
		if (baseLang != null && userLang != null) {
			if (!userLang.equalsIgnoreCase(baseLang)) {
				propTitleMap = getPropertyTitle(userInfo,skdObjectName);
			}
		}
		if (pInfoMap != null && !pInfoMap.isEmpty()) {
			Iterator<String> pNameIterator = pInfoMap.keySet().iterator();
			while (pNameIterator.hasNext()) {
				String pName = pNameIterator.next();
				SKDPropertyInfo pInfo = pInfoMap.get(pName);
				MboRemote userPropMbo = null;
				if (userProps != null && userProps.containsKey(pName))
					userPropMbo = (MboRemote) userProps.get(pName);
				if (pInfo != null) {
					String pObjectName = pInfo.getObjectName();
					if (pObjectName == null) {
						if (skdObjectName.equalsIgnoreCase("SKDACTIVITY")) {
							//this is the common property for activity
							MXActivityPropertyInfo activityPropertyInfo = new MXActivityPropertyInfo();
							activityPropertyInfo = (MXActivityPropertyInfo) copyPropertyInfoToGnattPropertyInfo(userInfo,pName, activityPropertyInfo,pInfo,
									userPropMbo,null, null, propTitleMap);
							ganttPropInfoMap.put(pName, activityPropertyInfo);
						} else if (skdObjectName.equalsIgnoreCase("SKDRESOURCE")) {
							MXResourcePropertyInfo resourcePropertyInfo = new MXResourcePropertyInfo();
							resourcePropertyInfo = (MXResourcePropertyInfo) copyPropertyInfoToGnattPropertyInfo(userInfo,pName, resourcePropertyInfo,pInfo, userPropMbo, null, null, propTitleMap);
							ganttPropInfoMap.put(pName, resourcePropertyInfo);
						} else if( skdObjectName.equalsIgnoreCase("SKDRESERVATION")) {
							MXReservationPropertyInfo reservationPropertyInfo = new MXReservationPropertyInfo();
							reservationPropertyInfo = (MXReservationPropertyInfo) copyPropertyInfoToGnattPropertyInfo(userInfo,pName, reservationPropertyInfo,pInfo, userPropMbo,
									null, null, propTitleMap);
							ganttPropInfoMap.put(pName, reservationPropertyInfo);
						} else if (skdObjectName.equalsIgnoreCase("SKDCONSTRAINT")) {
							MXConstraintPropertyInfo constraintPropertyInfo = new MXConstraintPropertyInfo();
							constraintPropertyInfo = (MXConstraintPropertyInfo) copyPropertyInfoToGnattPropertyInfo(userInfo,pName, constraintPropertyInfo,pInfo, userPropMbo,
									null, null, propTitleMap);
							ganttPropInfoMap.put(pName, constraintPropertyInfo);
						}


					}
				}

			}

		}


		Iterator objNameIterator = objectNames.iterator();
		while (objNameIterator.hasNext()) {
			String objectName = (String)objNameIterator.next();
			HashMap<String,SKDPropertyInfo> propertyInfoMap = skdDD.getPropertyInfoMap(skdObjectName, objectName);

			if (propertyInfoMap != null && !propertyInfoMap.isEmpty()) {
				Iterator<String> pNameIterator = propertyInfoMap.keySet().iterator();
				while (pNameIterator.hasNext()) {
					String pName = pNameIterator.next();
					SKDPropertyInfo pInfo = propertyInfoMap.get(pName);
					MboRemote userPropMbo = null;
					if (userProps != null && userProps.containsKey(pName))
						userPropMbo = (MboRemote)userProps.get(pName);
					if (pInfo != null) {

							if (skdObjectName.equalsIgnoreCase("SKDACTIVITY")) {
								if (ganttPropInfoMap.containsKey(pName)) {
									//if exist we just do incremental change
									MXActivityPropertyInfo mxInfo = (MXActivityPropertyInfo)ganttPropInfoMap.get(pName);
									//add this objectName and no property need to be changed
									List<String> appList = pInfo.getApplinkAppList();
									HashMap<String,String> authList = getAuthAppDescMap(userInfo,appList, appDescMap);
									mxInfo.setApplinkAppList(objectName, authList);
									mxInfo.setApplinkObject(objectName, pInfo.getApplinkObject());
									mxInfo.setAttrName(objectName, pInfo.getAttrName());
									ganttPropInfoMap.put(pName, mxInfo);
								} else{
									//add new property
									MXActivityPropertyInfo activityPropertyInfo = new MXActivityPropertyInfo();
									activityPropertyInfo = (MXActivityPropertyInfo) copyPropertyInfoToGnattPropertyInfo(userInfo,pName, activityPropertyInfo,pInfo,
											userPropMbo,objectName, appDescMap, propTitleMap);
									ganttPropInfoMap.put(pName, activityPropertyInfo);

								}
						} else if (skdObjectName.equalsIgnoreCase("SKDRESOURCE")) {
							if (ganttPropInfoMap.containsKey(pName)) {
								//if exist we just do incremental change
								MXResourcePropertyInfo mxInfo = (MXResourcePropertyInfo)ganttPropInfoMap.get(pName);
								//add this objectName and no property need to be changed
								List<String> appList = pInfo.getApplinkAppList();
								HashMap<String,String> authList = getAuthAppDescMap(userInfo,appList, appDescMap);
								mxInfo.setApplinkAppList(objectName, authList);
								mxInfo.setApplinkObject(objectName, pInfo.getApplinkObject());
								mxInfo.setAttrName(objectName, pInfo.getAttrName());
								ganttPropInfoMap.put(pName, mxInfo);
							} else{
								//add new property
								MXResourcePropertyInfo resourcePropertyInfo = new MXResourcePropertyInfo();
								resourcePropertyInfo = (MXResourcePropertyInfo) copyPropertyInfoToGnattPropertyInfo(userInfo,pName, resourcePropertyInfo,pInfo, userPropMbo,
										objectName, appDescMap, propTitleMap);
								ganttPropInfoMap.put(pName, resourcePropertyInfo);
							}
						} else if( skdObjectName.equalsIgnoreCase("SKDRESERVATION")) {
							if (ganttPropInfoMap.containsKey(pName)) {
								//if exist we just do incremental change
								MXReservationPropertyInfo mxInfo = (MXReservationPropertyInfo)ganttPropInfoMap.get(pName);
								//add this objectName and no property need to be changed
								List<String> appList = pInfo.getApplinkAppList();
								HashMap<String,String> authList = getAuthAppDescMap(userInfo,appList, appDescMap);
								mxInfo.setApplinkAppList(objectName, authList);
								mxInfo.setApplinkObject(objectName, pInfo.getApplinkObject());
								mxInfo.setAttrName(objectName, pInfo.getAttrName());
								ganttPropInfoMap.put(pName, mxInfo);
							} else{
								//add new property
								MXReservationPropertyInfo reservationPropertyInfo = new MXReservationPropertyInfo();
								reservationPropertyInfo = (MXReservationPropertyInfo) copyPropertyInfoToGnattPropertyInfo(userInfo,pName, reservationPropertyInfo,pInfo, userPropMbo,
										objectName, appDescMap, propTitleMap);
								ganttPropInfoMap.put(pName, reservationPropertyInfo);
							}

						} else if (skdObjectName.equalsIgnoreCase("SKDCONSTRAINT")) {
							if (ganttPropInfoMap.containsKey(pName)) {
								//if exist we just do incremental change
								MXConstraintPropertyInfo mxInfo = (MXConstraintPropertyInfo)ganttPropInfoMap.get(pName);
								//add this objectName and no property need to be changed
								List<String> appList = pInfo.getApplinkAppList();
								HashMap<String,String> authList = getAuthAppDescMap(userInfo,appList, appDescMap);
								mxInfo.setApplinkAppList(objectName, authList);
								mxInfo.setApplinkObject(objectName, pInfo.getApplinkObject());
								mxInfo.setAttrName(objectName, pInfo.getAttrName());
								ganttPropInfoMap.put(pName, mxInfo);
							} else{
								//add new property
								MXConstraintPropertyInfo constraintPropertyInfo = new MXConstraintPropertyInfo();
								constraintPropertyInfo = (MXConstraintPropertyInfo) copyPropertyInfoToGnattPropertyInfo(userInfo,pName, constraintPropertyInfo,pInfo, userPropMbo,
										objectName, appDescMap, propTitleMap);
								ganttPropInfoMap.put(pName, constraintPropertyInfo);
							}

						}
					}
				}
			}

		}


		orderPropertyInfoAndSet(skdObjectName, ganttPropInfoMap, ganttConfigInfo);
	}





}
