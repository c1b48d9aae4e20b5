package com.ibm.tivoli.maximo.skd.service;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.model.MXResourceFactory;
import com.ibm.tivoli.maximo.skd.model.SKDPropertyValue;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.util.BidiUtils;
import psdi.util.MXException;

public class SKDAppService extends AppService implements SKDAppServiceRemote 
{

	/**
	 * Walks the whole subtree depth first, recursing into every child whether or not it changed.
	 * Date.equals(null) is false, so a missing original time counts as a change.
	 */
	protected void identifyAdditionalModifiedActivities(MXGanttModel model, MXActivity parentActivity, ArrayList<MXActivity> modifiedActivities)
	{
		int noOfChildren = model.getChildActivityCount(parentActivity);
		for(int i = 0; i < noOfChildren; i++)
		{
			MXActivity child = (MXActivity) model.getChildActivity(parentActivity, i);
			Date startTimeOriginal = (Date) child.getProperty("_ORIGINALSTARTTIME");
			Date endTimeOriginal = (Date) child.getProperty("_ORIGINALENDTIME");
			Date startTime = child.getStartTime();
			Date endTime = child.getEndTime();
			// Read before the mark calls, so the list check uses the state on entry and activities
			// already flagged are not added twice.
			boolean isAlreadyModified = child.isModified();
			if(!startTime.equals(startTimeOriginal) || !endTime.equals(endTimeOriginal))
			{
				if(!startTime.equals(startTimeOriginal))
				{
					child.markStartTimeModified();
				}
				if(!endTime.equals(endTimeOriginal))
				{
					child.markEndTimeModified();
				}
				if(!isAlreadyModified)
				{
					modifiedActivities.add(child);
				}
			}
			identifyAdditionalModifiedActivities(model, child, modifiedActivities);
		}
	}

	
	/**
	 * A child with no _AUTHORIZED property counts as unauthorized. Only authorized children are
	 * searched deeper. Removal waits until after the loop, since removing while indexing children
	 * by i would shift the indexes.
	 */
	protected void removeUnauthorizedActivities(MXGanttModel model, MXActivity parentActivity)
	{
		ArrayList<MXActivity> unauthorizedChildActivities = new ArrayList<MXActivity>();
		int noOfChildren = model.getChildActivityCount(parentActivity);
		for(int i = 0; i < noOfChildren; i++)
		{
			MXActivity child = (MXActivity) model.getChildActivity(parentActivity, i);
			Object propertyValue = child.getProperty("_AUTHORIZED");
			if(propertyValue == null)
			{
				unauthorizedChildActivities.add(child);
			}
			else
			{
				Boolean allowed = (Boolean) propertyValue;
				if(allowed.booleanValue() == false)
				{
					unauthorizedChildActivities.add(child);
				}
				else
				{
					removeUnauthorizedActivities(model, child);
				}
			}
		}
		Iterator<MXActivity> actvityIterator = unauthorizedChildActivities.iterator();
		while(actvityIterator.hasNext())
		{
			MXActivity activity = actvityIterator.next();
			// Dummy activities are kept even when marked unauthorized.
			if(activity.getProperty("_DUMMY") != null)
			{
				continue;
			}
			model.removeActivity(activity);
		}
		// A non-root parent left with no children returns to its original times, but only when
		// both are present.
		int childActivityCount = model.getChildActivityCount(parentActivity);
		if(childActivityCount == 0 && model.getRootActivity() != parentActivity)
		{
			Date startTime = (Date) parentActivity.getProperty("_ORIGINALSTARTTIME");
			Date endTime = (Date) parentActivity.getProperty("_ORIGINALENDTIME");
			if(startTime != null && endTime != null)
			{
				parentActivity.setTimeInterval(startTime, endTime);
			}
		}
	}
	
	/**
	 * Checks direct children only. Removal is deferred for the same index-shifting reason as
	 * above.
	 */
	protected void removeDummyActivitiesIfNoChild(MXGanttModel model, MXActivity parentActivity)
	{
		ArrayList<MXActivity> dummyActivities = new ArrayList<MXActivity>();
		int noOfChildren = model.getChildActivityCount(parentActivity);
		for(int i = 0; i < noOfChildren; i++)
		{
			MXActivity child = (MXActivity) model.getChildActivity(parentActivity, i);
			if(child == null || child.getProperty("_DUMMY") != null)
			{
				int dummyChildren = model.getChildActivityCount(child);
				if(dummyChildren == 0)
				{
					dummyActivities.add(child);
				}
			}
		}
		Iterator<MXActivity> actvityIterator = dummyActivities.iterator();
		while(actvityIterator.hasNext())
		{
			MXActivity activity = actvityIterator.next();
			model.removeActivity(activity);
		}
	}
	
	/**
	 * After pruning, only top-level nodes remain. Each is hung under the activity of its own data
	 * group, and its subtree follows recursively.
	 */
	protected void populateActivityNode(HashMap<String, MXHierarchyNode> unjoinedNodes, Object rootObject, HashMap<String, MXActivity> dataGroupActivityMap, MXGanttModel model)
	{
		removeUnnecessaryNodes(unjoinedNodes);
		Iterator keyIterator = unjoinedNodes.keySet().iterator();
		while(keyIterator.hasNext())
		{
			String id = (String) keyIterator.next();
			MXHierarchyNode node = unjoinedNodes.get(id);
			Object object = node.getNodeElement().getElement();
			MXActivity generalActivity = (MXActivity) object;
			String dataGroupName = (String) generalActivity.getProperty("_DATAGROUPNAME");
			MXActivity dataGroupActivity = dataGroupActivityMap.get(dataGroupName);
			populateActivityNode(node, dataGroupActivity, model);
		}
	}
	
	/**
	 * Pre-order, so each activity is added before its children and the parent exists when they are
	 * attached.
	 */
	protected void populateActivityNode(MXHierarchyNode node, Object parentObject, MXGanttModel model)
	{
		Object object = node.getNodeElement().getElement();
		MXActivity generalActivity = (MXActivity) object;
		MXActivity parentActivity = (MXActivity) parentObject;
		model.addActivity(generalActivity, parentActivity);
		node.reverseChildOrder();
		int childCount = node.getChildCount();
		for(int i = 0; i < childCount; i++)
		{
			MXHierarchyNode childNode = node.getChild(i);
			populateActivityNode(childNode, object, model);
		}
	}
	
	/**
	 * Builds a forest from rows that may arrive before their parents. A missing parent gets a
	 * placeholder node keyed by parentId that holds the child's value until the parent's own row
	 * arrives and setElement replaces it. For example, row B (parent A) then row A (no parent):
	 * the first call creates B plus a placeholder A holding B's value, and the second finds A and
	 * sets its element to A's value.
	 */
	protected void addToUnjoinedNodes(HashMap<String, MXHierarchyNode> unjoinedNodes, String id, String parentId, Object nodeValue)
	{
		Object obj = unjoinedNodes.get(id);
		if(obj != null)
		{
			MXHierarchyNode currentNode = (MXHierarchyNode) obj;
			currentNode.getNodeElement().setElement(nodeValue);
			if(parentId != null)
			{
				Object pObj = unjoinedNodes.get(parentId);
				if(pObj != null)
				{
					MXHierarchyNode parentNode = (MXHierarchyNode) pObj;
					parentNode.addChild(currentNode);
					currentNode.setParent(parentNode);
				}
				else
				{
					MXNodeElement pElement = new MXNodeElement(parentId, nodeValue);
					MXHierarchyNode parentNode = new MXHierarchyNode(pElement, null);
					parentNode.addChild(currentNode);
					currentNode.setParent(parentNode);
					unjoinedNodes.put(parentId, parentNode);
				}
			}
		}
		else
		{
			MXNodeElement nElement = new MXNodeElement(id, nodeValue);
			MXHierarchyNode currentNode = new MXHierarchyNode(nElement, null);
			if(parentId != null)
			{
				Object pObj = unjoinedNodes.get(parentId);	
				if(pObj != null)
				{
					MXHierarchyNode parentNode = (MXHierarchyNode) pObj;
					parentNode.addChild(currentNode);
					currentNode.setParent(parentNode);
				}
				else
				{
					MXNodeElement pElement = new MXNodeElement(parentId, nodeValue);
					MXHierarchyNode parentNode = new MXHierarchyNode(pElement, null);
					parentNode.addChild(currentNode);
					currentNode.setParent(parentNode);
					unjoinedNodes.put(parentId, parentNode);
				}
			}
			unjoinedNodes.put(id, currentNode);
		}
	}
	
	/**
	 * Keeps only nodes with no parent, so the map ends up holding just the tops of each tree. Ids
	 * are collected first because removing keys while iterating keySet would throw
	 * ConcurrentModificationException.
	 */
	protected void removeUnnecessaryNodes(HashMap<String, MXHierarchyNode> unjoinedNodes)
	{
		ArrayList<String> idsToRemove = new ArrayList<String>();
		Iterator keyIterator = unjoinedNodes.keySet().iterator();
		while(keyIterator.hasNext())
		{
			String id = (String) keyIterator.next();
			MXHierarchyNode node = unjoinedNodes.get(id);
			if(node.getParent() != null)
			{
				idsToRemove.add(id);
			}
		}
		for(int k = 0; k < idsToRemove.size(); k++)
		{
			unjoinedNodes.remove(idsToRemove.get(k));
		}
	}

	/**
	 * Initialization and its save run only when at least one row had INITIALIZED false.
	 */
	protected ResourceData loadResources(UserInfo userInfo, MXGanttModel model, MboRemote project) throws MXException, RemoteException 
	{
		ResourceData resourceData = createResourceDataFromDB(userInfo, model, project);
		boolean initializationNeeded = resourceData.isInitializationNeeded();
		if(initializationNeeded)
		{
			ArrayList<MXResource> modifiedResources = initializeResources(userInfo, project, resourceData);
			saveInitializedResourceChanges(userInfo, project, modifiedResources);
		}
		return resourceData;
	}

	class ResourceData
	{
		HashMap<String, TreeSet<String>> objectNames;
		HashMap<String, MXResource> resourceMap;
		boolean initializationNeeded;
		HashMap<String, HashMap<Long, MXResource>> dataByObjectName;
		
		ResourceData()
		{
			objectNames = new HashMap<String, TreeSet<String>>();
			resourceMap = new HashMap<String, MXResource>();
			initializationNeeded = false;
			dataByObjectName = null;
		}
		
		public HashMap<String, TreeSet<String>> getObjectNames() {
			return objectNames;
		}
		
		/**
		 * Sorted union of every object name and every reference object name under it.
		 */
		public Set<String> getAllObjectNames()
		{
			TreeSet<String> allObjectNames = new TreeSet<String>();
			Iterator<String> objNameIterator = objectNames.keySet().iterator();
			while(objNameIterator.hasNext())
			{
				String objectName = objNameIterator.next();
				allObjectNames.add(objectName);
				TreeSet<String> refObjectNameSet = objectNames.get(objectName);
				Iterator<String> refObjNameIterator = refObjectNameSet.iterator();
				while(refObjNameIterator.hasNext())
				{
					String refObjectName = refObjNameIterator.next();
					allObjectNames.add(refObjectName);
				}
			}
			return allObjectNames;
		}
		
		public void setObjectNames(HashMap<String, TreeSet<String>> objectNames) {
			this.objectNames = objectNames;
		}
		public HashMap<String, MXResource> getResourceMap() {
			return resourceMap;
		}
		public void setResourceMap(HashMap<String, MXResource> resourceMap) {
			this.resourceMap = resourceMap;
		}
		public boolean isInitializationNeeded() {
			return initializationNeeded;
		}
		public void setInitializationNeeded(boolean initializationNeeded) {
			this.initializationNeeded = initializationNeeded;
		}
		
		/**
		 * The index by _REFOBJECTNAME, then _OBJECTID, is built on the first call only and is not
		 * rebuilt if resourceMap is replaced later. When two resources share both keys, the first
		 * one met in the map's iteration is kept. Returns null for an unknown object name.
		 */
		public HashMap<Long, MXResource> getResources(String resObjectName)
		{
			if(dataByObjectName == null)
			{
				dataByObjectName = new HashMap<String, HashMap<Long, MXResource>>();
				Iterator<MXResource> valueIterator = resourceMap.values().iterator();
				while(valueIterator.hasNext())
				{
					MXResource object = valueIterator.next();
					String objectName = (String) object.getProperty("_REFOBJECTNAME");
					Long objectId = (Long) object.getProperty("_OBJECTID");
					HashMap<Long, MXResource> objResources = dataByObjectName.get(objectName);
					if(objResources == null)
					{
						objResources = new HashMap<Long, MXResource>();
						objResources.put(objectId,object);
						dataByObjectName.put(objectName, objResources);
						continue;
					}
					MXResource resource = objResources.get(objectId);
					if(resource == null)
					{
						objResources.put(objectId,object);
					}
				}
			}
			HashMap<Long, MXResource> objResources = dataByObjectName.get(resObjectName);
			return objResources;
		}
		
	}
	
	protected ResourceData createResourceDataFromDB(UserInfo userInfo, MXGanttModel model, MboRemote project) throws MXException, RemoteException
	{
		HashMap<String, MXResource> resourceMap = new HashMap<String, MXResource>();
		HashMap<String, TreeSet<String>> objectNames = new HashMap<String, TreeSet<String>>();

		String projectDescription = project.getString("DESCRIPTION");

		/*
		 * Create Root Resources
		 */
		MXResourceFactory resourceFactory = getNewMXResourceFactory();
		MXResource rootResource = resourceFactory.createResource();
		// The root's ID is the fixed string ROOT, and its name is the project description.
		rootResource.setID("ROOT");
		if (BidiUtils.isBidiEnabled())
			projectDescription = BidiUtils.applyBidiAttributes(project.getName(), "DESCRIPTION", projectDescription, project
					.getUserInfo().getLangCode());
		rootResource.setName(projectDescription);
		model.setRootResource(rootResource);

		/*
		 * Get Resources from DB
		 */
		MboSetRemote resourceSet = project.getMboSet("SKDRESOURCE");
		resourceSet.setOrderBy("OBJECTNAME");
		resourceSet.setFlag(39L, true);
		resourceSet.reset();
		
		HashMap<String, MXHierarchyNode> unjoinedNodes = new HashMap<String, MXHierarchyNode>();
		
		SKDDD skdDD = SKDDD.getSKDDD();
		HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName("SKDRESOURCE");
		HashMap<String, SKDDataGroupInfo> dataGroupInfoMap = new HashMap<String, SKDDataGroupInfo>();
		String currentGroupName = null;
		TreeSet<SKDDataGroupInfo> groupInfoSet = getDataGroupInfoSet(userInfo, project.getUniqueIDValue()+"", "SKDRESOURCE");
		HashMap<String, String> propTitle = null;
		String baseLang = getMaxVar().getString("BASELANGUAGE", "");
		String userLang = userInfo.getLangCode();
		// Translated group titles are fetched only when the user's language differs from the base
		// language. A title replaces the default only if it is not blank.
		if (baseLang != null && userLang != null && !userLang.equalsIgnoreCase(baseLang)) {
			propTitle = getSKDDataGroupTitle(
					project.getUserInfo(), project.getUniqueIDValue()+"", "SKDRESOURCE");
		}
		String title = null;
		Iterator<SKDDataGroupInfo> groupNameIterator = groupInfoSet.iterator();
		while(groupNameIterator.hasNext())
		{
			SKDDataGroupInfo groupInfo = groupNameIterator.next();
			title = null;
			if (propTitle != null && propTitle.get(groupInfo.getGroupName()) != null) {
				title = propTitle.get(groupInfo.getGroupName());
				if (title != null && title.trim().length() > 0) {
					groupInfo.setTitle(title);
				}	
			}
			dataGroupInfoMap.put(groupInfo.getGroupName(), groupInfo);
		}
		HashMap<String, MXResource> dataGroupResourceMap = new HashMap<String, MXResource>();
		MXResource groupDummyResource = null;
		SKDDataGroupInfo groupInfo = null;
		
		boolean initializationNeeded = false;
		
		MXResource generalResource = null;
		int j = 0;
		// getMbo returns null past the last row, which ends the loop. j is advanced first in the
		// body.
		for(MboRemote resource = resourceSet.getMbo(j); resource != null; resource = resourceSet.getMbo(j))
		{
			j++;
			String id = resource.getString("ID");
			String name = resource.getString("NAME");
			if (BidiUtils.isBidiEnabled())
				name = BidiUtils.applyBidiAttributes("SKDRESOURCE", "NAME", name, project
						.getUserInfo().getLangCode());
			String parentId = resource.getString("PARENTID");
			boolean parentIdIsNull = resource.isNull("PARENTID");
			String objectName = resource.getString("OBJECTNAME");
			String refObjectName = resource.getString("REFOBJNAME");
			Long objectId = resource.getLong("OBJECTID");
			boolean resourceInitialized = resource.getBoolean("INITIALIZED");
			
			// Records, for each object name, every reference object name seen among its rows.
			TreeSet<String> refObjectNames = objectNames.get(objectName);
			
			if (refObjectNames == null)
			{ 
				refObjectNames = new TreeSet<String>(); 
				objectNames.put(objectName, refObjectNames);
			}
			
			refObjectNames.add(refObjectName);
			
			if(resourceInitialized == false)
			{
				initializationNeeded = true;
			}
			
			// A database-null PARENTID becomes a Java null, so addToUnjoinedNodes treats the row
			// as a top-level node.
			if(parentIdIsNull)
			{
				parentId = null;
			}
			
			SKDObjectInfo objectInfo = objInfoMap.get(objectName);
			
			generalResource = resourceFactory.createResource();
			generalResource.setName(name);
			generalResource.setID(id);
			generalResource.setProperty("_PARENTID", parentId);
			generalResource.setProperty("_OBJECTNAME", objectName);
			generalResource.setProperty("_REFOBJECTNAME", refObjectName);
			generalResource.setProperty("_OBJECTID", objectId);
			generalResource.setProperty("_INITIALIZED", new Boolean(resourceInitialized));
			generalResource.setProperty("_DATAGROUPNAME", objectInfo.getDataGroupName());

			HashMap<String, SKDPropertyInfo> propertyInfoMap = skdDD.getPropertyInfoMap("SKDRESOURCE", objectName);
			Iterator<String> propertyIterator = propertyInfoMap.keySet().iterator();
			while(propertyIterator.hasNext())
			{
				String propertyName = propertyIterator.next();
				SKDPropertyInfo propertyInfo = propertyInfoMap.get(propertyName);
				// Non-persistent properties, properties without an SKD attribute name, and
				// attributes unknown to SKDRESOURCE are all left off the resource.
				if(propertyInfo.isPersistent() == false)
				{
					continue;
				}
				String skdAttributeName = propertyInfo.getSKDAttrName();
				if(skdAttributeName != null && !skdAttributeName.equals(""))
				{
					MboSetInfo mboSetInfo = getMaximoDD().getMboSetInfo("SKDRESOURCE");
					MboValueInfo mboValueInfo = mboSetInfo.getMboValueInfo(skdAttributeName);
					if(mboValueInfo == null)
					{
						continue;
					}
					String propVal = resource.getString(propertyInfo.getSKDAttrName());
					
					if (BidiUtils.isBidiEnabled()) {
						// Bidi attributes are applied only for these type codes. Other types keep
						// the raw string.
						switch (mboValueInfo.getTypeAsInt()) {
						case 0: case 1: case 2: case 3: case 4: case 5:
						case 13: case 14:
							propVal = BidiUtils.applyBidiAttributes("SKDRESOURCE", propertyInfo.getSKDAttrName(), propVal, project
									.getUserInfo().getLangCode());
							break;
						default: 
							break;
						}
					}
					
					generalResource.setProperty(propertyName, propVal);
					// Reuses a value object already in the hash if there is one. Otherwise a new
					// one is filled and stored.
					SKDPropertyValue skdPropValue = (SKDPropertyValue) generalResource.getValueHash().get(propertyName);
					if (skdPropValue == null)
					{ skdPropValue = new SKDPropertyValue(); }
					populateSKDPropValue(skdPropValue, propertyName, mboValueInfo.getTypeAsInt(), resource, propertyInfo.getSKDAttrName());
					generalResource.getValueHash().put(propertyName, skdPropValue);
				}
			}
			resourceMap.put(id, generalResource);
			
			/*
			 * Check data group status and add a dummy resource for each new data group
			 */
			if(currentGroupName == null || currentGroupName.equalsIgnoreCase(objectInfo.getDataGroupName()) == false)
			{
				currentGroupName = objectInfo.getDataGroupName();
				groupInfo = dataGroupInfoMap.get(currentGroupName);

				groupDummyResource = resourceFactory.createResource();
				groupDummyResource.setID(groupInfo.getGroupName());
				groupDummyResource.setName(groupInfo.getTitle());
				
				groupDummyResource.setProperty("_DUMMY", Boolean.TRUE);
				groupDummyResource.setProperty("_AUTHORIZED", Boolean.TRUE);
				groupDummyResource.setProperty("_DATAGROUPNAME", groupInfo.getGroupName());
				
				dataGroupResourceMap.put(currentGroupName, groupDummyResource);
		
				model.addResource(groupDummyResource, rootResource);
			}
			addToUnjoinedNodes(unjoinedNodes, id, parentId, generalResource);
		}
		populateResourceNode(unjoinedNodes, rootResource, dataGroupResourceMap, model);
		ResourceData resourceData = new ResourceData();
		resourceData.setObjectNames(objectNames);
		resourceData.setResourceMap(resourceMap);
		resourceData.setInitializationNeeded(initializationNeeded);
		return resourceData;
	}

	/**
	 * Every resource built in createResourceDataFromDB, including the root and the group dummies,
	 * comes from the factory instance returned here.
	 */
	protected MXResourceFactory getNewMXResourceFactory() 
	{
		return new MXResource.Factory();
	}

}
