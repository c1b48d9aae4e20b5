/*
 * Loads four scheduler tables into nested maps held by one eagerly created instance, and answers
 * lookups from those maps. reload builds fresh maps in local variables over one system connection.
 * It assigns them to the fields only after all four queries have succeeded, so a failing query
 * leaves the previous contents in place. Most getters return copies that callers may change
 * without touching the cache; getActionInfo and getUidActionInfo return the live maps.
 */
package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.SKDActionInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import psdi.mbo.MaximoCache;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The scheduler's data dictionary: the objects each scheduler object (SKDACTIVITY, SKDRESOURCE,
 * SKDRESERVATION, SKDCONSTRAINT) is read from and their data managers (SKDOBJECT), their data
 * groups (SKDDATAGROUP), their properties (SKDPROPERTY) and the viewer's actions (SKDACTION).
 * It is kept in the server's cache and read again on reload.
 */
public class SKDDD implements MaximoCache
{
	/**
	 * Created when the class loads; its maps stay empty until init or reload runs.
	 */
	private static final SKDDD skdDD = new SKDDD();

	/**
	 * Keyed by scheduler object name; each list is in objectseq order.
	 */
	private HashMap<String, ArrayList<SKDObjectInfo>> objectInfo = new HashMap<String, ArrayList<SKDObjectInfo>>();
	/**
	 * Maps scheduler object name to group name to group info.
	 */
	private HashMap<String, HashMap<String, SKDDataGroupInfo>> dataGroups = new HashMap<String, HashMap<String, SKDDataGroupInfo>>();
	/** skd object name -> object name ("" for the common properties) -> property name -> info */
	private HashMap<String, HashMap<String, LinkedHashMap<String, SKDPropertyInfo>>> properties = new HashMap<String, HashMap<String, LinkedHashMap<String, SKDPropertyInfo>>>();
	/**
	 * Maps scheduler object name to the composite key built in reload, and that key to the action.
	 */
	private HashMap<String, HashMap<String, SKDActionInfo>> actionInfo = new HashMap<String, HashMap<String, SKDActionInfo>>();
	/**
	 * Holds the same actions keyed by skdactionid; when two rows share an id, the row read last is
	 * kept.
	 */
	private HashMap<Integer, SKDActionInfo> uidActionInfo = new HashMap<Integer, SKDActionInfo>();

	public static SKDDD getSKDDD()
	{
		return skdDD;
	}

	public String getName()
	{
		return "SKDDD";
	}

	public void init() throws MXException
	{
		reload();
	}

	/**
	 * The key is ignored; every reload rereads all four tables.
	 */
	public void reload(String key) throws MXException
	{
		reload();
	}

	/**
	 * Reads the dictionary again from the database.
	 */
	public synchronized void reload() throws MXException
	{
		// synchronized lets only one reload run at a time, while the getters do not lock and read
		// whichever maps the fields hold at that moment.
		HashMap<String, ArrayList<SKDObjectInfo>> newObjectInfo = new HashMap<String, ArrayList<SKDObjectInfo>>();
		HashMap<String, HashMap<String, SKDDataGroupInfo>> newDataGroups = new HashMap<String, HashMap<String, SKDDataGroupInfo>>();
		HashMap<String, HashMap<String, LinkedHashMap<String, SKDPropertyInfo>>> newProperties = new HashMap<String, HashMap<String, LinkedHashMap<String, SKDPropertyInfo>>>();
		HashMap<String, HashMap<String, SKDActionInfo>> newActionInfo = new HashMap<String, HashMap<String, SKDActionInfo>>();
		HashMap<Integer, SKDActionInfo> newUidActionInfo = new HashMap<Integer, SKDActionInfo>();

		DBManager dbManager;
		try
		{
			dbManager = MXServer.getMXServer().getDBManager();
		}
		catch (java.rmi.RemoteException e)
		{
			// The RemoteException is rethrown as an MXSystemException, so callers only ever see
			// MXException.
			throw new MXSystemException("system", "remoteexception", e);
		}
		// Borrowed with the system key and given back in the finally block, whether or not a query
		// fails.
		Connection con = dbManager.getConnection(dbManager.getSystemConnectionKey());
		// One Statement serves all four queries, and each ResultSet is closed by its own try
		// before the next query runs.
		try (Statement st = con.createStatement())
		{
			try (ResultSet rs = st.executeQuery("select skdobjectname, objectname, datagroupname, objectseq, sameasobject, classname"
				+ " from skdobject order by skdobjectname, objectseq"))
			{
				while (rs.next())
				{
					SKDObjectInfo info = new SKDObjectInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getInt(4), rs.getString(5));
					// classname may list several classes separated by commas: "a.X, b.Y" yields
					// the managers a.X and b.Y in that order, and null yields none.
					if (rs.getString(6) != null)
						for (String className : rs.getString(6).split(","))
							info.addManager(new SKDObjectManagerInfo(className.trim()));
					// Ordering by skdobjectname and then objectseq makes each list come out in
					// sequence.
					list(newObjectInfo, rs.getString(1)).add(info);
				}
			}
			try (ResultSet rs = st.executeQuery("select skdobjectname, groupname, classname, groupseq, title from skddatagroup order by groupseq"))
			{
				while (rs.next())
				{
					SKDDataGroupInfo info = new SKDDataGroupInfo();
					info.setSKDObjectName(rs.getString(1));
					info.setGroupName(rs.getString(2));
					info.setClassName(rs.getString(3));
					info.setGroupSequence(rs.getInt(4));
					info.setTitle(rs.getString(5));
					HashMap<String, SKDDataGroupInfo> groups = newDataGroups.get(rs.getString(1));
					if (groups == null)
						newDataGroups.put(rs.getString(1), groups = new HashMap<String, SKDDataGroupInfo>());
					// A HashMap keyed by group name keeps no groupseq order, and a second row with
					// the same scheduler object and group name replaces the first.
					groups.put(rs.getString(2), info);
				}
			}
			// Rows are sorted by propertyorder and then propertyname, which is the order each
			// LinkedHashMap keeps.
			try (ResultSet rs = st.executeQuery("select skdobjectname, objectname, propertyname, attrname, skdattrname, title, persistent,"
				+ " internal, showtable, filterable, propertyorder, canbesorted, alwaysvisible, applinkobject, applinkapps"
				+ " from skdproperty order by propertyorder, propertyname"))
			{
				while (rs.next())
				{
					SKDPropertyInfo info = new SKDPropertyInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4),
						rs.getString(5), rs.getString(6), rs.getBoolean(7), rs.getBoolean(8), rs.getBoolean(9), rs.getBoolean(10),
						rs.getInt(11), rs.getBoolean(12), rs.getBoolean(13), rs.getString(14), rs.getString(15));
					HashMap<String, LinkedHashMap<String, SKDPropertyInfo>> byObject = newProperties.get(rs.getString(1));
					if (byObject == null)
						newProperties.put(rs.getString(1), byObject = new HashMap<String, LinkedHashMap<String, SKDPropertyInfo>>());
					// A null objectname files the row under the empty key, the common properties.
					String objectName = rs.getString(2) == null ? "" : rs.getString(2);
					LinkedHashMap<String, SKDPropertyInfo> props = byObject.get(objectName);
					if (props == null)
						byObject.put(objectName, props = new LinkedHashMap<String, SKDPropertyInfo>());
					// A second row with the same property name replaces the info but keeps the
					// first row's place in the iteration order.
					props.put(rs.getString(3), info);
				}
			}
			// There is no order by here; row order only matters when a key repeats, in which case
			// the last row read is kept.
			try (ResultSet rs = st.executeQuery("select skdactionid, objectname, skdobjectname, actionname, title, appletclassname, skdclassname"
				+ " from skdaction"))
			{
				while (rs.next())
				{
					SKDActionInfo info = new SKDActionInfo();
					info.setUid(rs.getInt(1));
					info.setObjectName(rs.getString(2));
					info.setSKDObjectName(rs.getString(3));
					info.setActionName(rs.getString(4));
					info.setTitle(rs.getString(5));
					info.setAppletClassName(rs.getString(6));
					info.setSkdClassName(rs.getString(7));
					HashMap<String, SKDActionInfo> byKey = newActionInfo.get(info.getSKDObjectName());
					if (byKey == null)
						newActionInfo.put(info.getSKDObjectName(), byKey = new HashMap<String, SKDActionInfo>());
					// the key the service looks actions up by: object name, two separators, action name
					byKey.put(info.getObjectName() + "\ufffd\ufffd" + info.getActionName(), info);
					newUidActionInfo.put(new Integer(info.getUid()), info);
				}
			}
		}
		catch (SQLException e)
		{
			// An SQLException from any of the four queries ends the reload before the fields are
			// touched.
			throw new MXSystemException("system", "sql", e);
		}
		finally
		{
			dbManager.freeConnection(dbManager.getSystemConnectionKey());
		}
		// The five fields are assigned one after another, not in a single step.
		objectInfo = newObjectInfo;
		dataGroups = newDataGroups;
		properties = newProperties;
		actionInfo = newActionInfo;
		uidActionInfo = newUidActionInfo;
	}

	private static ArrayList<SKDObjectInfo> list(HashMap<String, ArrayList<SKDObjectInfo>> map, String key)
	{
		// Gets the list for the key, creating and storing an empty list on first use.
		ArrayList<SKDObjectInfo> list = map.get(key);
		if (list == null)
			map.put(key, list = new ArrayList<SKDObjectInfo>());
		return list;
	}

	/**
	 * The objects of the scheduler object, in their sequence.
	 */
	public ArrayList<SKDObjectInfo> getObjectInfoListBySKDObjectName(String skdObjectName)
	{
		ArrayList<SKDObjectInfo> list = objectInfo.get(skdObjectName);
		// An unknown name gives a new empty list, never null.
		return list == null ? new ArrayList<SKDObjectInfo>() : new ArrayList<SKDObjectInfo>(list);
	}

	public HashMap<String, SKDObjectInfo> getObjectInfoMapBySKDObjectName(String skdObjectName)
	{
		HashMap<String, SKDObjectInfo> map = new HashMap<String, SKDObjectInfo>();
		// If two rows share an object name, the one later in objectseq order wins.
		for (SKDObjectInfo info : getObjectInfoListBySKDObjectName(skdObjectName))
			map.put(info.getObjectName(), info);
		return map;
	}

	/**
	 * The object and the objects set up to be the same as it.
	 */
	public Set<String> getAllSameAsObjectNames(String skdObjectName, String objectName)
	{
		// Starts with the given name, then adds each object whose sameasobject equals it, in
		// objectseq order. Only direct matches count: with B the same as A and C the same as B,
		// asking for A gives {A, B}.
		Set<String> names = new LinkedHashSet<String>();
		names.add(objectName);
		for (SKDObjectInfo info : getObjectInfoListBySKDObjectName(skdObjectName))
			if (objectName.equals(info.getSameAsObjectName()))
				names.add(info.getObjectName());
		return names;
	}

	/**
	 * The data groups of the scheduler object by name; a new map each time.
	 */
	public HashMap<String, SKDDataGroupInfo> getDataGroupInfoList(String skdObjectName)
	{
		HashMap<String, SKDDataGroupInfo> groups = dataGroups.get(skdObjectName);
		// An unknown name gives a new empty map; a known one gives a copy.
		return groups == null ? new HashMap<String, SKDDataGroupInfo>() : new HashMap<String, SKDDataGroupInfo>(groups);
	}

	/**
	 * The properties of the scheduler object that belong to no one object.
	 */
	public LinkedHashMap<String, SKDPropertyInfo> getPropertyInfoMap(String skdObjectName)
	{
		return getProps(skdObjectName, "");
	}

	/**
	 * The properties of the scheduler object read from the object.
	 */
	public HashMap<String, SKDPropertyInfo> getPropertyInfoMap(String skdObjectName, String objectName)
	{
		// A null object name is treated like the common properties; the result is a LinkedHashMap
		// copy even though the declared type is HashMap.
		return getProps(skdObjectName, objectName == null ? "" : objectName);
	}

	private LinkedHashMap<String, SKDPropertyInfo> getProps(String skdObjectName, String objectName)
	{
		HashMap<String, LinkedHashMap<String, SKDPropertyInfo>> byObject = properties.get(skdObjectName);
		LinkedHashMap<String, SKDPropertyInfo> props = byObject == null ? null : byObject.get(objectName);
		// Copies the map, so the caller gets the stored order and can change the copy, while the
		// SKDPropertyInfo objects inside are shared with the cache.
		return props == null ? new LinkedHashMap<String, SKDPropertyInfo>() : new LinkedHashMap<String, SKDPropertyInfo>(props);
	}

	/**
	 * The properties of the scheduler object by the object they are read from.
	 */
	public HashMap<String, LinkedHashMap<String, SKDPropertyInfo>> getPropertyInfoMapBySKDObjectName(String skdObjectName)
	{
		HashMap<String, LinkedHashMap<String, SKDPropertyInfo>> map = new HashMap<String, LinkedHashMap<String, SKDPropertyInfo>>();
		HashMap<String, LinkedHashMap<String, SKDPropertyInfo>> byObject = properties.get(skdObjectName);
		// The empty key is skipped, so the common properties are left out of this map.
		if (byObject != null)
			for (String objectName : byObject.keySet())
				if (objectName.length() > 0)
					map.put(objectName, new LinkedHashMap<String, SKDPropertyInfo>(byObject.get(objectName)));
		return map;
	}

	/**
	 * The property of the object, or the common property of that name; null when there is none.
	 */
	public SKDPropertyInfo getPropertyInfo(String skdObjectName, String objectName, String propertyName)
	{
		SKDPropertyInfo info = getProps(skdObjectName, objectName == null ? "" : objectName).get(propertyName);
		// Falls back to the common map: asking WORKORDER for a name that has no WORKORDER row
		// returns the common property of that name, or null if there is none.
		return info != null ? info : getProps(skdObjectName, "").get(propertyName);
	}

	/**
	 * The viewer's actions by scheduler object, each by object name and action name.
	 */
	public HashMap<String, HashMap<String, SKDActionInfo>> getActionInfo()
	{
		// Returns the live map, so changes a caller makes reach the cache until the next reload
		// replaces it.
		return actionInfo;
	}

	public HashMap<Integer, SKDActionInfo> getUidActionInfo()
	{
		// Also the live map, keyed by skdactionid.
		return uidActionInfo;
	}
}
