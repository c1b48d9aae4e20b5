package com.ibm.tivoli.maximo.skd.service;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXActivityFactory;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.SKDPropertyValue;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;
import ilog.views.gantt.IlvTimeInterval;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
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
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXException;

public class SKDAppService extends AppService implements SKDAppServiceRemote {

    /**
     * Container class for storing all activity data from db and other intermediate
     * data structures.
     *
     */
    class ActivityData {
        HashMap<String, TreeSet<String>> objectNames = new HashMap<String, TreeSet<String>>();
        HashMap<String, MXActivity> activityMap = new HashMap<String, MXActivity>();
        boolean initializationNeeded = false;

        HashMap<String, HashMap<Long, MXActivity>> dataByObjectName = null;

        /**
         *
         * @return the objectNames
         */
        public HashMap<String, TreeSet<String>> getObjectNames() {
            return objectNames;
        }

        /**
         *
         * @return the object names together with all their referenced object names
         */
        public Set<String> getAllObjectNames() {
            // Union of the object names and their referenced names, in natural string order.
            // Duplicates collapse.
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
         *
         * @param objectNames the objectNames to set.
         */
        public void setObjectNames(HashMap<String, TreeSet<String>> objectNames) {
            this.objectNames = objectNames;
        }

        /**
         *
         * @return the activityMap
         */
        public HashMap<String, MXActivity> getActivityMap() {
            return activityMap;
        }

        /**
         *
         * @param activityMap the activityMap to set
         */
        public void setActivityMap(HashMap<String, MXActivity> activityMap) {
            this.activityMap = activityMap;
        }

        /**
         *
         * @return the initializationNeeded
         */
        public boolean isInitializationNeeded() {
            return initializationNeeded;
        }

        /**
         *
         * @param initializationNeeded the initializationNeeded to set
         */
        public void setInitializationNeeded(boolean initializationNeeded) {
            this.initializationNeeded = initializationNeeded;
        }

        /**
         * Get all activities in this activity data for the given activity object name
         * indexed by the object Id.
         *
         * @param activityObjectName
         * @return HashMap<Long, MXActivity>
         */
        public HashMap<Long, MXActivity> getActivities(String activityObjectName) {
            // The index is built once, on the first call, from activityMap, so later changes to
            // activityMap are not reflected. It is keyed by _REFOBJECTNAME, so callers pass
            // referenced object names. When one object ID repeats under the same name, the first
            // activity met wins. An object name that no activity references gives null.
            if (dataByObjectName == null) {
                dataByObjectName = new HashMap<String, HashMap<Long, MXActivity>>();
                Iterator<MXActivity> valueIterator = activityMap.values().iterator();
                while (valueIterator.hasNext()) {
                    MXActivity object = valueIterator.next();
                    String objectName = (String)object.getProperty("_REFOBJECTNAME");
                    Long objectId = (Long)object.getProperty("_OBJECTID");
                    HashMap<Long, MXActivity> objActivities = dataByObjectName.get(objectName);
                    if (objActivities == null) {
                        objActivities = new HashMap<Long, MXActivity>();
                        objActivities.put(objectId, object);
                        dataByObjectName.put(objectName, objActivities);
                    } else {
                        MXActivity activity = objActivities.get(objectId);
                        if (activity == null) {
                            objActivities.put(objectId, object);
                        }
                    }
                }

            }
            HashMap<Long, MXActivity> objActivities = dataByObjectName.get(activityObjectName);
            return objActivities;
         }

    }

    /**
     * Create maximo activities from the skd activities in the database.
     *
     * @param userInfo
     * @param model
     * @param project
     * @return ActivityData
     * @throws MXException
     * @throws RemoteException
     */
    protected ActivityData createActivityDataFromDB(UserInfo userInfo, MXGanttModel model, MboRemote project) throws MXException, RemoteException {

        HashMap<String, MXActivity> activityMap = new HashMap<String, MXActivity>();
        HashMap<String, TreeSet<String>> objectNames = new HashMap<String, TreeSet<String>>();
        MXActivityFactory activityFactory = getNewMXActivityFactoryInstance();

        Date currentDate = null;
        currentDate = mxServer.getDate();

        // The root spans a zero-length interval at the server date. Group dummies below use the
        // same interval.
        MXActivity rootActivity = activityFactory.createActivity(new IlvTimeInterval(currentDate, currentDate));
        rootActivity.setID("ROOT");
        String projectDescription = project.getString("DESCRIPTION");
        String projectName = project.getString("NAME");
        if (BidiUtils.isBidiEnabled()) {
        	projectDescription = BidiUtils.applyBidiAttributes(project.getName(), "DESCRIPTION", projectDescription, project.getUserInfo().getLangCode());
        	projectName = BidiUtils.applyBidiAttributes(project.getName(), "NAME", projectName, project.getUserInfo().getLangCode());
        }
        // Shown as the project name, two spaces, then the description.
        rootActivity.setName(projectName + "  " + projectDescription);

        model.setRootActivity(rootActivity);

        // Get project activities from database
        MboSetRemote activitySet = project.getMboSet("SKDACTIVITY");
        activitySet.setOrderBy("OBJECTNAME");
        activitySet.setFlag(39L, true);
        activitySet.reset();

        HashMap<String, MXHierarchyNode> unjoinedNodes = new HashMap<String, MXHierarchyNode>();

        SKDDD skdDD = SKDDD.getSKDDD();
        HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName("SKDACTIVITY");


        // Get the sequence of  groups from the DD
        HashMap<String, SKDDataGroupInfo> dataGroupInfoMap = skdDD.getDataGroupInfoList("SKDACTIVITY");

        String currentGroupName = null;

        TreeSet<SKDDataGroupInfo>  groupInfoSet = getDataGroupInfoSet(userInfo, project.getUniqueIDValue()+"", "SKDACTIVITY");

        // get group title in proper language if required
        HashMap<String, String> propTitle = null;
        String baseLang = getMaxVar().getString("BASELANGUAGE", "");
        String userLang = userInfo.getLangCode();
        // Translated group titles are fetched only when the user's language differs from the base
        // language.
        if (baseLang != null && userLang != null && !userLang.equalsIgnoreCase(baseLang)) {
        	// user language differs from the base language: look up the group titles
        	propTitle = getSKDDataGroupTitle(project.getUserInfo(), project.getUniqueIDValue()+"", "SKDACTIVITY");
        }

        Iterator<SKDDataGroupInfo> groupNameIterator = groupInfoSet.iterator();

        while (groupNameIterator.hasNext()) {
        	SKDDataGroupInfo groupInfo = groupNameIterator.next();
			String title = null;
			if (propTitle != null && propTitle.get(groupInfo.getGroupName()) != null) {
				title = propTitle.get(groupInfo.getGroupName());
				// A blank translated title keeps the title the group already has.
				if (title != null && title.trim().length() > 0) {
					groupInfo.setTitle(title);
				}
			}
            // Project-specific group info from groupInfoSet replaces the data dictionary entry
            // with the same group name.
            dataGroupInfoMap.put(groupInfo.getGroupName(), groupInfo);
        }

        HashMap<String, MXActivity> dataGroupActivityMap = new HashMap<String, MXActivity>();

        TreeSet<String> groupNameSet = new TreeSet<String>();
        boolean initializationNeeded = false;
        MXActivity generalActivity = null;
        // Reads rows by index until getMbo returns null. An empty set yields empty maps and no
        // group dummies.
        for (int j = 0; ; j++) {
            MboRemote activity = activitySet.getMbo(j);
            if (activity == null) {
                break;
            }

            String id = activity.getString("ID");
            String name = activity.getString("NAME");
            Date startTime = activity.getDate("STARTTIME");
            Date endTime = activity.getDate("ENDTIME");
            String parentId = activity.getString("PARENTID");
            boolean parentIdIsNull = activity.isNull("PARENTID");
            String objectName = activity.getString("OBJECTNAME");
            String refObjectName = activity.getString("REFOBJNAME");
            Long objectId = activity.getLong("OBJECTID");
            boolean activityInitialized = activity.getBoolean("INITIALIZED");
            double duration = activity.getDouble("DURATION");

            TreeSet<String> refObjectNames = objectNames.get(objectName);
            if (refObjectNames == null) {
                // The comparator is built from dataGroupInfoMap and objInfoMap, so the group loop
                // above must finish before the first row is read. Otherwise the names would be
                // sorted against incomplete group data.
                refObjectNames = new TreeSet<String>(new GroupAndObjectSeqComparator(dataGroupInfoMap, objInfoMap));
                objectNames.put(objectName, refObjectNames);
            }
            refObjectNames.add(refObjectName);

            if (!activityInitialized) {
                // One uninitialized row is enough to flag the whole data set for initialization.
                initializationNeeded = true; /* activities need initialization */
            }
            // a null PARENTID means the activity has no parent
            if (parentIdIsNull) {
                // _PARENTID is null for rows with no parent, never an empty string.
                parentId = null;
            }
            boolean markStartTimeModified = false;
            boolean markEndTimeModified = false;
            // A null STARTTIME or ENDTIME falls back to the server date and is marked modified.
            // The fallback is also what gets stored as _ORIGINALSTARTTIME or _ORIGINALENDTIME
            // below.
            if (activity.isNull("STARTTIME")) {
                startTime = currentDate;
                markStartTimeModified = true;
            }
            if (activity.isNull("ENDTIME")) {
                endTime = currentDate;
                markEndTimeModified = true;
            }

            SKDObjectInfo objectInfo = objInfoMap.get(objectName);
            generalActivity = activityFactory.createActivity(new IlvTimeInterval(startTime, endTime));
            if (BidiUtils.isBidiEnabled()) {
            	name = BidiUtils.applyBidiAttributes("SKDACTIVITY", "NAME", name, project.getUserInfo().getLangCode());
            }
            generalActivity.setName(name);
            generalActivity.setID(id);
            generalActivity.setProperty("_PARENTID", parentId);
            generalActivity.setProperty("_OBJECTNAME", objectName);
            generalActivity.setProperty("_REFOBJECTNAME", refObjectName);
            generalActivity.setProperty("_OBJECTID", objectId);
            generalActivity.setProperty("_INITIALIZED", new Boolean(activityInitialized));
            generalActivity.setProperty("_ORIGINALSTARTTIME", startTime);
            generalActivity.setProperty("_ORIGINALENDTIME", endTime);
            generalActivity.setProperty("_READONLY", Boolean.valueOf(false));
            // Every OBJECTNAME in the project's rows must have an entry in objInfoMap, because
            // objectInfo is dereferenced here without a check.
            generalActivity.setProperty("_DATAGROUPNAME", objectInfo.getDataGroupName());
            generalActivity.setProperty("MXDURATION", new Double(duration));
            // Mark modified where the start or end time was defaulted
            if (markStartTimeModified) {
                generalActivity.markStartTimeModified();
            }
            if (markEndTimeModified) {
                generalActivity.markEndTimeModified();
            }

            groupNameSet.add(objectInfo.getDataGroupName());

            // Add skd schedule attributes
            // Iterate over the properties and set them on the activity
            HashMap<String, SKDPropertyInfo> propertyInfoMap = skdDD.getPropertyInfoMap("SKDACTIVITY", objectName);
            Iterator<String> propertyIterator = propertyInfoMap.keySet().iterator();
            while (propertyIterator.hasNext()) {
                String propertyName = propertyIterator.next();
                SKDPropertyInfo propertyInfo = propertyInfoMap.get(propertyName);
                if (propertyInfo.isPersistent()) {
                    String skdAttributeName = propertyInfo.getSKDAttrName();
                    // Properties without an SKD attribute name are left off the activity. So are
                    // those whose attribute is not in the SKDACTIVITY definition.
                    if ((skdAttributeName != null) && !skdAttributeName.equals("")) {
                        MboSetInfo mboSetInfo = getMaximoDD().getMboSetInfo("SKDACTIVITY");
                        MboValueInfo mboValueInfo = mboSetInfo.getMboValueInfo(skdAttributeName);
                        if (mboValueInfo == null) {
                            continue;
                        }
                        String propVal = activity.getString(propertyInfo.getSKDAttrName());
                        if (BidiUtils.isBidiEnabled()) {
	                        // Bidi attributes are applied only for the listed type codes. Other
	                        // types keep the raw string.
	                        switch (mboValueInfo.getTypeAsInt()) {
	                        case 0:
	                        case 1:
	                        case 2:
	                        case 3:
	                        case 4:
	                        case 5:
	                        case 13:
	                        case 14:
	                        	propVal = BidiUtils.applyBidiAttributes("SKDACTIVITY", propertyInfo.getSKDAttrName(), propVal, project.getUserInfo().getLangCode());
	                        	break;
	                        default:
	                        	break;
	                        }
                        }
                        generalActivity.setProperty(propertyName, propVal);
                        // also store as SKDPropertyValue
                        SKDPropertyValue skdPropValue = (SKDPropertyValue) generalActivity.getValueHash().get(propertyName);
                        if(skdPropValue == null)
                        	skdPropValue = new SKDPropertyValue();
                        populateSKDPropValue(skdPropValue, propertyName, mboValueInfo.getTypeAsInt(), activity, propertyInfo.getSKDAttrName());
                        generalActivity.getValueHash().put(propertyName, skdPropValue);

                    }
                }
            }
            activityMap.put(id, generalActivity);
            // A dummy group activity is created whenever a row's data group differs, ignoring
            // case, from the previous row's. This relies on the OBJECTNAME ordering above to keep
            // one group's rows together. A group seen again after another group gets a new dummy,
            // and dataGroupActivityMap keeps only the latest one.
            if ((currentGroupName == null) || !currentGroupName.equalsIgnoreCase(objectInfo.getDataGroupName())) {
                // a new data group starts here
                currentGroupName = objectInfo.getDataGroupName();
                // Add dummy group parent activity
                SKDDataGroupInfo groupInfo = dataGroupInfoMap.get(currentGroupName);
                MXActivity groupDummyActivity = activityFactory.createActivity(new IlvTimeInterval(currentDate, currentDate));
                groupDummyActivity.setID(groupInfo.getGroupName());
                String grpTitle = groupInfo.getTitle();
                if (BidiUtils.isBidiEnabled()) {
                	grpTitle = BidiUtils.applyBidiAttributes("SKDDATAGROUP", "TITLE", grpTitle, project.getUserInfo().getLangCode());
                }
                groupDummyActivity.setName(grpTitle);
                groupDummyActivity.setProperty("_DUMMY", Boolean.TRUE);
                groupDummyActivity.setProperty("_AUTHORIZED", Boolean.TRUE);
                groupDummyActivity.setProperty("_DATAGROUPNAME", groupInfo.getGroupName());
                dataGroupActivityMap.put(currentGroupName, groupDummyActivity);
                model.addActivity(groupDummyActivity, rootActivity);
            }
            // Parent links are resolved only after every row is read. Rows come ordered by
            // OBJECTNAME, not by hierarchy, so a parent may arrive after its child.
            addToUnjoinedNodes(unjoinedNodes, id, parentId, generalActivity);
        }
        populateActivityNode(unjoinedNodes, rootActivity, dataGroupActivityMap, model);
        ActivityData activityData = new ActivityData();
        activityData.setObjectNames(objectNames);
        activityData.setActivityMap(activityMap);
        activityData.setInitializationNeeded(initializationNeeded);

        return activityData;
    }

	public HashMap<String, String> getSKDDataGroupTitle(UserInfo userInfo, String projectId, String skdObjectName) throws MXException, RemoteException {

		HashMap<String, String> grpTitle = new HashMap<String, String>();

		MXServer mxServer = getMXServer();
		MboSetRemote dataGroupSetRemote = mxServer.getMboSet("SKDDATAGROUP", userInfo);

		StringBuffer whereBuf = new StringBuffer();
		// Restricts to groups whose objects appear in this project's rows of the named table.
		// skdObjectName is used in lowercase as that table name, and projectId is appended as is.
		whereBuf.append("groupname in (select datagroupname from skdobject where ");
		whereBuf.append("objectname in (select objectname from ");
		whereBuf.append(skdObjectName.toLowerCase());
		whereBuf.append(" where skdprojectid = ");
		whereBuf.append(projectId);
		whereBuf.append(" ))");

		dataGroupSetRemote.setQbeExactMatch(true);
		dataGroupSetRemote.setQbe("SKDOBJECTNAME", skdObjectName);
		dataGroupSetRemote.setWhere(whereBuf.toString());
		dataGroupSetRemote.setOrderBy("groupseq");

		for (int i = 0; ; i++) {
			MboRemote dataGroupRemote = dataGroupSetRemote.getMbo(i);
			if (dataGroupRemote == null) {
				break;
			}
			String dataGroupName = dataGroupRemote.getString("GROUPNAME");
			String title = dataGroupRemote.getString("TITLE");
			// A repeated group name keeps the title of the last row read.
			grpTitle.put(dataGroupName, title);
		}
		return grpTitle;
	}

	public void populateSKDPropValue(SKDPropertyValue propValue, String propertyName, int maxtype, MboRemote mbo, String attributeName) throws MXException, RemoteException{

		// For typed codes the string form is set first, then a typed value through the matching
		// setValue overload. Unlisted codes get the string form only.
		switch(maxtype) {

			case 0:
			case 1:
			case 2:
			case 13:
			case 14:
				String val = mbo.getString(attributeName);
				if (BidiUtils.isBidiEnabled()) {
					val = BidiUtils.applyBidiAttributes(mbo.getName(), attributeName, val, mbo.getUserInfo().getLangCode());
				}
				propValue.setValue(val);
				break;

			case 3:
			case 4:
			case 5:
				String dateval = mbo.getString(attributeName);
				if (BidiUtils.isBidiEnabled()) {
					dateval = BidiUtils.applyBidiAttributes(mbo.getName(), attributeName, dateval, mbo.getUserInfo().getLangCode());
				}
				propValue.setValue(dateval);
				propValue.setValue(mbo.getDate(attributeName));
				break;

			case 6:
			case 7:
				propValue.setValue(mbo.getString(attributeName));
				propValue.setValue(mbo.getLong(attributeName));
				break;
			case 8:
			case 9:
			case 10:
			case 11:
				propValue.setValue(mbo.getString(attributeName));
				propValue.setValue(mbo.getDouble(attributeName));
				break;
			case 12:
				propValue.setValue(mbo.getString(attributeName));
				propValue.setValue(mbo.getBoolean(attributeName));
				break;
			default:
				propValue.setValue(mbo.getString(attributeName));
				break;
			}

	}

    /**
     * Used to get a new instance of the MXActivity Factory.
     */
    protected MXActivityFactory getNewMXActivityFactoryInstance() {
        return new MXActivity.Factory();
    }


    /**
     * Iterates through all activities that are not initialized and initializes
     * them by calling the activity data managers of the corresponding object.
     *
     * @param userInfo
     * @param project
     * @param activityData
     * @return the activities that have been initialized.
     * @throws MXException
     * @throws RemoteException
     */
    protected ArrayList<MXActivity> initializeActivities(UserInfo userInfo, MboRemote project, ActivityData activityData) throws MXException, RemoteException {
        HashMap<String, TreeSet<String>> objectNames = activityData.getObjectNames();

        // Initialize the skd activities. This is driven by the objects
        MXServer mxServer = getMXServer();
        MaximoDD dd = getMaximoDD();
        SKDDD skdDD = SKDDD.getSKDDD();
        HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName("SKDACTIVITY");
        ArrayList<MXActivity> modifiedActivities = new ArrayList<MXActivity>();

        // Each referenced object set is filtered to the IDs that this project's SKDACTIVITY rows
        // point to with that REFOBJNAME.
        Iterator objNameIterator = objectNames.keySet().iterator();
        while (objNameIterator.hasNext()) {
            // get the corresponding object name
            String objectName = (String)objNameIterator.next();
            SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
            // Get the referenced object names from this set
            TreeSet<String> refObjectNameSet = objectNames.get(objectName);
            Iterator<String> refObjIterator = refObjectNameSet.iterator();
            while (refObjIterator.hasNext()) {
                String refObjName = refObjIterator.next();

                // get a mbo set for this object
                // set a where clause based on the project
                MboSetRemote objectSet = mxServer.getMboSet(refObjName, project.getUserInfo());
                String uniqueIdName = dd.getMboSetInfo(refObjName).getUniqueIDName();

                // where uniqueName in (select objectid from skdactivity where skdprojectid = ? and refobjname = ?)
                StringBuffer whereBuf = new StringBuffer();
                whereBuf.append(uniqueIdName);
                whereBuf.append(" in (select objectid from skdactivity where skdprojectid = ");
                whereBuf.append(project.getUniqueIDValue());
                whereBuf.append(" and refobjname = '");
                whereBuf.append(refObjName);
                whereBuf.append("')");
                objectSet.setWhere(whereBuf.toString());
                objectSet.setFlag(39L, true);

                HashMap<Long, MXActivity> activitiesByObjectId = activityData.getActivities(refObjName);
                for (int i=0; ; i++ ) {
                    MboRemote object = objectSet.getMbo(i);
                    if (object == null) {
                        break;
                    }
                    // Map keys were stored as Long from getLong, so the lookup must use a Long. A
                    // key of another boxed type would never match.
                    Long objectId = new Long(object.getUniqueIDValue());
                    MXActivity activity = activitiesByObjectId.get(objectId);
                    if (activity != null) {
                        Boolean actInitialized = (Boolean)activity.getProperty("_INITIALIZED");
                        if (!actInitialized.booleanValue()) {
                            // not initialized yet, get the objectmgr

                            Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
                            while (objMgrInfoIterator.hasNext()) {
                                // get the dmgr
                                SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();
                                Object dmgr = getDataManagerInstance(objectManagerInfo);
                                if (dmgr == null) {
                                    continue;
                                }
                                // A configured manager of any other class aborts the whole run
                                // with "invalidclass". A null instance is skipped.
                                if (!(dmgr instanceof ActivityDataManager)) {
                                    Object[] params = {dmgr.getClass().getName()};
                                    if (BidiUtils.isBidiEnabled()) {
                                    	params[0] = BidiUtils.buildAndPush("", "", (String)params[0], userInfo.getLangCode());
                                    }
                                    throw new SchedulerException("invalidclass", params);
                                }

                                ActivityDataManager admgr = (ActivityDataManager)dmgr;
                                // A fresh context is built for every manager and activity pair.
                                DataManagerContext context = createDataManagerContext(userInfo, project, objectName);
                                admgr.setDataManagerContext(context);
                                admgr.initializeActivity(activity, refObjName, object);
                                // The original times are reset after each manager runs. Times a
                                // manager set, including ones earlier defaulted to the server
                                // date, become the recorded originals.
                                activity.setProperty("_ORIGINALSTARTTIME", activity.getStartTime());
                                activity.setProperty("_ORIGINALENDTIME", activity.getEndTime());

                            }
                            // Only activities that report a modification are returned.
                            // _INITIALIZED is not changed here.
                            if (activity.isModified()) {
                                modifiedActivities.add(activity);
                            }
                        }
                    }
                }
            }
        }
        return modifiedActivities;
    }

}
